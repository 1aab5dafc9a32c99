// Stand-in for Tencent X5/TBS (com.tencent.smtt; the served SDK downloads its browser core from
// Tencent's servers): there is no X5 core here, so pages are shown by the system WebView, as X5
// itself does without its core; the SDK set-up: the X5 core is never there, so X5 counts as disabled.
package com.tencent.smtt.sdk;

import android.content.Context;

import com.tencent.smtt.utils.TbsLogClient;

import java.util.HashMap;
import java.util.Map;

public final class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private static final Map<String, Object> settings = new HashMap<>();
    private static TbsListener listener;
    private static TbsLogClient logClient;
    private static boolean downloadWithoutWifi;

    private QbSdk() {
    }

    public static void initTbsSettings(Map<String, Object> map) {
        if (map != null) settings.putAll(map);
    }

    public static void setTbsLogClient(TbsLogClient client) {
        logClient = client;
    }

    public static void setDownloadWithoutWifi(boolean value) {
        downloadWithoutWifi = value;
    }

    public static void setTbsListener(TbsListener tbsListener) {
        listener = tbsListener;
    }

    /** Reports at once: the core is ready in the sense that the system WebView will be used. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static void preInit(Context context, PreInitCallback callback) {
        initX5Environment(context, callback);
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static boolean isX5DisabledSync(Context context) {
        return true;
    }

    public static boolean canLoadX5(Context context) {
        return false;
    }
}
