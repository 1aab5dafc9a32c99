/*
 * A SurfaceView whose holder reports surface creation, change and destruction to the
 * CameraPreviewCallback passed to setCallback, so that callback must be a SurfaceHolder.Callback.
 */
package net.dalrezo.aidetect.utils.photo.camera.customcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import net.dalrezo.aidetect.interfaces.CameraPreviewCallback;

/** The surface the camera preview is drawn on. */
public class CameraPreview extends SurfaceView {
    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(CameraPreviewCallback callback) {
        getHolder().addCallback(callback);
    }
}
