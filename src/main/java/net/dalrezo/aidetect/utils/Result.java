package net.dalrezo.aidetect.utils;

/** The stitcher's view of a preview frame: whether it can join the series, and the overlap's outline. */
public class Result {
    private final int state;
    private final float[] polypoint;

    public Result(int state, float[] polypoint) {
        this.state = state;
        this.polypoint = polypoint;
    }

    public int getState() {
        return state;
    }

    /** Outline points as x0, y0, x1, y1, ... in frame pixels. */
    public float[] getPolypoint() {
        return polypoint;
    }
}
