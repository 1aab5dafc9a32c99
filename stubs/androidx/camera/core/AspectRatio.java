// Stand-in for CameraX (androidx.camera; the served 1.5.3 needs a camera and its camera2 back end,
// and has no VideoCapture): a virtual camera with the members the app calls; aspect ratios.
package androidx.camera.core;

public final class AspectRatio {
    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
