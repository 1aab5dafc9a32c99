/*
 * Wraps the WeChat open SDK `IWXAPI` to share a local image or a web link to a chat session or to
 * Moments. One instance is cached in static fields; it is rebuilt, and the app id registered
 * again, whenever a different context is passed to `getInstance`. Sharing an image by path goes
 * through `WXShareThread`, which checks the content and WeChat installation, shrinks files over 10
 * MB in place, and on Android N and later swaps the path for a `FileProvider` URI readable by
 * WeChat. The thread then builds a `WXImageObject` and sends it through the `WXImageObject`
 * overload of `sharePictureToWX`. `shareUrlToWX` builds its request and sends it directly on the
 * caller's thread.
 */
package com.ixrenix.apaas.vm.scene.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixrenix.apaas.engine.R;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.SPHelper;

import java.io.File;

public class WXShareManager {
    public static final String SHARE_IMAGE_PATH = "0";
    @Deprecated
    public static final String SHARE_IMAGE_DATA = "1";
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; only files strictly larger than this are recompressed
     * before sharing.
     */
    private static final int NEED_COMPRESS_SIZE = 10 * 1024 * 1024;
    private static WXShareManager manager;
    /**
     * Static, so it is shared by every instance; the worker thread uses it both for toasts and for
     * building the file URI.
     */
    private static Context appcontext;
    public IWXAPI api;

    public WXShareManager(Context context) {
        appcontext = context;
        // The app id comes from `SPHelper` preferences under `wechat_app_id`, falling back to the
        // literal default when unset; the same id is used to create the API and to register it.
        final String appID = SPHelper.Default.getString("wechat_app_id", "YOUR_WECHAT_APP_ID");
        api = WXAPIFactory.createWXAPI(appcontext, appID, false);
        api.registerApp(appID);
    }

    public static WXShareManager getInstance(Context context) {
        // A new manager, with a fresh API registration, is created on first use or whenever the
        // passed context is not equal to the cached one.
        if (appcontext == null || !appcontext.equals(context) || manager == null) {
            appcontext = context;
            manager = new WXShareManager(context);
        }
        return manager;
    }

    public String getFileUri(Context context, File file) {
        String uri = null;
        if (null != file && file.exists()) {
            // The authority is the package name plus `.provider`, so a matching `FileProvider`
            // must be declared, otherwise `getUriForFile` throws; a null or missing file returns
            // null instead.
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            // Grants WeChat's package read access to this content URI so it can open a file owned
            // by this app.
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = fileUri.toString();
        }
        return uri;
    }

    /**
     * Files at or below the threshold are left untouched; larger ones are overwritten in place by
     * `compressFileSize`.
     */
    private void handlePhoto(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        long size = PhotoUtils.getFileSize(file);
        if (size > NEED_COMPRESS_SIZE) {
            compressFileSize(path);
        }
    }

