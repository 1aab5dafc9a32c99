// Stand-in for CameraX (androidx.camera; the served 1.5.3 needs a camera and its camera2 back end,
// and has no VideoCapture): a virtual camera with the members the app calls; a camera bound to a lifecycle.
package androidx.camera.core;

public interface Camera {
}
