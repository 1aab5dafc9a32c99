// Stand-in for CameraX (androidx.camera; the served 1.5.3 needs a camera and its camera2 back end,
// and has no VideoCapture): a virtual camera with the members the app calls; a failed capture.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
