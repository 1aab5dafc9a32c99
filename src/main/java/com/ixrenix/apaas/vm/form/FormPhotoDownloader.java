/*
 * Builds Glide URLs, with "req_id" and "token" headers, and local File handles for form images.
 * Detail and thumbnail URLs go through the dated getUrl. It joins the business endpoint, the kind
 * ("file" or "thumbs"), "img", the UTC day of the creation time, the tenant code and the file
 * name. createUrl uses only the endpoint plus the file name. Local lookups prefer
 * ImageUri.localPath, and createDetailLocal falls back to the file name under the image folder.
 */
package com.ixrenix.apaas.vm.form;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.GenerateID;
import com.ixrenix.apaas.utils.PathConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormPhotoDownloader implements PhotoDownloader {

    @Override
    public GlideUrl createDetailUrl(ImageUri uri) {
        return getImageUrl(uri.fileName, uri.createtime);
    }

    @Override
    public GlideUrl createThumUrl(ImageUri imageUri) {
        return getThumUrl(imageUri.fileName, imageUri.createtime);
    }

    @Override
    public GlideUrl createUrl(ImageUri imageUri) {
        return getImageUrl(imageUri.fileName);
    }

    @Override
    public File createLocal(ImageUri imageUri) {

        // A null or empty local path means there is no local file, so null is returned.
        if (TextUtils.isEmpty(imageUri.localPath)) {
            return null;
        }
        return new File(imageUri.localPath);
    }

    @Override
    public File createDetailLocal(ImageUri imageUri) {
        if (TextUtils.isEmpty(imageUri.localPath)) {
            // Example: file name "a.jpg" gives IMAGEPATH + "/a.jpg".
            String path = PathConstant.IMAGEPATH + "/" + imageUri.fileName;
            return new File(path);
        }
        return new File(imageUri.localPath);
    }

    private static GlideUrl getImageUrl(String fileName, String createtime) {

        // The token and a new request id are read on each call, so every GlideUrl carries the
        // current token.
        String sToken = TokenStore.INSTANCE.getToken();
        String req_id = GenerateID.INSTANCE.intID(Integer.MAX_VALUE);
        String url = getUrl(fileName, "img", createtime, "file");

        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", req_id)
                .addHeader("token", sToken)
                .build());
    }

    private static GlideUrl getImageUrl(String fileName) {
        String sToken = TokenStore.INSTANCE.getToken();
        String req_id = GenerateID.INSTANCE.intID(Integer.MAX_VALUE);
        String url = getUrl(fileName);
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", req_id)
                .addHeader("token", sToken)
                .build());
    }

    private static GlideUrl getThumUrl(String fileName, String createtime) {
        // Without a file name no thumbnail URL is built and null is returned.
        if (fileName == null) return null;
        String sToken = TokenStore.INSTANCE.getToken();
        String req_id = GenerateID.INSTANCE.intID(Integer.MAX_VALUE);
        String url = getUrl(fileName, "img", createtime, "thumbs");
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("req_id", req_id)
                .addHeader("token", sToken)
                .build());
    }

    /**
     * Example: timeStamp "86400000", type "thumbs" and file "a.jpg" format to the date 19700102
     * and give endpoint/thumbs/img/19700102/<tenant>/a.jpg. The date is formatted in UTC, so the
     * folder does not depend on the device's time zone.
     */
    private static String getUrl(String fileName,String fileRealType, String timeStamp,String type) {
        String date = "";
        try {
            Date time = new Date(Long.valueOf(timeStamp));
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String tenCode = UserInfo.Companion.getAccountInfo().getTenantCode();
        return BizHttpAddress.Companion.getBizEndpoint() + "/"+type+"/" + fileRealType + "/" + date +"/"+ tenCode +"/"+ fileName;
    }
    /**
     * Undated form: just the endpoint and the file name.
     */
    private static String getUrl(String fileName) {
        return BizHttpAddress.Companion.getBizEndpoint() + "/" + fileName;
    }
}
