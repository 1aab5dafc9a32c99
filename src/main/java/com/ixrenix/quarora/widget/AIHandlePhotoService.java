/*
 * Re-encodes a captured photo through Glide. It decodes the file at the AIImageUri's local path,
 * scales it to bounds chosen from a PhotoQuality, and lets a WaterMarkTransformation optionally
 * draw a watermark and write the result to a target file. Each handlePhoto variant first writes
 * the watermark settings into the uri's waterMark fields and then reads them back to build the
 * transformation, so those fields are the state shared between steps. On success the uri's
 * localPath and fileName are repointed at the target file before HandlePhotoInterface.onSuccess is
 * called. Some variants also show and dismiss a progress dialog tied to a live Activity.
 */
package com.ixrenix.quarora.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.core.ImageOption;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.bean.PhotoSize;
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog;
import com.ixrenix.apaas.widget.service.WaterMarkTransformation;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIPhotoValue;

import java.io.File;
import java.lang.ref.WeakReference;

public class AIHandlePhotoService {

    private static final String TAG = AIHandlePhotoService.class.getName();

    /**
     * Convenience entry for a fixed watermark text. It wraps the string in a WaterMarkHandler,
     * leaves style and position null and forces composite "blended", so needWaterMark is true and
     * the text is drawn. No dialog is shown, and the output overwrites the source path.
     */
    public static void handlePhoto(AIImageUri aiImageUri, Context context, final String waterMark, PhotoQuality
            photoQuality, boolean needBackUpPic, HandlePhotoInterface handlePhotoInterface) {
        handlePhoto(aiImageUri, context, new WaterMarkHandler() {
            @Override
            public String makeWaterMark() {
                return waterMark;
            }
        }, null, null, "blended", photoQuality, false, needBackUpPic, false, handlePhotoInterface);
    }


    /**
     * Uses the uri's own localPath as the target file, so the processed image replaces the
     * original in place. A null uri returns without any callback.
     */
    public static void handlePhoto(AIImageUri aiImageUri, Context context, WaterMarkHandler waterMarkHandler, String
            waterMarkStyle, String watermarkposition, String watermarkcomposite, PhotoQuality photoQuality, boolean
                                           multiThread, boolean needBackUpPic, boolean isShowDialog, HandlePhotoInterface handlePhotoInterface) {

        if (aiImageUri == null) {
            return;
        }
        String local = aiImageUri.localPath;
        File imageFile = new File(local);
        handlePhoto(aiImageUri, imageFile, context, waterMarkHandler, waterMarkStyle, watermarkposition,
                watermarkcomposite, photoQuality, multiThread, needBackUpPic, isShowDialog, handlePhotoInterface);
    }


