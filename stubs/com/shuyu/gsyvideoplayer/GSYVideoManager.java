// Stand-in for GSYVideoPlayer's shared player manager (not served here): it remembers the player
// that is playing and releases it.
package com.shuyu.gsyvideoplayer;

public final class GSYVideoManager {
    static GSYVideoView current;

    private GSYVideoManager() {
    }

    public static void releaseAllVideos() {
        if (current != null) current.release();
        current = null;
    }
}
