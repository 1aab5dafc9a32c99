// Stand-in for the JPush client SDK (cn.jpush.android.api, not served here; the real one is a push
// service with a native library and vendor servers). No push service runs, so no device is registered.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private JPushInterface() {
    }

    /** Starts the push client for the app: there is no push service here, so nothing starts. */
    public static void init(Context context) {
    }

    /** The id the push service gave this device: none, as there is no push service here. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
