/*
 * Implements OSSService on Alibaba Cloud OSS: single and multipart uploads, deferred uploads,
 * presigned download URLs, downloads and existence checks. Each method fetches a client and its
 * provider info from AliYunClientLifecycle.Companion.getClient with the caller's callback, and
 * works on the bucket that provider reports. Uploads choose a single put or a multipart upload by
 * comparing file size with FILE_SIZE_DIVIDE. They skip keys that already exist and confirm the
 * object is present afterwards. The synchronous methods log any exception, then rethrow
 * OSSException unchanged and wrap everything else in OSSCommonException, keeping the cause.
 */
package com.ixrenix.apaas.servicese.storageservice.aliyun;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult;
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback;
import com.ixrenix.apaas.servicese.storageservice.OSSService;
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException;
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException;
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class AliYunService implements OSSService {
    /**
     * Size threshold in bytes: 1.5 × 1024 × 1024 = 1572864. Only files strictly larger go
     * multipart, so a file of exactly 1572864 bytes still uses a single put.
     */
    final static long FILE_SIZE_DIVIDE = 1572864;  //1.5M
    private static final String TAG = "AliYunService";

    @Override
    public void uploadFile(@NonNull String objectKey, @NonNull String srcPath, @Nullable OSSClientCallback callback) throws Exception {
        try {
            // isMultipartUpload is false for a missing file, so a missing file takes the
            // single-put path and fails in the existence check below.
            if (isMultipartUpload(srcPath)) {
                multipartUploadFile(objectKey, srcPath, callback);
                return;
            }
            AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
            OSSClient ossClient = client.getClient();
            AliYunProviderInfo providerInfo = client.getStorageProvider();

            boolean isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
            if (isExist) {
                return;
            }

            File file = new File(srcPath);
            if (!file.exists()) {
                throw new OSSFileException("找不到要上传的文件", objectKey, srcPath);
            }
            // An empty file is rejected before any request is sent.
            if (file.length() <= 0) {
                throw new OSSFileException("文件大小为0", objectKey, srcPath);
            }

            PutObjectRequest putObjectRequest = new PutObjectRequest(providerInfo.getStorageBucket(), objectKey, srcPath);
            PutObjectResult putObjectResult = ossClient.putObject(putObjectRequest);

            // Any status other than 200 counts as failure, and the server callback body becomes
            // the exception message.
            if (putObjectResult.getStatusCode() != 200) {
                throw new OSSCommonException(putObjectResult.getServerCallbackReturnBody(), objectKey, srcPath);
            }

            // A 200 status alone is not trusted; the object must also be visible in the bucket
            // afterwards.
            isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
            if (!isExist) {
                throw new OSSFileException("服务器不存在该文件", objectKey, srcPath);
            }
        } catch (Exception e) {
            // Logs first, then maps ClientException to a connection failure and ServiceException
            // to a transfer failure. Any OSSException, including the ones thrown above, passes
            // through unchanged, and anything else becomes a generic upload failure.
            ExceptionKt.printStackTraceAndLog(e);
            if (e instanceof ClientException) {
                throw new OSSCommonException("无法连接云存储服务", objectKey, srcPath, e);
            } else if (e instanceof ServiceException) {
                throw new OSSCommonException("传输文件至云服务失败", objectKey, srcPath, e);
            } else if (e instanceof OSSException) {
                throw e;
            } else {
                throw new OSSCommonException("上传文件失败", objectKey, srcPath, e);
            }
        }
    }

    @NonNull
    @Override
    public OSSAsyncResult asyncUploadFile(@NonNull String objectKey, @NonNull String srcPath, @NonNull OSSClientCallback callback) throws Exception {
        // The choice between single and multipart upload is made now, from the file's size at call
        // time.
        if (isMultipartUpload(srcPath)) {
            return asyncMultipartUploadFile(objectKey, srcPath, callback);
        }
        AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
        OSSClient ossClient = client.getClient();
        AliYunProviderInfo providerInfo = client.getStorageProvider();

        // No network call is made here; the existence checks and the put are handed to
        // AliYunAsyncResult through its Callback, and that class decides when they run. Exceptions
        // from these steps are not mapped the way uploadFile maps them.
        return new AliYunAsyncResult(objectKey, srcPath, new AliYunAsyncResult.Callback() {
            @Override
            public boolean checkIsNeedPutObject() throws Exception {
                boolean isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
                if (isExist) {
                    return false;
                }

                if (!new File(srcPath).exists()) {
                    throw new OSSFileException("找不到要上传的文件", objectKey, srcPath);
                }
                if (new File(srcPath).length() <= 0) {
                    throw new OSSFileException("文件大小为0", objectKey, srcPath);
                }
                return true;
            }

            @Override
            public boolean checkExistAfterPutObject() throws Exception {
                boolean isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
                if (!isExist) {
                    throw new OSSFileException("服务器不存在该文件", objectKey, srcPath);
                }
                return isExist;
            }

            @Override
            public OSSAsyncTask<OSSResult> putObject() {
                PutObjectRequest putObjectRequest = new PutObjectRequest(providerInfo.getStorageBucket(), objectKey, srcPath);
                return (OSSAsyncTask<OSSResult>) (OSSAsyncTask) ossClient.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                    }
                });
            }
        });
    }

    @NotNull
    @Override
    public String getFileFullUrl(@NonNull String objectKey, @Nullable OSSClientCallback callback) {
        String url = "";
        AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
        OSSClient ossClient = client.getClient();
        AliYunProviderInfo providerInfo = client.getStorageProvider();
        try {
            long expirationTime = 3600;
            url = ossClient.presignConstrainedObjectURL(providerInfo.getStorageBucket(), objectKey, expirationTime);
        } catch (ClientException e) {
            ExceptionKt.printStackTraceAndLog(e);
        }
        return url;
    }

    @Override
    public void downloadFile(@NonNull String objectKey, @NonNull String desPath, @Nullable Map<String, ?> params, @Nullable OSSClientCallback callback) throws Exception {
        try {
            AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
            OSSClient ossClient = client.getClient();
            AliYunProviderInfo providerInfo = client.getStorageProvider();
            GetObjectRequest getObjectRequest = new GetObjectRequest(providerInfo.getStorageBucket(), objectKey);
            if (null != params) {
                if (params.containsKey("width") && params.containsKey("height")) {
                    getObjectRequest.setxOssProcess("image/resize,m_lfit," + "w_" + params.get("width") + ",h_" + params.get("height"));
                }
            }
            GetObjectResult object = ossClient.getObject(getObjectRequest);
            InputStream stream = object.getObjectContent();

            // The body is first written to a path built from desPath by
            // FilePathUtilKt.appendFileExt with "tmp", then renamed. A failed write therefore
            // deletes only the temporary file and leaves desPath alone.
            String tmpPath = FilePathUtilKt.appendFileExt(desPath, "tmp");
            File tmpFile = FileUtil.createFile(tmpPath);
            if (!FileUtil.writeFile(tmpFile, stream)) {
                FileUtil.deleteFile(tmpPath);
                throw new OSSFileException("文件保存异常", objectKey, tmpPath);
            }
            // If the rename fails, both the temporary file and desPath are deleted before
            // throwing.
            boolean isSuccess = tmpFile.renameTo(new File(desPath));
            if (!isSuccess) {
                FileUtil.deleteFile(tmpPath);
                FileUtil.deleteFile(desPath);
                throw new OSSFileException("文件重保存异常", objectKey, desPath);
            }
        } catch (Exception e) {
            // Same mapping as the upload paths, with download wording for ServiceException and the
            // fallback case.
            ExceptionKt.printStackTraceAndLog(e);
            if (e instanceof ClientException) {
                throw new OSSCommonException("无法连接云存储服务", objectKey, desPath, e);
            } else if (e instanceof ServiceException) {
                throw new OSSCommonException("从云服务获取文件失败", objectKey, desPath, e);
            } else if (e instanceof OSSException) {
                throw e;
            } else {
                throw new OSSCommonException("下载文件失败", objectKey, desPath, e);
            }
        }
    }

    @Override
    public boolean checkFileIsExist(@NonNull String objectKey, @Nullable OSSClientCallback callback) throws Exception {
        boolean isExist;
        try {
            AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
            OSSClient ossClient = client.getClient();
            AliYunProviderInfo providerInfo = client.getStorageProvider();
            isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            if (e instanceof ClientException) {
                throw new OSSCommonException("无法连接云存储服务", objectKey, "", e);
            } else if (e instanceof ServiceException) {
                throw new OSSCommonException("云服务文件检查失败", objectKey, "", e);
            } else if (e instanceof OSSException) {
                throw e;
            } else {
                throw new OSSCommonException("云服务文件检查失败", objectKey, "", e);
            }
        }
        return isExist;
    }

    /**
     * Example: a 2,000,000-byte file exceeds 1572864 and returns true. A missing file returns
     * false, because exists() is checked first.
     */
    private boolean isMultipartUpload(@NonNull String srcPath) throws Exception {
        File file = new File(srcPath);
        return file.exists() && file.length() > FILE_SIZE_DIVIDE;
    }

    /**
     * Follows the same flow as uploadFile: skip if the key exists, upload, require status 200,
     * then confirm presence. It has no empty-file check, since its only caller reaches it when the
     * file is larger than FILE_SIZE_DIVIDE.
     */
    private void multipartUploadFile(@NonNull String objectKey, @NonNull String srcPath, @Nullable OSSClientCallback callback) throws Exception {
        try {
            AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
            OSSClient ossClient = client.getClient();
            AliYunProviderInfo providerInfo = client.getStorageProvider();

            boolean isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
            if (isExist) {
                return;
            }

            File file = new File(srcPath);
            if (!file.exists()) {
                throw new OSSFileException("找不到要上传的文件", objectKey, srcPath);
            }

            MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest<>(providerInfo.getStorageBucket(), objectKey, srcPath);
            CompleteMultipartUploadResult completeMultipartUploadResult = ossClient.multipartUpload(multipartUploadRequest);
            if (completeMultipartUploadResult.getStatusCode() != 200) {
                // Status and message handling match the single put: any status but 200 fails with
                // the server callback body as the message.
                throw new OSSCommonException(completeMultipartUploadResult.getServerCallbackReturnBody(), objectKey, srcPath);
            }

            isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
            if (!isExist) {
                throw new OSSFileException("服务器不存在该文件", objectKey, srcPath);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            if (e instanceof ClientException) {
                throw new OSSCommonException("无法连接云存储服务", objectKey, srcPath, e);
            } else if (e instanceof ServiceException) {
                throw new OSSCommonException("传输文件至云服务失败", objectKey, srcPath, e);
            } else if (e instanceof OSSException) {
                throw e;
            } else {
                throw new OSSCommonException("上传文件失败", objectKey, srcPath, e);
            }
        }
    }

    /**
     * Mirrors the deferred single-put callbacks, but the upload step starts asyncMultipartUpload.
     * As in asyncUploadFile, exceptions from the client lookup and the checks reach the caller
     * without being wrapped.
     */
    private AliYunAsyncResult asyncMultipartUploadFile(@NonNull String objectKey, @NonNull String srcPath, @NonNull OSSClientCallback callback) {
        AliYunClient client = AliYunClientLifecycle.Companion.getClient(callback);
        OSSClient ossClient = client.getClient();
        AliYunProviderInfo providerInfo = client.getStorageProvider();

        return new AliYunAsyncResult(objectKey, srcPath, new AliYunAsyncResult.Callback() {
            @Override
            public boolean checkIsNeedPutObject() throws Exception {
                boolean isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
                if (isExist) {
                    return false;
                }

                File file = new File(srcPath);
                if (!file.exists()) {
                    throw new OSSFileException("找不到要上传的文件", objectKey, srcPath);
                }
                if (file.length() <= 0) {
                    throw new OSSFileException("文件大小为0", objectKey, srcPath);
                }
                return true;
            }

            @Override
            public boolean checkExistAfterPutObject() throws Exception {
                boolean isExist = ossClient.doesObjectExist(providerInfo.getStorageBucket(), objectKey);
                if (!isExist) {
                    throw new OSSFileException("服务器不存在该文件", objectKey, srcPath);
                }
                return isExist;
            }

            @Override
            public OSSAsyncTask<OSSResult> putObject() {
                MultipartUploadRequest request = new MultipartUploadRequest<>(providerInfo.getStorageBucket(), objectKey, srcPath);
                // The same raw cast adapts the multipart task to OSSAsyncTask<OSSResult>. The
                // completion handlers are again empty, so the result is observed only through the
                // returned task.
                return (OSSAsyncTask<OSSResult>) (OSSAsyncTask) ossClient.asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                    @Override
                    public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {

                    }

                    @Override
                    public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {

                    }
                });
            }
        });
    }
}
