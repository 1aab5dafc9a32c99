/*
 * Scans the supported preview sizes once. It keeps the largest size overall and the largest size
 * whose long-to-short ratio equals the one asked for, and falls back to the largest when none
 * matches; an empty list gives null.
 */
package net.dalrezo.aidetect.utils.photo.camera.customcamera;

import android.hardware.Camera;

/** Picks the largest preview size of the camera with the wanted aspect (long side : short side). */
public class FitSizeManager {
    public static Camera.Size getPreviewSize(Camera.Parameters parameters, int longSide, int shortSide) {
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            int l = Math.max(size.width, size.height);
            int s = Math.min(size.width, size.height);
            // Cross-multiplying avoids float ratios: 1920x1080 against 16:9 gives 1920*9 = 17280 =
            // 1080*16.
            if (l * shortSide == s * longSide && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }
}
