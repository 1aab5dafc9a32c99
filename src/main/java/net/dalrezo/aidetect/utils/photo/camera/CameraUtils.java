/*
 * Controls a Camera1 device from UI code: handleFocus turns a touch on the preview view into a
 * focus area and starts autofocus, openFlash switches the torch, and getRotation works out how far
 * the preview must turn for the screen's rotation. The methods share no state. handleFocus and
 * openFlash read the camera's Parameters, change them and write them back; a RuntimeException on
 * the way stops them where it happens.
 */
package net.dalrezo.aidetect.utils.photo.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.util.Collections;

/** Camera1 helpers: focus on a tapped point, the flash, the preview's display rotation. */
public class CameraUtils {

    public static void handleFocus(MotionEvent event, Camera camera, View view) {
        // A view that is not laid out yet has zero size, and the division below would be
        // meaningless, so the method returns early.
        if (camera == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                // Maps view pixels to the camera's -1000..1000 area space. On a 1080-wide view, a
                // tap at x 810 gives 0.75 * 2000 - 1000 = 500, and the rect then spans 400 to 600,
                // clamped to the edges.
                int x = (int) (event.getX() / view.getWidth() * 2000 - 1000);
                int y = (int) (event.getY() / view.getHeight() * 2000 - 1000);
                Rect rect = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000), Math.min(x + 100, 1000), Math.min(y + 100, 1000));
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
                camera.setParameters(parameters);
            }
            // Autofocus runs even when the camera takes no focus areas; the camera then uses its
            // own area.
            camera.autoFocus(null);
        } catch (RuntimeException ignored) {
            // focusing is best effort
        }
    }

    public static void openFlash(Camera camera, boolean on) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
            // a camera without a flash
        }
    }

    /** The degrees the preview of camera cameraId must turn to stand upright on this screen. */
    public static int getRotation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // A front camera is mirrored, so the sum is negated: orientation 270 with the display at
        // 90 gives (360 - 0) % 360 = 0. A back camera at 90 with the display at 270 gives (90 -
        // 270 + 360) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
