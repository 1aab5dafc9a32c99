// Stand-in for GSYVideoPlayer's OrientationUtils (not served here): a click on full screen turns the
// activity between portrait and landscape.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.GSYVideoView;

public class OrientationUtils {
    private Activity activity;
    private boolean landscape;

    public OrientationUtils(Activity activity, GSYVideoView player) {
        this.activity = activity;
    }

    public void resolveByClick() {
        if (activity == null) return;
        landscape = !landscape;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void releaseListener() {
        activity = null;
    }
}
