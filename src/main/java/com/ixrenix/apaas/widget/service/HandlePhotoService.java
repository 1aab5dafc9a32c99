/*
 * Compresses and optionally watermarks a local photo through Glide, then reports the outcome
 * through HandlePhotoInterface. The public handlePhoto overloads lead into two workers. The first
 * fills in missing arguments step by step and ends in the variant that shows a progress dialog.
 * The second takes isGlobal and a WaterMarkBean and runs with no dialog on the application
 * context. Each worker first writes the watermark fields into imageUri.waterMark, picks decode
 * dimensions and a file-size limit from PhotoQuality, then decodes the source with a
 * WaterMarkTransformation that saves into the target file; the file on disk is checked afterwards,
 * and on success imageUri is pointed at it.
 */
package com.ixrenix.apaas.widget.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.bean.PhotoSize;
import com.ixrenix.apaas.widget.util.WaterMarkLog;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * @desc: 处理图片通用服务
 */

public class HandlePhotoService {

    private static final String TAG = HandlePhotoService.class.getName();

    /**
     * 自定义接口，统一用于处理图片压缩处理回调
     */
    public interface HandlePhotoInterface {
        /**
         * 处理图片成功，返回统一封装信息
         *
         * @param imageUri
         */
        void onSuccess(ImageUri imageUri);

        /**
         * 处理图片失败的错误处理
         *
         * @param exception
         */
        default void onFailed(Exception exception) {

        }

    }

    /**
     * 自定义回调处理
     *
     * @param imageUri       初始值
     * @param context        上下文
     * @param waterMarkStr   水印内容
     * @param quality        目标质量参数
     * @param photoInterface 回调
     */
    public static void handlePhoto(ImageUri imageUri, Context context, String waterMarkStr, PhotoQuality quality, boolean isBackupPic, HandlePhotoInterface photoInterface) {
        // Wraps the fixed text in a WaterMarkHandler and passes null style and position, composite
        // "blended" and album-free false; "blended" makes needWaterMark return true later, so this
        // overload always enables the watermark.
        handlePhoto(imageUri, context, new WaterMarkHandler() {
            @Override
            public String makeWaterMark() {
                return waterMarkStr;
            }
        }, null, null, "blended", quality, false, isBackupPic, photoInterface);
    }


    /**
     * 处理图片，根据对象URI获取图片压缩处理
     *
     * @param imageUri
     * @param context
     * @param quality  目标质量参数
     */
    public static void handlePhoto(ImageUri imageUri, Context context, WaterMarkHandler waterMarkHandler, String waterMarkStyle, String waterMarkPosition, String waterMarkComposite, PhotoQuality quality, boolean waterMarkAlbumFree, boolean isBackupPic, HandlePhotoInterface photoInterface) {
        // A null imageUri ends the call silently, and no callback fires.
        if (imageUri == null) {
            return;
        }
        // The target is the source's own path, so the transformation's save path points back at
        // the original file and the output replaces it in place.
        String targetUri = imageUri.localPath;
        File targetFile = new File(targetUri);
        handlePhoto(imageUri, targetFile, context, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, waterMarkAlbumFree, isBackupPic, photoInterface);
    }

    /**
     * 处理图片，根据对象URI获取图片压缩处理
     *
     * @param imageUri
     * @param targetFile      目标文件
     * @param context
     * @param waterMarkStyle  水印样式
     * @param quality         目标质量参数
     * @param isBackupPic     是否是水印原图备份
     * @param photoInterface
     */
    public static void handlePhoto(ImageUri imageUri, File targetFile, Context context, WaterMarkHandler waterMarkHandler, String waterMarkStyle, String waterMarkPosition, String waterMarkComposite, PhotoQuality quality, boolean waterMarkAlbumFree, boolean isBackupPic, HandlePhotoInterface photoInterface) {
        // Delegates with isShowProgress true, so this overload shows the progress dialog whenever
        // the context is a live Activity.
        handlePhoto(imageUri, targetFile, context, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, waterMarkAlbumFree, isBackupPic, true, photoInterface);
    }


