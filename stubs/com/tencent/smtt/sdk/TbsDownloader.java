// Stand-in for Tencent X5/TBS (com.tencent.smtt; the served SDK downloads its browser core from
// Tencent's servers): there is no X5 core here, so pages are shown by the system WebView, as X5
// itself does without its core; the core download, which never runs (no server is asked).
package com.tencent.smtt.sdk;

import android.content.Context;

public final class TbsDownloader {
    private TbsDownloader() {
    }

    public static boolean isDownloading() {
        return false;
    }

    public static void startDownload(Context context) {
    }
}
