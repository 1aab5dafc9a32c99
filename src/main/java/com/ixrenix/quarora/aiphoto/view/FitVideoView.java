/*
 * Measures a VideoView so it keeps a fixed 540:960 shape, shrinking one side to fit the space the
 * parent offers. It ignores the size of whatever video is loaded. Setting applyFix to false falls
 * back to the normal VideoView measuring.
 */
package com.ixrenix.quarora.aiphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FitVideoView extends VideoView {

    /**
     * 要显示视频的原始宽度
     */
    private final int mVideoWidth = 540;
    /**
     * 要显示视频的原始高度
     */
    private final int mVideoHeight = 960;
    /**
     * 为true时按视频的固定宽高比测量视图尺寸，否则使用VideoView默认的测量方式。
     */
    private boolean applyFix = true;

    public FitVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FitVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (applyFix) {
            applyFix(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * getDefaultSize returns the fixed size under an UNSPECIFIED spec, and the spec's size under
     * AT_MOST or EXACTLY.
     */
    private void applyFix(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Comparing the cross products compares the two aspect ratios without floating point.
        // Whichever side is too long is cut back, and integer division truncates. For example, a
        // 1080x1080 offer gives 540*1080 < 1080*960, so the width becomes 1080*540/960 = 607 and
        // the view measures 607x1080.
        if (mVideoWidth * height > width * mVideoHeight) {
            height = width * mVideoHeight / mVideoWidth;
        } else if (mVideoWidth * height < width * mVideoHeight) {
            width = height * mVideoWidth / mVideoHeight;
        }
        setMeasuredDimension(width, height);
    }

}
