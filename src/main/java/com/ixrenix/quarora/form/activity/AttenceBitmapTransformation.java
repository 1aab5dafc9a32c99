/*
 * Glide bitmap transformation that, when the requested output is wider than it is tall, crops a
 * fixed 20dp strip off the bottom of the decoded image and otherwise returns the input bitmap as
 * is; the attendance screen applies it to its photo previews.
 */
package com.ixrenix.quarora.form.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

public class AttenceBitmapTransformation extends BitmapTransformation {

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap canvasBitmap;
        // landscape output: cut 20dp off the bottom
        if (outWidth > outHeight) {
            // The crop starts at the top-left, so it keeps the full width of the decoded bitmap and
            // drops the bottom 20dp of rows.
            canvasBitmap = Bitmap.createBitmap(toTransform,0,0, toTransform.getWidth(),
                    Math.max(1, toTransform.getHeight()-dp2px(20)));
        }else{
            canvasBitmap = toTransform;
        }
        return canvasBitmap;
    }

    private void setCanvasBitmapDensity(Bitmap source, Bitmap canvasBitmap) {
        canvasBitmap.setDensity(source.getDensity());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // A fresh random UUID is appended to a fixed prefix on every call, so the bytes fed to the
        // digest differ each time this key is computed.
        String pkg = "com.ixrenix.apaas.android"+ UUID.randomUUID().toString();
        try {
            pkg.getBytes("UTF-8");
            messageDigest.update(pkg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private int dp2px(float dp){
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Converts dp to pixels with round-half-up: at density 2.625, 20dp gives 20*2.625+0.5 = 53
        // px.
        return (int) (dp*density+0.5f);
    }
}
