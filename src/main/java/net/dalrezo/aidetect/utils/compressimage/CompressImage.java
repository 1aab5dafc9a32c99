/*
 * Writes a bitmap to a JPEG file, scaled to the exact width and height in the SizeRatio when its
 * size differs, and returns whether the write succeeded.
 */
package net.dalrezo.aidetect.utils.compressimage;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a bitmap as a JPEG at the size and quality asked. */
public class CompressImage {
    public static boolean bitmapToFile(Bitmap bitmap, String path, CompressOption.SizeRatio ratio) {
        if (bitmap == null) {
            return false;
        }
        // The bitmap is scaled to the exact size without keeping its proportions: a 4000x3000
        // bitmap with a 1000x1000 ratio becomes a square.
        Bitmap out = bitmap.getWidth() == ratio.width && bitmap.getHeight() == ratio.height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, ratio.width, ratio.height, true);
        try (FileOutputStream stream = new FileOutputStream(path)) {
            return out.compress(Bitmap.CompressFormat.JPEG, ratio.quality, stream);
        } catch (IOException e) {
            // A file that cannot be opened or written returns false instead of throwing.
            return false;
        }
    }
}
