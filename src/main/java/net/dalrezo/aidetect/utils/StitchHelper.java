package net.dalrezo.aidetect.utils;

import org.opencv.core.Mat;

/**
 * Stand-in for the AI SDK's native stitcher (libaixuanwu, not part of this app): it would match
 * each new splice photo against the last one, outline their overlap in the preview and check
 * frames for leaning lines and blur. Here every photo joins the series, every frame can be
 * spliced with no outline, and frames count as upright and sharp, so the camera flow runs.
 */
public class StitchHelper {
    private static final StitchHelper INSTANT = new StitchHelper();
    private int photos;

    public static StitchHelper getInstant() {
        return INSTANT;
    }

    /** Takes mat as the next photo of the series (the first when first is true). */
    public boolean init(Mat mat, boolean first, double edgeRate, double sizeRate, double areaRate) {
        photos = first ? 1 : photos + 1;
        return mat != null && !mat.empty();
    }

    /** Whether the frame can be spliced onto the last photo (state is the type asked for). */
    public Result onPredict(Mat mat, int type) {
        return photos == 0 ? null : new Result(type, null);
    }

    /** Line and blur check of a gray frame. */
    public Object lineDetDetect(Mat gray, int detectType, int sensitivity) {
        return new LeanResult(false, 1f);
    }

    public void release() {
        photos = 0;
    }
}