    /**
     * Core variant. It returns silently, with no callback, when the uri, target or context is
     * null, when the Activity is finishing or destroyed, or when either file is missing on disk.
     * Otherwise the result arrives later through handlePhotoInterface.
     */
    public static void handlePhoto(AIImageUri aiImageUri, File targetFile, Context context, WaterMarkHandler waterMarkHandler, String
            waterMarkStyle, String watermarkposition, String watermarkcomposite, PhotoQuality photoQuality, boolean
                                           multiThread, boolean needBackUpPic, boolean isShowDialog, HandlePhotoInterface handlePhotoInterface) {
        if (aiImageUri == null || context == null || targetFile == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // Must run before generateWaterMark, needWaterMark and the style and position reads below,
        // because they all read back the fields written here.
        genWaterMarkProperty(aiImageUri, waterMarkHandler, waterMarkStyle, watermarkposition, watermarkcomposite);

        // Weak references keep the pending Glide callbacks from holding the Activity or the dialog
        // alive after the screen is gone.
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        WeakReference<LifecycleProgressDialog> dialogWeakReference = null;
        if (isShowDialog) {
            LifecycleProgressDialog dialog = new LifecycleProgressDialog(contextWeakReference.get());
            dialogWeakReference = new WeakReference<>(dialog);
            dialog.setMessage(MultiLanguageKt.translate("正在处理图片，请稍候.."));
            dialog.setTitle(MultiLanguageKt.translate("提示"));
        }

        String local = aiImageUri.localPath;
        File imageFile = new File(local);
        if (!(imageFile.exists() && targetFile.exists())) {
            return;
        }
        String waterStr = generateWaterMark(aiImageUri);
        // Style and position are read back from the uri after genWaterMarkProperty has set them; a
        // null waterMark object yields empty strings.
        String waterMarkStyleStr = aiImageUri.waterMark != null ? aiImageUri.waterMark.waterMarkStyle : "";
        String waterMarkPositionStr = aiImageUri.waterMark != null ? aiImageUri.waterMark.waterMarkPosition : "";
        // A null quality falls back to Compress_2's file size with NORMAL bounds.
        int fileLen = photoQuality != null ? photoQuality.fileSize : PhotoQuality.Compress_2.fileSize;
        int shortSide = PhotoSize.NORMAL.getShortSide();
        int longSide = PhotoSize.NORMAL.getLongSide();
        // Qualities are matched by fileSize, not by identity. Compress_5 picks LARGE bounds,
        // Compress_No picks X_LARGE, and every other value keeps NORMAL.
        if (photoQuality != null) {
            if (photoQuality.fileSize == PhotoQuality.Compress_5.fileSize) {
                shortSide = PhotoSize.LARGE.getShortSide();
                longSide = PhotoSize.LARGE.getLongSide();
            } else if (photoQuality.fileSize == PhotoQuality.Compress_No.fileSize) {
                shortSide = PhotoSize.X_LARGE.getShortSide();
                longSide = PhotoSize.X_LARGE.getLongSide();
            }
        }
        // Size is derived from the source file and the chosen short and long sides. It becomes
        // Glide's override size, so the bitmap handed to the transformation already has these
        // dimensions.
        ImageOption imageOption = PhotoUtils.getImageOption(imageFile.getAbsolutePath(), shortSide, longSide);

        final WeakReference<LifecycleProgressDialog> dialogRef = dialogWeakReference;
        WaterMarkTransformation transformation = new WaterMarkTransformation.Builder()
                .setWaterMarkEnable(needWaterMark(aiImageUri))
                .setBackupPic(needBackUpPic)
                .setWaterStr(waterStr)
                .setWaterMarkStyle(waterMarkStyleStr)
                .setWaterMarkPosition(waterMarkPositionStr)
                .setSaveFilePath(targetFile.getAbsolutePath())
                .setSaveFileLength(fileLen)
                .setTransformListener(e -> {
                    // Runs when the transformation reports an error and only dismisses the dialog.
                    // When isShowDialog is false, dialogRef is null and showDialog returns at
                    // once.
                    showDialog(dialogRef, contextWeakReference, false);
                }).build();

        if (isShowDialog) {
            showDialog(dialogWeakReference, contextWeakReference, true);
        }

        // RGB_565 halves the memory per pixel compared with ARGB_8888. Disabling both the disk and
        // memory caches makes every call decode the file afresh and rerun the transformation,
        // rather than reusing a cached result.
        Glide.with(context)
                .load(imageFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(transformation))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                            isFirstResource) {
                        // Dismisses only when a dialog was requested. Returning false lets Glide
                        // go on to notify the target as well.
                        if (isShowDialog) {
                            showDialog(dialogRef, contextWeakReference, false);
                        }

                        if (handlePhotoInterface != null)
                            handlePhotoInterface.onFailed(e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                            dataSource, boolean isFirstResource) {
                        // Returning false lets Glide deliver the resource to the CustomTarget
                        // below, where success is handled.
                        return false;
                    }
                })
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        if (isShowDialog) {
                            showDialog(dialogRef, contextWeakReference, false);
                        }
                        // The uri now points at the processed file. For the overload that passes
                        // localPath as the target, this is the same path as before.
                        aiImageUri.localPath = targetFile.getAbsolutePath();
                        aiImageUri.fileName = targetFile.getName();
                        if (handlePhotoInterface != null)
                            handlePhotoInterface.onSuccess(aiImageUri);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Variant without a Context or dialog. Glide is bound to the application context, so the
     * request is not tied to an Activity lifecycle. isGlobal selects whether the watermark text
     * comes from waterMarkBean or from waterMarkHandler, and the same flag and bean are also
     * handed to the transformation.
     */
    public static void handlePhoto(AIImageUri aiImageUri, WaterMarkHandler waterMarkHandler, String
            waterMarkStyle, String watermarkposition, String watermarkcomposite, boolean
                                           isGlobal, WaterMarkBean waterMarkBean, PhotoQuality photoQuality, boolean needBackUpPic, HandlePhotoInterface handlePhotoInterface) {

        if (aiImageUri == null) {
            return;
        }
        String local = aiImageUri.localPath;
        // Target and source are both the uri's localPath, so the output overwrites the input.
        File targetFile = new File(local);

        if (isGlobal) {
            genWaterMarkPropertyForGlobal(aiImageUri, waterMarkBean, waterMarkStyle, watermarkposition, watermarkcomposite);
        } else {
            genWaterMarkProperty(aiImageUri, waterMarkHandler, waterMarkStyle, watermarkposition, watermarkcomposite);
        }

        File imageFile = new File(aiImageUri.localPath);
        if (!(imageFile.exists() && targetFile.exists())) {
            return;
        }

        String waterStr = generateWaterMark(aiImageUri);
        String waterMarkStyleStr = aiImageUri.waterMark != null ? aiImageUri.waterMark.waterMarkStyle : "";
        String waterMarkPositionStr = aiImageUri.waterMark != null ? aiImageUri.waterMark.waterMarkPosition : "";
        int fileLen = photoQuality != null ? photoQuality.fileSize : PhotoQuality.Compress_2.fileSize;
        int shortSide = PhotoSize.NORMAL.getShortSide();
        int longSide = PhotoSize.NORMAL.getLongSide();
        if (photoQuality != null) {
            if (photoQuality.fileSize == PhotoQuality.Compress_5.fileSize) {
                shortSide = PhotoSize.LARGE.getShortSide();
                longSide = PhotoSize.LARGE.getLongSide();
            } else if (photoQuality.fileSize == PhotoQuality.Compress_No.fileSize) {
                shortSide = PhotoSize.X_LARGE.getShortSide();
                longSide = PhotoSize.X_LARGE.getLongSide();
            }
        }
        ImageOption imageOption = PhotoUtils.getImageOption(imageFile.getAbsolutePath(), shortSide, longSide);
        WaterMarkTransformation transformation = new WaterMarkTransformation.Builder()
                .setWaterMarkEnable(needWaterMark(aiImageUri))
                .setBackupPic(needBackUpPic)
                .setWaterStr(waterStr)
                .setWaterMarkStyle(waterMarkStyleStr)
                .setWaterMarkPosition(waterMarkPositionStr)
                .setSaveFilePath(targetFile.getAbsolutePath())
                .setSaveFileLength(fileLen)
                .setGlobal(isGlobal)
                .setAttached(false)
                .setWaterMarkInfo(waterMarkBean)
                .setTransformListener(e -> {
                    // Unlike the other variants, a transformation error here is reported to the
                    // caller through onFailed.
                    if (handlePhotoInterface != null)
                        handlePhotoInterface.onFailed(e);
                }).build();
        Glide.with(ApplicationContext.context)
                .load(imageFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(transformation))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                            isFirstResource) {
                        if (handlePhotoInterface != null)
                            handlePhotoInterface.onFailed(e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                            dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget() {

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        aiImageUri.localPath = targetFile.getAbsolutePath();
                        aiImageUri.fileName = targetFile.getName();
                        if (handlePhotoInterface != null)
                            handlePhotoInterface.onSuccess(aiImageUri);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Like the core variant, but it always shows the progress dialog, passes an empty watermark
     * string and uses fixed bounds instead of quality-based ones.
     */
    public static void handleNoWaterPhoto(AIImageUri aiImageUri, File targetFile, Context context, WaterMarkHandler waterMarkHandler, String
            waterMarkStyle, String watermarkposition, String watermarkcomposite, PhotoQuality photoQuality, boolean
                                                  multiThread, boolean needBackUpPic, HandlePhotoInterface handlePhotoInterface) {
        if (aiImageUri == null || context == null || targetFile == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        genWaterMarkProperty(aiImageUri, waterMarkHandler, waterMarkStyle, watermarkposition, watermarkcomposite);

        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        // The dialog is built before the file checks; an early return below leaves it created but
        // never shown.
        LifecycleProgressDialog dialog = new LifecycleProgressDialog(contextWeakReference.get());
        WeakReference<LifecycleProgressDialog> dialogWeakReference = new WeakReference<>(dialog);
        dialog.setMessage(MultiLanguageKt.translate("正在处理图片，请稍候.."));
        dialog.setTitle(MultiLanguageKt.translate("提示"));

        String local = aiImageUri.localPath;
        File imageFile = new File(local);
        if (!(imageFile.exists() && targetFile.exists())) {
            return;
        }
        // No watermark text is drawn for this variant
        String waterStr = "";
        String waterMarkStyleStr = aiImageUri.waterMark != null ? aiImageUri.waterMark.waterMarkStyle : "";
        String waterMarkPositionStr = aiImageUri.waterMark != null ? aiImageUri.waterMark.waterMarkPosition : "";
        // Compress_No is downgraded to Compress_2's file size, so an uncompressed request is saved
        // at the Compress_2 size; a null quality also maps to Compress_2.
        int fileLen = photoQuality != null ? (photoQuality.fileSize == PhotoQuality.Compress_No.fileSize ?
                PhotoQuality.Compress_2.fileSize :
                photoQuality.fileSize) : PhotoQuality.Compress_2.fileSize;
        // Fixed 600 by 840 bounds, independent of quality, unlike the PhotoSize lookup in the
        // other variants.
        int shortSide = 600;
        int longSide = 840;
        ImageOption imageOption = PhotoUtils.getImageOption(imageFile.getAbsolutePath(), shortSide, longSide);

        WaterMarkTransformation transformation = new WaterMarkTransformation.Builder()
                .setWaterMarkEnable(needWaterMark(aiImageUri))
                .setBackupPic(needBackUpPic)
                .setWaterStr(waterStr)
                .setWaterMarkStyle(waterMarkStyleStr)
                .setWaterMarkPosition(waterMarkPositionStr)
                .setSaveFilePath(targetFile.getAbsolutePath())
                .setSaveFileLength(fileLen)
                .setTransformListener(e -> {
                    showDialog(dialogWeakReference, contextWeakReference, false);
                }).build();

        // Shown unconditionally; it is dismissed again on a transformation error, a load failure
        // or success.
        showDialog(dialogWeakReference, contextWeakReference, true);

        Glide.with(context)
                .load(imageFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(transformation))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                            isFirstResource) {
                        showDialog(dialogWeakReference, contextWeakReference, false);
                        if (handlePhotoInterface != null)
                            handlePhotoInterface.onFailed(e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                            dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget() {

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        showDialog(dialogWeakReference, contextWeakReference, false);
                        aiImageUri.localPath = targetFile.getAbsolutePath();
                        aiImageUri.fileName = targetFile.getName();
                        if (handlePhotoInterface != null)
                            handlePhotoInterface.onSuccess(aiImageUri);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }


    /**
     * Shows or hides the dialog only when both references are still live and the context is an
     * Activity that is neither finishing nor destroyed; in any other case the call does nothing.
     * Exceptions from show or dismiss are caught and printed rather than thrown into Glide's
     * callbacks.
     */
    private static void showDialog(WeakReference<LifecycleProgressDialog> dialogWeakReference, WeakReference<Context>
            contextWeakReference, boolean isShow) {
        if (dialogWeakReference == null || dialogWeakReference.get() == null) {
            return;
        }

        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }

        LifecycleProgressDialog dialog = dialogWeakReference.get();
        Context context = contextWeakReference.get();

        // Only an alive Activity can host the dialog
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        try {
            if (isShow) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites all four watermark fields on the uri, discarding whatever they held. The
     * description comes from the handler, or is empty when the handler is null.
     */
    private static void genWaterMarkProperty(AIImageUri aiImageUri, WaterMarkHandler waterMarkHandler, String
            waterMarkStyle, String watermarkposition, String watermarkcomposite) {

        aiImageUri.waterMark.waterMarkComposite = watermarkcomposite;
        aiImageUri.waterMark.waterMarkDes = waterMarkHandler != null ? waterMarkHandler.makeWaterMark() : "";
        aiImageUri.waterMark.waterMarkStyle = waterMarkStyle;
        aiImageUri.waterMark.waterMarkPosition = watermarkposition;
    }

    private static void genWaterMarkPropertyForGlobal(AIImageUri aiImageUri, WaterMarkBean waterMarkBean, String
            waterMarkStyle, String watermarkposition, String watermarkcomposite) {

        aiImageUri.waterMark.waterMarkComposite = watermarkcomposite;
        // Builds a three-line description: page and user name, then the time and the date with
        // weekday separated by two spaces, then the address. A null bean yields an empty string.
        aiImageUri.waterMark.waterMarkDes = waterMarkBean == null ? "" : waterMarkBean.getPageAndUserName() + "\n" + waterMarkBean.getTime() + "  " + waterMarkBean.getDateAndWeekday() + "\n" + waterMarkBean.getAddress();
        aiImageUri.waterMark.waterMarkBean = waterMarkBean == null ? null : waterMarkBean;
        aiImageUri.waterMark.waterMarkStyle = waterMarkStyle;
        aiImageUri.waterMark.waterMarkPosition = watermarkposition;
    }

    /**
     * Exact, case-sensitive match, so a null or any other composite value disables the watermark.
     */
    private static Boolean needWaterMark(AIImageUri aiImageUri) {
        return "blended".equals(aiImageUri.waterMark.waterMarkComposite);
    }

    /**
     * Turns a null description into the empty string, so the transformation is never given null
     * text.
     */
    private static String generateWaterMark(AIImageUri aiImageUri) {
        String waterStr = aiImageUri.waterMark.waterMarkDes;
        if (!TextUtils.isEmpty(waterStr)) {
            return waterStr;
        }
        return "";
    }

    /**
     * Same rule as the description assignment in genWaterMarkProperty, exposed for callers that
     * need only the text.
     */
    public static String genWaterMark(WaterMarkHandler waterMarkHandler) {
        return waterMarkHandler != null ? waterMarkHandler.makeWaterMark() : "";
    }

    /**
     * Prefers a description already stored on the photo value, then the handler's text, then an
     * empty string.
     */
    public static String getWaterMarkDes(AIPhotoValue aiPhotoValue, WaterMarkHandler waterMarkHandler) {
        if (aiPhotoValue != null && !TextUtils.isEmpty(aiPhotoValue.waterMark.waterMarkDes)) {
            return aiPhotoValue.waterMark.waterMarkDes;
        }

        if (waterMarkHandler != null) {
            return waterMarkHandler.makeWaterMark();
        }

        return "";
    }

    /**
     * Builds a fresh uri that carries only watermark settings. The description is cleared when
     * composite is not "blended"; for example, a null composite gives an empty description even
     * when the handler returns text.
     */
    public static AIImageUri genWaterMark(WaterMarkHandler waterMarkHandler, String
            waterMarkStyle, String watermarkposition, String watermarkcomposite) {
        AIImageUri aiImageUri = new AIImageUri();
        aiImageUri.waterMark.waterMarkComposite = watermarkcomposite;
        aiImageUri.waterMark.waterMarkDes = waterMarkHandler != null ? waterMarkHandler.makeWaterMark() : "";
        aiImageUri.waterMark.waterMarkStyle = waterMarkStyle;
        aiImageUri.waterMark.waterMarkPosition = watermarkposition;

        if (!needWaterMark(aiImageUri)) {
            aiImageUri.waterMark.waterMarkDes = "";
        }
        return aiImageUri;
    }

    /**
     * Result callback. onFailed defaults to a no-op, so callers may implement onSuccess alone.
     * onSuccess receives the same uri instance that was passed in, with localPath and fileName
     * updated.
     */
    public interface HandlePhotoInterface {
        void onSuccess(AIImageUri aiImageUri);

        default void onFailed(Exception e) {
        }
    }
}
