/*
 * Process-wide entry point that combines the app's camera, the caller's upload code and API
 * requests to the AI platform into detection flows. A photo flow runs camera, then a cache file,
 * then the callback's upload on a ThreadPool thread, then MainThread.postIfNeed, then the
 * detection request, then the callback's completionHandler. The detection flows dismiss their
 * progress object before reporting a request's outcome. Shared state is the Config from init,
 * which setLogBusinessInfo needs, and PhotoService's static mix-camera callback. Each result
 * carries the local path, uploaded URL and identity id so the caller can match it.
 */
package net.dalrezo.aidetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.bean.AIVideoDetectResult;
import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import net.dalrezo.aidetect.interfaces.AIDetectCallback;
import net.dalrezo.aidetect.interfaces.AIDetectCallback2;
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback;
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback2;
import net.dalrezo.aidetect.interfaces.AIVideoDetectCallback;
import net.dalrezo.aidetect.interfaces.CameraMixListCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.interfaces.PhotosLocationCallback;
import net.dalrezo.aidetect.offline.OfflineQueue;
import net.dalrezo.aidetect.ui.DetectResultActivity;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.MainThread;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.photo.PhotoService;
import net.quarora.ai.bean.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * The AI SDK that the AI photo and video widgets call: it takes the photo or video, lets the
 * caller upload it, runs the detection on the tenant's AI platform (through API) and shows a
 * result. Set up once per login with init(Config).
 */
public class XwAiSdk {
    /**
     * Created eagerly at class load. Its config stays null until init is called, and calling init
     * again replaces it.
     */
    private static final XwAiSdk INSTANCE = new XwAiSdk();
    private Config config;

    public static XwAiSdk getInstance() {
        return INSTANCE;
    }

    public void init(Config config) {
        this.config = config;
        // config is used without a null check, so init(null) throws.
        OfflineQueue.getInstance().setEnabled(config.isUseOfflineQueue());
    }

    public Config getConfig() {
        return config;
    }

    /** Deletes the photos the SDK took and kept. */
    public void clearCache(Context context) {
        // Removes the whole cache folder, which is also where takePhoto and skuVideoDetect write.
        // Calling it while a flow is uploading removes the file being uploaded.
        FileUtil.deleteDirOrFile(new File(PhotoService.getCachePath(context)));
    }

