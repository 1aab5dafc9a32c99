/*
 * Loads images into views or bitmaps through Glide and clears the local image directory. userLogin
 * creates a static instance and userLogout discards it; clearCache acts only while that instance
 * exists, so calling it between logout and the next login does nothing. setImageIntoView draws a
 * watermark at display time only when the composite is "attached", and skips Glide's caches in
 * that case; any other value loads the image plainly. downloadImage delivers a Bitmap or an error
 * through a CompletionCallback.
 */
package com.ixrenix.apaas.widget.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil;
import com.ixrenix.apaas.servicese.storageservice.ImageURI;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;

public class ImageMerchant {

    /**
     * Volatile so an assignment by userLogin or userLogout is visible to clearCache on other
     * threads.
     */
    private static volatile ImageMerchant imageMerchant = null;

    /**
     * Replaces any existing instance with a new one, without calling suspend on the old one.
     */
    public void userLogin() {
        imageMerchant = new ImageMerchant();
    }

    private void suspend() {

    }

    public void userLogout() {
        if (imageMerchant != null) {
            imageMerchant.suspend();
        }
        imageMerchant = null;
    }

    public static void setImageIntoView(
        ImageURI imageURI,
        @NonNull ImageView imageView,
        @Nullable RequestOptions options,
        @Nullable Drawable error
    ) {
        // Passes no watermark, so the plain load branch is taken.
        setImageIntoView(null, imageURI, imageView, options, error);
    }

    public static void setImageIntoView(
        WaterMark waterMark,
        ImageURI imageURI,
        @NonNull ImageView imageView,
        @Nullable RequestOptions options,
        @Nullable Drawable error
    ) {

        WaterMarkTransformation transformation;
        // A null watermark or any composite other than "attached" goes to the plain branch with no
        // transformation.
        if (waterMark != null && "attached".equals(waterMark.waterMarkComposite)) {
            // When the bean's showPreview is set, the global attached layout is drawn from the
            // bean; otherwise only the text with its style and position is drawn. In both cases,
            // when album-free is on, a builder left at its defaults is used instead.
            if (waterMark.waterMarkBean != null && waterMark.waterMarkBean.getShowPreview()) {
                if (WaterMarkAlbumFreeStoreUtil.Companion.isWaterMarkAlbumFree().get()) {
                    transformation = new WaterMarkTransformation.Builder()
                            .build();
                } else {
                    transformation = new WaterMarkTransformation.Builder()
                            .setWaterStr(waterMark.waterMarkDes)
                            .setGlobal(true).setAttached(true)
                            .setWaterMarkInfo(waterMark.waterMarkBean)
                            .setWaterMarkEnable(true)
                            .setWaterMarkStyle(waterMark.waterMarkStyle)
                            .setWaterMarkPosition(waterMark.waterMarkPosition)
                            .build();
                }
            } else {
                if (WaterMarkAlbumFreeStoreUtil.Companion.isWaterMarkAlbumFree().get()) {
                    transformation = new WaterMarkTransformation.Builder()
                            .build();
                } else {
                    transformation = new WaterMarkTransformation.Builder()
                            .setWaterStr(waterMark.waterMarkDes)
                            .setWaterMarkEnable(true)
                            .setWaterMarkStyle(waterMark.waterMarkStyle)
                            .setWaterMarkPosition(waterMark.waterMarkPosition)
                            .build();

                }
            }
            Context context = imageView.getContext();
            RequestOptions requestOptions = options == null ? new RequestOptions() : options;
            // Falls back to the bundled failed-image drawable when no error drawable is given; the
            // error request loads that drawable.
            Drawable errorDrawable = error == null ? ApplicationContext.context.getDrawable(R.drawable.form_image_pictures_failed) : error;
            RequestManager requestManager = Glide.with(context);
            // Both caches are skipped, so the watermarked rendering is produced again on each
            // load.
            RequestBuilder<Drawable> requestBuilder = requestManager.
                    load(imageURI)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .apply(requestOptions)
                    .error(requestManager.load(errorDrawable));
            requestBuilder.into(imageView);
        } else {
            // With no attached watermark, the image loads with Glide's normal caching and the
            // caller's options only.
            Context context = imageView.getContext();
            RequestOptions requestOptions = options == null ? new RequestOptions() : options;
            Drawable errorDrawable = error == null ? ApplicationContext.context.getDrawable(R.drawable.form_image_pictures_failed) : error;
            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> requestBuilder = requestManager.
                    load(imageURI)
                    .apply(requestOptions)
                    .error(requestManager.load(errorDrawable));
            requestBuilder.into(imageView);
        }
    }

    public static void downloadImage(
            ImageURI imageURI,
            @Nullable RequestOptions options,
            CompletionCallback<Bitmap> callback
    ) {
        // With a null callback the load still runs, but its result and any failure are discarded.
        RequestOptions requestOptions = options == null ? new RequestOptions() : options;
        Glide.with(ApplicationContext.Companion.getContext())
                .asBitmap()
                .load(imageURI)
                .apply(requestOptions)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.successHandler(resource);
                        }
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.failHandler(new Exception("图片下载失败"));
                        }
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Does nothing unless userLogin has created an instance; otherwise it clears every file under
     * the image path.
     */
    public static void clearCache() {
        if (imageMerchant == null) {
            return;
        }
        imageMerchant.clearImage();
    }

    private void clearImage() {
        FileUtil.clearDir(PathConstant.IMAGEPATH);
    }
}
