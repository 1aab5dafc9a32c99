// Stand-in for CameraX (androidx.camera; the served 1.5.3 needs a camera and its camera2 back end,
// and has no VideoCapture): a virtual camera with the members the app calls; frame analysis (no frames come without a lens).
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }
}