    /** Keeps a business log line and sends what is kept to the AI platform. */
    public void setLogBusinessInfo(String time, String tag, String category, String message, String payload) {
        // Before init, the line is dropped silently, not kept for later.
        if (config == null) {
            return;
        }
        Context context = config.getContext();
        // The database write and the upload run on the pool, off the caller's thread.
        ThreadPool.getInstant().execute(() -> {
            try {
                XwAiSdkSQLFunction.insert(context, time, tag, category, message, payload);
                // The insert runs first, so the new line is among the rows queryAll returns. If
                // either step throws, only the message is logged and the caller is not told.
                API.uploadLog(context, XwAiSdkSQLFunction.queryAll(context));
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        });
    }

    // ---- calls on photos and videos that are already uploaded ----

    /** SKU detection of an uploaded photo, by type (shelf, freezer, waterheap). */
    public void skuDetect(String priceDetect, String type, String imageUrl, String identityId, HttpRequestCallback<String> callback) {
        // Any other type, including null, goes to shelfDetect.
        if ("freezer".equals(type)) {
            API.freezerDetect(priceDetect, type, imageUrl, identityId, null, null, callback);
        } else if ("waterheap".equals(type)) {
            API.waterHeapDetect(priceDetect, type, imageUrl, identityId, null, null, callback);
        } else {
            API.shelfDetect(priceDetect, type, imageUrl, identityId, null, null, callback);
        }
    }

    public void findSKUResult(String type, String imageURL, String identityId, HttpRequestCallback<String> callback) {
        API.findSKUResult(type, imageURL, identityId, callback);
    }

    public void fakePhoto(String imageURL, HttpRequestCallback<Boolean> callback) {
        API.fakePhoto(imageURL, callback);
    }

    public void mergeImage(String priceDetect, List<String> urlList, HttpRequestCallback<String> callback) {
        API.mergeImage(priceDetect, urlList, callback);
    }

    public void getImageMergeResult(String mergeId, HttpRequestCallback<String> callback) {
        API.getImageMergeResult(mergeId, callback);
    }

    public void getPriceDetectResult(String identityId, String mergeId, String priceType, HttpRequestCallback<String> callback) {
        API.getPriceDetectResult(identityId, mergeId, priceType, callback);
    }

    public void getVideoDetectResult(String videoId, HttpRequestCallback<String> callback) {
        API.getVideoDetectResult(videoId, callback);
    }

    /** Shows a detection result (its JSON text) with the photo's watermark text. */
    public void reviewDetectResult(Activity activity, String waterMark, String detectResult) {
        // The result JSON travels as an Intent extra, so it is subject to Android's Binder
        // transaction size limit.
        Intent intent = new Intent(activity, DetectResultActivity.class);
        intent.putExtra(DetectResultActivity.EXTRA_WATERMARK, waterMark);
        intent.putExtra(DetectResultActivity.EXTRA_RESULT, detectResult);
        activity.startActivity(intent);
    }

    // ---- SKU detection of an uploaded photo, with progress view and result screen ----

    /** The photo at imageURL was checked for a retake (isFake); detect its SKUs. */
    public void skuDetect(String priceDetect, Activity activity, String type, String imagePath, String imageURL, String identityId,
                          boolean isFake, String waterMark, String htmlOpenType, AIDetectCallback2 callback) {
        // The progress handle is opaque here and is handed back unchanged to dismissProgressView,
        // so the callback may return any object, null included.
        Object progress = callback.presentProgressView(activity);
        skuDetect(priceDetect, type, imageURL, identityId, new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException e) {
                callback.dismissProgressView(progress);
                // On failure, detectData is null and the exception is passed. On success, the
                // exception argument is null.
                callback.completionHandler(new AIDetectResult<String>(imageURL, imagePath, null, identityId), e);
            }

            @Override
            public void onResponse(String result) {
                callback.dismissProgressView(progress);
                // The callback may rewrite the result JSON. The rewritten text is what is both
                // reported and shown.
                String shown = callback.modifyDisplayDetectResult(result);
                callback.completionHandler(new AIDetectResult<>(imageURL, imagePath, shown, identityId), null);
                // Only "2" opens the result screen. Any other value leaves showing the result to
                // the caller.
                if ("2".equals(htmlOpenType)) {
                    reviewDetectResult(activity, waterMark, shown);
                }
            }
        });
    }

    /** An album photo already uploaded to imageUrl: detect its SKUs. */
    public void skuDetect(String priceDetect, Activity activity, String imageUrl, String type, String identityId,
                          String htmlOpenType, String waterMark, AIDetectCallback2 callback) {
        // This overload takes imageUrl before type, unlike the one it calls. It has no local file,
        // so the result's image path and name are null.
        skuDetect(priceDetect, activity, type, null, imageUrl, identityId, false, waterMark, htmlOpenType, callback);
    }

    // ---- photos the SDK takes ----

    /** Takes a photo, lets the caller upload it, then detects its SKUs. */
    public void skuDetect(String priceDetect, Activity activity, String type, String identityId, String waterMark,
                          String htmlOpenType, int compress, AIDetectCallback callback) {
        takePhoto(activity, identityId, path -> {
            Object progress = callback.presentProgressView(activity);
            // Upload runs on a pool thread, so startUploadImage may block. Its reply is moved back
            // with postIfNeed before progress or completion is touched.
            ThreadPool.getInstant().execute(() -> callback.startUploadImage(path, identityId, progress, (imageURL, e) -> MainThread.postIfNeed(() -> {
                // Dismissed before the nested skuDetect, which presents its own progress view for
                // detection. The caller sees two progress views in turn.
                callback.dismissProgressView(progress);
                if (e != null) {
                    // An upload failure reports the local path but no URL.
                    callback.completionHandler(new AIDetectResult<String>(null, path, null, identityId), e);
                    return;
                }
                skuDetect(priceDetect, activity, type, path, imageURL, identityId, false, waterMark, htmlOpenType, callback);
            })));
        });
    }

    public void skuDetect(String priceDetect, Activity activity, String type, String identityId, String waterMark,
                          int compress, AIDetectCallback callback) {
        // Fixes htmlOpenType at "2", so this overload always opens the result screen on success.
        skuDetect(priceDetect, activity, type, identityId, waterMark, "2", compress, callback);
    }

    /** Takes a photo, lets the caller upload it, then checks whether it is a retake. */
    public void fakePhotoDetect(Activity activity, String identityId, int compress, AIFakeDetectCallback callback) {
        takePhoto(activity, identityId, path -> {
            Object progress = callback.presentProgressView(activity);
            // Unlike the SKU flow, one progress view stays up across both upload and check.
            // fakeCheck dismisses it once.
            ThreadPool.getInstant().execute(() -> callback.startUploadImage(path, progress, (imageURL, e) -> MainThread.postIfNeed(() -> {
                if (e != null) {
                    callback.dismissProgressView(progress);
                    callback.completionHandler(new AIDetectResult<Boolean>(null, path, null, identityId), e);
                    return;
                }
                fakeCheck(imageURL, path, identityId, progress, callback);
            })));
        });
    }

    /** Checks whether the uploaded photo at imageURL is a retake. */
    public void fakePhotoDetect(Activity activity, String identityId, String imageURL, AIFakeDetectCallback2 callback) {
        // presentProgressView runs on the caller's thread before the request starts.
        fakeCheck(imageURL, null, identityId, callback.presentProgressView(activity), callback);
    }

    private void fakeCheck(String imageURL, String path, String identityId, Object progress, AIFakeDetectCallback2 callback) {
        // Both branches dismiss the progress before reporting, and keep the URL, path and identity
        // id in the result.
        API.fakePhoto(imageURL, new HttpRequestCallback<Boolean>() {
            @Override
            public void onFailure(AIException e) {
                callback.dismissProgressView(progress);
                callback.completionHandler(new AIDetectResult<Boolean>(imageURL, path, null, identityId), e);
            }

            @Override
            public void onResponse(Boolean isFake) {
                callback.dismissProgressView(progress);
                callback.completionHandler(new AIDetectResult<>(imageURL, path, isFake, identityId), null);
            }
        });
    }

    /**
     * Takes a photo and gives it back with the box of the store head on it. Finding the box is
     * the SDK's on-device model, which cannot run here: the box is the whole photo.
     */
    public void getPhotoWithLocation(Context context, PhotosLocationCallback callback) {
        // The context is cast to Activity, so any other Context throws ClassCastException. A fresh
        // UUID name means each call writes a new file.
        takePhoto((Activity) context, UUID.randomUUID().toString(), path -> {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header and allocates no pixels. When
            // decoding fails, BitmapFactory sets outWidth and outHeight to -1, and Math.max turns
            // that into 0. A 3000×4000 photo gives Location(0, 0, 3000, 4000).
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            callback.callback(path, new Location(0, 0, Math.max(o.outWidth, 0), Math.max(o.outHeight, 0)));
        });
    }

    /** Records a video (at most maxDuration seconds), lets the caller upload it, then sends it for detection. */
    public void skuVideoDetect(Activity activity, String htmlOpenType, String maxDuration, AIVideoDetectCallback callback) {
        QuaroraPhotoService.INSTANCE.video(activity, new OnVideoCaptureListener() {
            @Override
            public void onCaptured(Uri uri) {
                String dir = PhotoService.getCachePath(activity);
                String name = UUID.randomUUID().toString();
                // Both names share one UUID, so a video and its thumbnail pair up as name.mp4 and
                // name.jpg in the cache folder.
                String videoPath = dir + File.separator + name + ".mp4";
                String thumbPath = dir + File.separator + name + ".jpg";
                // try-with-resources closes both streams even when copying fails. If
                // openInputStream returns null, the resulting NullPointerException is caught below
                // and reported.
                try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(videoPath)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    // The thumbnail comes from the copied file. If it cannot be made, no .jpg is
                    // written, but thumbPath is still passed to startUploadVideo, which must cope
                    // with a missing file.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (thumb != null) {
                        try (OutputStream t = new FileOutputStream(thumbPath)) {
                            // Thumbnails are fixed at JPEG quality 90, independent of
                            // Config.getQuality.
                            thumb.compress(Bitmap.CompressFormat.JPEG, 90, t);
                        }
                    }
                } catch (Exception e) {
                    // Copy errors are reported before any progress view exists, so there is
                    // nothing to dismiss.
                    callback.completionHandler(null, new AIException(e.getMessage()));
                    return;
                }
                Object progress = callback.presentProgressView(activity);
                // Unlike the photo flows, neither the upload reply's success path nor the
                // videoDetect callbacks go through MainThread.postIfNeed here. Only the
                // upload-failure branch is posted.
                ThreadPool.getInstant().execute(() -> callback.startUploadVideo(videoPath, thumbPath, progress, (videoURL, e) -> {
                    if (e != null) {
                        MainThread.postIfNeed(() -> {
                            callback.dismissProgressView(progress);
                            callback.completionHandler(null, e);
                        });
                        return;
                    }
                    API.videoDetect(videoURL, new HttpRequestCallback<String>() {
                        @Override
                        public void onFailure(AIException error) {
                            callback.dismissProgressView(progress);
                            callback.completionHandler(null, error);
                        }

                        @Override
                        public void onResponse(String videoId) {
                            callback.dismissProgressView(progress);
                            // The videoId the platform returns is what getVideoDetectResult takes
                            // later to fetch the outcome.
                            callback.completionHandler(new AIVideoDetectResult(videoURL, videoId), null);
                        }
                    });
                }));
            }
        });
    }

    /** Opens the mixed (single / splice) camera; the photos come back to callback. */
    public void startMixCamera(Activity activity, int selectType, int quantitySingle, int quantitySplice,
                               int lineSensitivity, double areaRateScale, CameraMixListCallback callback) {
        // A static field holds just one callback, so a second call replaces the first's.
        PhotoService.cameraMixListCallback = callback;
        // the extras MixCameraActivity reads (named here so that the SDK builds without the camera screen)
        Intent intent = new Intent().setClassName(activity, "net.dalrezo.aidetect.ui.camera.MixCameraActivity");
        intent.putExtra("mix_camera_select_type", selectType);
        intent.putExtra("mix_camera_photo_quantity_single", quantitySingle);
        intent.putExtra("mix_camera_photo_quantity_splice", quantitySplice);
        intent.putExtra("mix_camera_photo_detect_type_line_sensitivity", lineSensitivity);
        intent.putExtra("mix_camera_photo_arearate_scale", areaRateScale);
        activity.startActivity(intent);
    }

    private interface PhotoTaken {
        void onPhoto(String path);
    }

    /** The app's camera writes the photo into the SDK's cache folder. */
    private void takePhoto(Activity activity, String identityId, PhotoTaken taken) {
        // A non-empty identityId becomes the file name, so "A17" gives "A17.jpg" and a later photo
        // with the same id overwrites it. A null or empty id gets a random UUID.
        String name = (identityId == null || identityId.isEmpty() ? UUID.randomUUID().toString() : identityId) + ".jpg";
        // The photo lands in the SDK's cache folder, so clearCache deletes it.
        QuaroraPhotoService.camera(activity, name, PhotoService.getCachePath(activity), imageUri -> taken.onPhoto(imageUri.localPath));
    }
}