    /**
     * 处理图片，根据对象URI获取图片压缩处理
     *
     * @param imageUri
     * @param targetFile      目标文件
     * @param context
     * @param waterMarkStyle  水印样式
     * @param quality         目标质量参数
     * @param isBackupPic     是否是水印原图备份
     * @param isShowProgress
     * @param photoInterface
     */
    public static void handlePhoto(ImageUri imageUri, File targetFile, Context context, WaterMarkHandler waterMarkHandler, String waterMarkStyle, String waterMarkPosition, String waterMarkComposite, PhotoQuality quality, boolean waterMarkAlbumFree, boolean isBackupPic, boolean isShowProgress, HandlePhotoInterface photoInterface) {
        // Null inputs or a finishing or destroyed Activity stop the call here without calling
        // photoInterface, so callers cannot count on a callback in these cases.
        if (imageUri == null || context == null || targetFile == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // The watermark fields must be written before generateWaterMark and needWaterMark read
        // them below.
        genWaterMarkProperty(imageUri, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite);
        // Dialog and context are held weakly by the Glide callbacks, so those callbacks do not
        // keep them reachable; showDialog treats a cleared reference as a no-op.
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        //等待弹窗
        LifecycleProgressDialog dialog = new LifecycleProgressDialog(contextWeakReference.get());
        WeakReference<LifecycleProgressDialog> dialogWeakReference = new WeakReference<>(dialog);
        dialog.setMessage(MultiLanguageKt.translate("正在处理图片，请稍候.."));
        dialog.setTitle(MultiLanguageKt.translate("提示"));
        //加载图片
        File sourceFile = new File(imageUri.localPath);

        // Both files must already exist, and for the overloads above they are the same file. If
        // either is missing, the method returns with no callback and without showing the dialog.
        if (!sourceFile.exists() || !targetFile.exists()) {
            return;
        }
        // generateWaterMark turns a null description into an empty string.
        String realWaterMark = generateWaterMark(imageUri);
        String realWaterMarkStyle = "";
        String realWaterMarkPosition = "";
        // Style and position stay empty strings when there is no watermark object.
        if (imageUri.waterMark != null) {
            realWaterMarkStyle = imageUri.waterMark.waterMarkStyle;
        }
        if (imageUri.waterMark != null) {
            realWaterMarkPosition = imageUri.waterMark.waterMarkPosition;
        }
        // With no quality, the size limit falls back to Compress_2's fileSize, and the NORMAL
        // sides below are kept.
        int targetFileSize = quality != null ? quality.fileSize : PhotoQuality.Compress_2.fileSize;
        //压缩
        int shortSize = PhotoSize.NORMAL.getShortSide();
        int longSize = PhotoSize.NORMAL.getLongSide();
        // Sizes are chosen by comparing fileSize values, not enum identity: Compress_5 maps to
        // LARGE, Compress_No to X_LARGE, and every other quality, including Compress_2 and null,
        // keeps NORMAL.
        if (quality != null) {
            if (quality.fileSize == PhotoQuality.Compress_5.fileSize) {
                shortSize = PhotoSize.LARGE.getShortSide();
                longSize = PhotoSize.LARGE.getLongSide();
            } else if (quality.fileSize == PhotoQuality.Compress_No.fileSize) {
                shortSize = PhotoSize.X_LARGE.getShortSide();
                longSize = PhotoSize.X_LARGE.getLongSide();
            }
        }
        // PhotoUtils derives the decode dimensions from the source file and the short and long
        // side limits; override below uses them.
        ImageOption imageOption = PhotoUtils.getImageOption(sourceFile.getAbsolutePath(), shortSize, longSize);
        // The transformation draws the watermark when enabled and writes the result to the target
        // path, bounded by targetFileSize. Here its listener only dismisses the dialog.
        WaterMarkTransformation transformation = new WaterMarkTransformation.Builder()
                .setWaterMarkEnable(needWaterMark(imageUri))
                .setBackupPic(isBackupPic)
                .setWaterStr(realWaterMark)
                .setWaterMarkStyle(realWaterMarkStyle)
                .setWaterMarkPosition(realWaterMarkPosition)
                .setWaterMarkAlbumFree(waterMarkAlbumFree)
                .setSaveFilePath(targetFile.getAbsolutePath())
                .setSaveFileLength(targetFileSize)
                .setTransformListener(e -> {
                    showDialog(dialogWeakReference, contextWeakReference, false);
                }).build();

        // The dialog is shown before the load starts, so the dismiss calls in the callbacks come
        // after it.
        if (isShowProgress) {
            showDialog(dialogWeakReference, contextWeakReference, true);
        }

        // RGB_565 uses two bytes per pixel instead of four. Both caches are skipped, so each run
        // decodes the file on disk even though its path is reused when the file is overwritten in
        // place.
        Glide.with(context)
                .load(sourceFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(transformation))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showDialog(dialogWeakReference, contextWeakReference, false);
                        if (photoInterface != null) {
                            photoInterface.onFailed(e);
                        }
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets the result reach the CustomTarget below, where the
                        // completion logic lives.
                        return false;
                    }
                })
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        showDialog(dialogWeakReference, contextWeakReference, false);
                        // The result is judged by the written file, not the decoded resource. A
                        // damaged or zero-length target is deleted and reported as a failure, but
                        // the isDamage flag and the toast are set only when a callback exists.
                        if (PhotoUtils.checkImgDamage(targetFile.getAbsolutePath()) || PhotoUtils.getFileSize(targetFile) <= 0) {
                            FileUtil.deleteFile(targetFile.getAbsolutePath());
                            if (photoInterface != null) {
                                imageUri.isDamage = true;
                                photoInterface.onFailed(new Exception("压缩图损坏"));
                                Toast.makeText(ApplicationContext.Companion.getContext(), "压缩图损坏!", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // Points imageUri at the written file so onSuccess receives the processed
                        // location and name.
                        imageUri.localPath = targetFile.getAbsolutePath();
                        imageUri.fileName = targetFile.getName();
                        // The watermark description is also stored in the output's EXIF
                        // UserComment tag; an empty description writes nothing.
                        if (!TextUtils.isEmpty(imageUri.waterMark.waterMarkDes)) {
                            PhotoUtils.setExifValue(imageUri.localPath, "UserComment", imageUri.waterMark.waterMarkDes);
                        }

                        if (photoInterface != null) {
                            photoInterface.onSuccess(imageUri);
                        }
                    }

                    // This target displays nothing, so there is nothing to release.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }


    /**
     * 处理图片，根据对象URI获取图片压缩处理
     *
     * @param imageUri
     * @param quality        目标质量参数
     * @param photoInterface 回调
     */
    public static void handlePhoto(ImageUri imageUri, WaterMarkHandler waterMarkHandler, String waterMarkStyle, String waterMarkPosition, String waterMarkComposite, boolean isGlobal, WaterMarkBean waterMarkBean, PhotoQuality quality, boolean isBackupPic, HandlePhotoInterface photoInterface) {
        // A null imageUri returns silently. As in the overloads above, the target is the source's
        // own path.
        if (imageUri == null) {
            return;
        }
        String targetUri = imageUri.localPath;
        File targetFile = new File(targetUri);
        // isGlobal picks where the description comes from: the WaterMarkBean fields, or the
        // handler's text.
        if (isGlobal) {
            genWaterMarkPropertyForGlobal(imageUri, waterMarkBean, waterMarkStyle, waterMarkPosition, waterMarkComposite);
        } else {
            genWaterMarkProperty(imageUri, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite);
        }
        //加载图片
        File sourceFile = new File(imageUri.localPath);
        if (!sourceFile.exists() || !targetFile.exists()) {
            return;
        }
        String realWaterMark = generateWaterMark(imageUri);
        String realWaterMarkStyle = "";
        String realWaterMarkPosition = "";
        if (imageUri.waterMark != null) {
            realWaterMarkStyle = imageUri.waterMark.waterMarkStyle;
        }
        if (imageUri.waterMark != null) {
            realWaterMarkPosition = imageUri.waterMark.waterMarkPosition;
        }
        int targetFileSize = quality != null ? quality.fileSize : PhotoQuality.Compress_2.fileSize;
        //压缩
        int shortSize = PhotoSize.NORMAL.getShortSide();
        int longSize = PhotoSize.NORMAL.getLongSide();
        if (quality != null) {
            if (quality.fileSize == PhotoQuality.Compress_5.fileSize) {
                shortSize = PhotoSize.LARGE.getShortSide();
                longSize = PhotoSize.LARGE.getLongSide();
            } else if (quality.fileSize == PhotoQuality.Compress_No.fileSize) {
                shortSize = PhotoSize.X_LARGE.getShortSide();
                longSize = PhotoSize.X_LARGE.getLongSide();
            }
        }
        ImageOption imageOption = PhotoUtils.getImageOption(sourceFile.getAbsolutePath(), shortSize, longSize);
        // Album-free and attached are forced off, and the bean is passed for the global layout.
        // Unlike the dialog variant, the transformation's listener forwards its argument to
        // onFailed.
        WaterMarkTransformation transformation = new WaterMarkTransformation.Builder()
                .setWaterMarkEnable(needWaterMark(imageUri))
                .setBackupPic(isBackupPic)
                .setWaterStr(realWaterMark)
                .setWaterMarkStyle(realWaterMarkStyle)
                .setWaterMarkPosition(realWaterMarkPosition)
                .setWaterMarkAlbumFree(false)
                .setSaveFilePath(targetFile.getAbsolutePath())
                .setSaveFileLength(targetFileSize).setGlobal(isGlobal).setAttached(false)
                .setWaterMarkInfo(waterMarkBean)
                .setTransformListener(e -> {
                    if (photoInterface != null) {
                        photoInterface.onFailed(e);
                    }
                }).build();
        // Binding Glide to the application context keeps this load independent of any Activity
        // lifecycle. There is no dialog and no Activity check here.
        Glide.with(ApplicationContext.Companion.getContext())
                .load(sourceFile.getAbsolutePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .override(imageOption.getWidth(), imageOption.getHeight())
                .apply(RequestOptions.bitmapTransform(transformation))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (photoInterface != null) {
                            photoInterface.onFailed(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // Applies the same damage and zero-size check as the dialog variant; a
                        // failed file is deleted before onFailed.
                        if (PhotoUtils.checkImgDamage(targetFile.getAbsolutePath()) || PhotoUtils.getFileSize(targetFile) <= 0) {
                            FileUtil.deleteFile(targetFile.getAbsolutePath());
                            if (photoInterface != null) {
                                imageUri.isDamage = true;
                                photoInterface.onFailed(new Exception("压缩图损坏!"));
                                Toast.makeText(ApplicationContext.Companion.getContext(), "压缩图损坏!", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        imageUri.localPath = targetFile.getAbsolutePath();
                        imageUri.fileName = targetFile.getName();

                        if (!TextUtils.isEmpty(imageUri.waterMark.waterMarkDes)) {
                            PhotoUtils.setExifValue(imageUri.localPath, "UserComment", imageUri.waterMark.waterMarkDes);
                        }

                        if (photoInterface != null) {
                            photoInterface.onSuccess(imageUri);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * 自定义对话框操作，仅在有效的Activity上显示或关闭
     *
     * @param dialogWeakReference
     * @param contextWeakReference
     * @param isShow
     */

    private static void showDialog(WeakReference<LifecycleProgressDialog> dialogWeakReference, WeakReference<Context> contextWeakReference, boolean isShow) {
        // Every guard is a silent no-op: a cleared reference, a non-Activity context such as the
        // application context, or a finishing or destroyed Activity. Exceptions from show or
        // dismiss are printed and swallowed.
        if (dialogWeakReference == null || dialogWeakReference.get() == null || contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }
        LifecycleProgressDialog dialog = dialogWeakReference.get();
        Context context = contextWeakReference.get();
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
     * 生成水印属性
     *
     * @param imageUri
     */
    private static void genWaterMarkProperty(ImageUri imageUri, WaterMarkHandler waterMarkHandler, String waterMarkStyle, String waterMarkPosition, String waterMarkComposite) {
        // Overwrites the four watermark fields on imageUri.waterMark, which must be non-null; with
        // no handler the description becomes an empty string. The exception is built only for its
        // message, which is appended to WaterMarkLog; it is not thrown.
        imageUri.waterMark.waterMarkComposite = waterMarkComposite;
        imageUri.waterMark.waterMarkDes = waterMarkHandler != null ? waterMarkHandler.makeWaterMark() : "";
        imageUri.waterMark.waterMarkStyle = waterMarkStyle;
        imageUri.waterMark.waterMarkPosition = waterMarkPosition;
        Exception ex = new Exception("HandlePhotoService:genWaterMarkProperty()：" + imageUri.waterMark.waterMarkDes);
        WaterMarkLog.Companion.addLog(ex.getMessage());
    }

    /**
     * 根据全局水印信息生成水印属性
     *
     * @param imageUri
     */
    private static void genWaterMarkPropertyForGlobal(ImageUri imageUri, WaterMarkBean waterMarkBean, String waterMarkStyle, String waterMarkPosition, String waterMarkComposite) {
        imageUri.waterMark.waterMarkComposite = waterMarkComposite;
        // The description has three lines: page and user name; then time and date-weekday
        // separated by two spaces; then address. A null bean gives an empty description and clears
        // waterMarkBean.
        String waterMarkDes = waterMarkBean == null ? "" :
                waterMarkBean.getPageAndUserName() + "\n" + waterMarkBean.getTime() + "  "
                        + waterMarkBean.getDateAndWeekday() + "\n" + waterMarkBean.getAddress();
        imageUri.waterMark.waterMarkDes = waterMarkDes;
        imageUri.waterMark.waterMarkBean = waterMarkBean == null ? null : waterMarkBean;
        imageUri.waterMark.waterMarkStyle = waterMarkStyle;
        imageUri.waterMark.waterMarkPosition = waterMarkPosition;
        Exception ex = new Exception("HandlePhotoService:genWaterMarkPropertyForGlobal()：" + imageUri.waterMark.waterMarkDes);
        WaterMarkLog.Companion.addLog(ex.getMessage());
    }


    /**
     * 判断是否需要水印
     *
     * @param imageUri
     */
    private static Boolean needWaterMark(ImageUri imageUri) {
        // Only the composite value "blended" enables the watermark; null, "attached" or any other
        // string disables it.
        return "blended".equals(imageUri.waterMark.waterMarkComposite);
    }

    /**
     * 生成水印
     *
     * @param imageUri
     */
    private static String generateWaterMark(ImageUri imageUri) {
        // Returns the stored description, or an empty string when it is null or empty, so the
        // builder never receives null.
        String waterMark = imageUri.waterMark.waterMarkDes;
        if (!TextUtils.isEmpty(waterMark)) {
            return waterMark;
        }
        return "";
    }


}
