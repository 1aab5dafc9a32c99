/*
 * Callback for a consecutive-shot camera: onCamera receives the batch of captured images, and the
 * default onPhotoTaken rewrites each saved photo in place.
 */
package com.ixrenix.quarora.interfaces;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.quarora.bean.AIImageUri;

import java.io.File;
import java.util.List;

public interface OnAICameraConsecutiveListener {
    void onCamera(List<AIImageUri> list);

    /**
     * Rotates the bitmap by the degree PhotoUtils reports when that degree is nonzero. It then
     * recompresses the image at quality 90 over the same path; any exception returns false instead
     * of propagating.
     */
    default boolean onPhotoTaken(AIImageUri aiImageUri, WaterMarkBean waterMarkBean) {
        try {
            File file = new File(aiImageUri.localPath);
            Bitmap bitmap = PhotoUtils.decodeImageFile(file.getPath());
            int degree = PhotoUtils.readPictureDegree(file.getPath());
            if (degree != 0) {
                Matrix m = new Matrix();
                m.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
            }

            PhotoUtils.compressBitmapToFile(bitmap, file.getPath(),90);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
