package com.ixrenix.quarora.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers of the main screens.
 */
public class BitmapUtil {

    /** The bitmap scaled to a square of the given size in dp (for avatars). */
    public static Bitmap fitBitmap(Context context, Bitmap bitmap, int sizeDp) {
        int size = Math.max(1, (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f));
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
