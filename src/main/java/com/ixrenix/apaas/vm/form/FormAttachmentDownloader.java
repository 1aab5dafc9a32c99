/*
 * Stores form attachments in a per-app, per-user "Attachment" folder under external storage, tells
 * whether one is already there, downloads it and opens it. The folder path is built once by
 * getStoreDir and reused, and each path made from attachment data is checked with isInsideDir
 * before use. download first asks for write-storage permission; only when it is granted does it
 * move to a background thread that fetches the file through the storage service. Success or a
 * translated failure message is then reported on the main thread. openFile acts only when
 * checkExist finds the file and the context is an Activity.
 */
package com.ixrenix.apaas.vm.form;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.widget.filedisplay.FileTbsOperation;
import com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback;
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue;
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader;

import java.io.File;
import java.io.IOException;

/**
 * checkExist() 会判断附件是否被下载
 * openFile() 打开附件
 */
public class FormAttachmentDownloader implements AttchmentDownloader {

    private static String ATTACHMENT = "Attachment";

    /**
     * Cached store folder path; it stays empty until the first getStoreDir call fills it.
     */
    private String _storeDir;

    /**
     * Synchronized because it is called both from the background download thread and from
     * checkExist and openFile, so the path is built and cached under one lock.
     */
    private synchronized String getStoreDir() {
        if (TextUtils.isEmpty(_storeDir)) {
            String path = FilePathUtilKt.appExternalPath();
            _storeDir = FilePathUtilKt.appendPathComponets(path,
                    ApplicationContext.Companion.getContext().getPackageName(),
                    UserInfo.Companion.getUserUniqueID(),
                    ATTACHMENT);
            // A failure to create the folder is only printed; the path is still cached and
            // returned, so a later download into it can fail and reach onFailed.
            try {
                FileUtil.createDirIfNeed(_storeDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _storeDir;
    }

    /**
     * Both paths are made canonical first, so ".." segments are resolved. Example: base
     * /x/Attachment with a file name of "../a.pdf" gives /x/a.pdf, which lacks the prefix
     * "/x/Attachment/" and returns false. The separator is appended so that /x/AttachmentB is not
     * taken as inside /x/Attachment. The base path itself is not inside, and an IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean checkExist(AttachmentValue att) {
        String storeDir = getStoreDir();
        String filePath = FilePathUtilKt.appendPathComponet(storeDir, att.filename);
        // A name that escapes the store folder is reported as not downloaded.
        if (!isInsideDir(storeDir, filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    @Override
    public void download(Activity activity, AttachmentValue att,
                         AttachmentDownloadCallback callback) {
        // A fresh request code ties this permission result to this download.
        int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
        PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, (it, permissions) -> {
            // If permission is denied, nothing is downloaded and the callback is never called.
            if (it) {
                downloadAttachmentFromAli(activity, att, callback);
            }
            return true;
        }).ensurePermissionGranted(requestCode, activity);
    }

    private void downloadAttachmentFromAli(Context activity, AttachmentValue att,
                                           AttachmentDownloadCallback callback) {
        // The file and network work runs off the main thread.
        Dispatcher.Companion.thread(() -> {
            try {
                String storeDir = getStoreDir();
                // The download target is att.url placed under the store folder.
                String filePath = FilePathUtilKt.appendPathComponets(storeDir,
                        att.url
                );
                // Throwing here sends control to the catch block, so the caller gets onFailed.
                if (!isInsideDir(storeDir, filePath)) {
                    throw new IOException("Attachment path outside storage directory: " + att.url);
                }
                OSSStorageService.Companion.downloadFile(att.storage,
                        att.date,
                        filePath, null);
                // Callbacks are posted back to the main thread; the lambdas return null to satisfy
                // the Kotlin function type.
                Dispatcher.Companion.main(() -> {
                    callback.onSuccess();
                    return null;
                });
            } catch (Exception e) {
                ExceptionKt.printStackTraceAndLog(e);
                Dispatcher.Companion.main(() -> {
                    callback.onFailed(MultiLanguageKt.translate("下载附件失败"));
                    return null;
                });
            }
            return null;
        });
    }

    @Override
    public void openFile(Context activity, AttachmentValue att) {
        // A context that is not an Activity, or a file that is not present, leads to no action.
        if (checkExist(att) && activity instanceof Activity) {
            String filePath = FilePathUtilKt.appendPathComponet(getStoreDir(), att.filename);
            File file = new File(filePath);
            FileTbsOperation.INSTANCE.openFile(activity, file, att.filename);
        }
    }
}