    private void compressFileSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only fills `outWidth`/`outHeight` without allocating pixels; the flag
        // is reset so the second decode produces a real bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        final int width = opts.outWidth;
        final int height = opts.outHeight;
        int radio = 1;
        // Example: 4000×3000 gives 4000/960 ≈ 4.17, so the ratio is 4 and the decode is about
        // 1000×750. For 3000×4000 the ratio is 4000/1280 ≈ 3.1, so 3, which BitmapFactory rounds
        // down to 2. Square images match neither branch and keep ratio 1.
        if (width > height && width > 960) {
            radio = (int) (opts.outWidth / (float) 960);
        } else if (width < height && height > 1280) {
            radio = (int) (opts.outHeight / (float) 1280);
        }
        // Keeps the sample size at least 1, so the decode is never asked to upscale.
        if (radio <= 0) {
            radio = 1;
        }
        opts.inSampleSize = radio;
        Bitmap local_bitmap = BitmapFactory.decodeFile(path, opts);
        // Writes the downsampled bitmap back over the original path, passing 10 * 1024 as the size
        // argument, so the shared file is the shrunken one.
        PhotoUtils.compressBitmapToFile(local_bitmap, path, 10 * 1024);
    }

    /**
     * Runs on `WXShareThread`, which has no Looper, so one is prepared so the Toast can be shown.
     * `Looper.loop()` then runs that thread's message loop and does not return until the looper
     * quits, so `true` is reached only after that.
     */
    private boolean hasPreHandleException(Object content) {
        if (content == null) {
            Looper.prepare();
            Toast.makeText(appcontext, R.string.wx_err_no_content, Toast.LENGTH_SHORT).show();
            Looper.loop();
            return true;
        }
        if (!api.isWXAppInstalled()) {
            Looper.prepare();
            Toast.makeText(appcontext, R.string.wx_err_no_install, Toast.LENGTH_SHORT).show();
            Looper.loop();
            return true;
        }
        return false;
    }

    /**
     * 开启线程处理分享内容
     *
     * @param content
     * @param datatype
     */
    public void sharePictureToWX(Object content,
                                 String datatype, boolean isTimeline) {
        // Every call starts a new thread, so file checks, compression and URI work stay off the
        // caller's thread.
        new WXShareThread(content, datatype, isTimeline).start();
    }

    /**
     * 分享图片到微信 将图片对象附加到WXMediaMessage对象的 mediaObject域后调用接口sendReq发送消息
     *
     * @param imgObj
     * @param isTimeline
     */
    public void sharePictureToWX(WXImageObject imgObj, Bitmap bitmap,
                                 boolean isTimeline) {
        WXMediaMessage msg = new WXMediaMessage();
        // With a null image object, nothing is sent.
        if (imgObj != null) {
            msg.mediaObject = imgObj;
            // 将WXMediaMessage包装成Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is `img` followed by the current milliseconds, which tags the
            // request with the kind of message.
            req.transaction = buildTransaction("img");
            req.message = msg;
            // `true` targets Moments (`WXSceneTimeline`); `false` targets a chat session
            // (`WXSceneSession`).
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            // 调用api接口发送数据到微信
            api.sendReq(req);
        }
    }

    /**
     * A null type yields the bare millisecond timestamp; otherwise the type is used as a prefix.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + String.valueOf(System.currentTimeMillis());
    }

    /**
     * 分享链接
     *
     * @param isTimeline
     * @param url
     * @param thumbBmp
     * @param title
     * @param description
     */
    public void shareUrlToWX(boolean isTimeline, String url, Bitmap thumbBmp,
                             String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction here is the bare timestamp, without a type prefix.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 初始化微信分享结构对象WXImageObject
     */
    private class WXShareThread extends Thread {
        private Object content;
        private String datatype;// 数据传输方式
        private boolean isTimeline;

        public WXShareThread(Object content, String datatype,
                             boolean isTimeline) {
            this.content = content;
            this.datatype = datatype;
            this.isTimeline = isTimeline;
        }

        @Override
        public void run() {
            super.run();
            // Stops before any file work when the content is null or WeChat is not installed; a
            // toast is shown in both cases.
            if (hasPreHandleException(content)) return;
            Bitmap bitmap = null;

            WXImageObject imgObj = null;
            // Content is cast to `String` and treated as a file path, and the file may be
            // compressed before it is shared.
            handlePhoto((String) content);
            // From Android 7 on, raw file paths cannot be handed to another app, so a content URI
            // is used. If the file is missing, `getFileUri` returns null and that null becomes the
            // image path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //兼容7.0的uri
                File shareFile = new File(((String) content));
                String shareUri = getFileUri(appcontext, shareFile);
                imgObj = new WXImageObject();
                imgObj.setImagePath(shareUri);
            } else {
                imgObj = new WXImageObject();
                imgObj.setImagePath(((String) content));
            }
            // The bitmap is still null here; the image reaches WeChat only through the path or URI
            // set on `imgObj`.
            sharePictureToWX(imgObj, bitmap, isTimeline);
        }
    }
}
