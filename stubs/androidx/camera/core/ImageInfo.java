// Stand-in for CameraX (androidx.camera; the served 1.5.3 needs a camera and its camera2 back end,
// and has no VideoCapture): a virtual camera with the members the app calls; what is known of a frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
