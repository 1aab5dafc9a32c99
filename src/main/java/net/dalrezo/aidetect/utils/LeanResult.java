package net.dalrezo.aidetect.utils;

/** The line and blur check of a frame: sate is true when the shelf lines lean, blurScore 0 (blurred) to 1 (sharp). */
public class LeanResult {
    private final boolean sate;
    private final float blurScore;

    public LeanResult(boolean sate, float blurScore) {
        this.sate = sate;
        this.blurScore = blurScore;
    }

    public boolean isSate() {
        return sate;
    }

    public float getBlurScore() {
        return blurScore;
    }
}
