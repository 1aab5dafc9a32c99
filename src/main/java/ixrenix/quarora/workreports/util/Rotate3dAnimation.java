/*
 * Rotates a view about its vertical axis frame by frame, with a Camera adding depth along Z.
 * initialize records the view size and creates the Camera, which applyTransformation then uses on
 * each frame to write the rotation into the frame's matrix.
 */
package ixrenix.quarora.workreports.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {

    private float mFromDegrees;

    private float mToDegrees;

    private float mCenterX;

    private float mCenterY;

    private float mDepthZ;

    private boolean mReverse;

    private Camera mCamera;

    private int mWidth;

    private int mHeight;

    /**
     * Sentinel for a center coordinate, meaning the view's own midpoint is used instead.
     */
    private static final float INVALID = -9999f;

    public Rotate3dAnimation(float fromDegrees, float toDegrees) {
        this(fromDegrees, toDegrees, INVALID, INVALID, 0f, false);
    }

    public Rotate3dAnimation(float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.mWidth = width;
        this.mHeight = height;
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float fromDegrees = mFromDegrees;
        // Linear interpolation of the angle: from 0 to 90 at interpolatedTime 0.5 gives 45.
        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);
        float centerX;
        float centerY;
        if (mCenterX != INVALID) {
            centerX = mCenterX;
        } else {
            // Integer division: a width of 101 gives a center of 50.
            centerX = mWidth / 2;
        }

        if (mCenterX != INVALID) {
            centerY = mCenterY;
        } else {
            centerY = mHeight / 2;
        }

        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // Reverse moves the camera from no depth out to mDepthZ over the run; otherwise depth
        // shrinks from mDepthZ to zero.
        if (mReverse) {
            camera.translate(0, 0, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0, 0, mDepthZ * (1f - interpolatedTime));
        }

        camera.rotateY(degrees);

        camera.getMatrix(matrix);
        // Restoring means each frame starts from an untransformed camera instead of stacking
        // rotations.
        camera.restore();

        // Moving the pivot to the origin before the camera matrix and back after makes the
        // rotation turn about the chosen center, not the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

}
