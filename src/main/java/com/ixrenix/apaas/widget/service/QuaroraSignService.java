/*
 * Opens the signature, image viewer and album screens from any Context, and keeps each caller's
 * callback in a public static field rather than in the Intent. Each entry point first stores its
 * listener and then builds an Intent with named extras and starts the target activity. The three
 * listener fields are separate from one another. A second call of the same kind replaces the
 * listener stored by the first, so only the latest caller of each kind is held.
 */
package com.ixrenix.apaas.widget.service;

import android.content.Context;
import android.content.Intent;

import com.ixrenix.apaas.photolib.album.AlbumIndexActivity;
import com.ixrenix.apaas.photolib.album.OnAlbumListener;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener;
import com.ixrenix.apaas.widget.view.sign.AddSignActivity;

import java.util.ArrayList;
import java.util.List;

public class QuaroraSignService {

    /**
     * 手写签名
     */
    public static OnSignListener onSignListener;

    /**
     * Stores the listener before starting AddSignActivity, so it is already set when that screen
     * opens; filename and filedir go as the extras "filename" and "filedir".
     */
    public static void sign(Context context, String filename, String filedir, OnSignListener onSignListener) {
        QuaroraSignService.onSignListener = onSignListener;
        Intent intent = new Intent(context, AddSignActivity.class);
        intent.putExtra("filename", filename);
        intent.putExtra("filedir", filedir);
        context.startActivity(intent);
    }

    /**
     * Shared by all three show overloads; whichever show call ran last owns it.
     */
    public static OnPhotoEditListener onPhotoEditListener;

    /**
     * 图片显示
     *
     * @param imageUris 图片uri列表
     */
    public static void show(Context context, List<? extends ImageUri> imageUris, boolean readOnly, int defaultPosition, OnPhotoEditListener onPhotoEditListener) {
        QuaroraSignService.onPhotoEditListener = onPhotoEditListener;
        Intent intent = new Intent(context, ImageViewPagerActivity.class);
        intent.putExtra("defaultPosition", defaultPosition);
        intent.putExtra("ReadOnly", readOnly);
        // The list is wrapped in one ImageUriParams so the whole list travels as a single extra;
        // defaultPosition picks the page shown first and is not range-checked here.
        ImageUriParams params = new ImageUriParams(imageUris);
        intent.putExtra("ImageUriParams", params);
        context.startActivity(intent);
    }

    public static void show(Context context, List<? extends ImageUri> imageUris, boolean readOnly, int defaultPosition,
                            String token, String tenantCode, String filePath, OnPhotoEditListener onPhotoEditListener) {
        QuaroraSignService.onPhotoEditListener = onPhotoEditListener;
        Intent intent = new Intent(context, ImageViewPagerActivity.class);
        intent.putExtra("defaultPosition", defaultPosition);
        intent.putExtra("ReadOnly", readOnly);
        ImageUriParams params = new ImageUriParams(imageUris);
        intent.putExtra("ImageUriParams", params);
        context.startActivity(intent);
    }

    /**
     * 图片显示
     *
     * @param imageUri 图片uri
     */
    public static void show(Context context, ImageUri imageUri, boolean readOnly, OnPhotoEditListener onPhotoEditListener) {
        // Wraps the single uri in a one-element list and delegates with defaultPosition 0, so the
        // viewer opens on that image.
        List<ImageUri> imageUris = new ArrayList<>();
        imageUris.add(imageUri);
        show(context, imageUris, readOnly, 0, onPhotoEditListener);
    }

    /**
     * Set by both album overloads, so a later album call replaces the listener of an earlier one.
     */
    public static OnAlbumListener onAlbumListener;

    /**
     * 相册
     * mlTexts 汉化标记
     *
     * @param context 上下文
     */
    public static void album(Context context, String[] mlTexts, boolean cameraEnable, int max, OnAlbumListener onAlbum) {
        onAlbumListener = onAlbum;
        Intent intent = new Intent(context, AlbumIndexActivity.class);
        intent.putExtra("maxLimit", max);
        intent.putExtra("camera", cameraEnable);
        intent.putExtra("mlTexts", mlTexts);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above but puts no "mlTexts" extra, so the started screen receives none
     * under that key.
     */
    public static void album(Context context, boolean cameraEnable, int max, OnAlbumListener onAlbum) {
        onAlbumListener = onAlbum;
        Intent intent = new Intent(context, AlbumIndexActivity.class);
        intent.putExtra("maxLimit", max);
        intent.putExtra("camera", cameraEnable);
        context.startActivity(intent);
    }
}
