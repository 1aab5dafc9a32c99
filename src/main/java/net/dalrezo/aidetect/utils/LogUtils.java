package net.dalrezo.aidetect.utils;

import android.util.Log;

/** The AI SDK's log lines, under one tag. */
public class LogUtils {
    private static final String TAG = "XwAiSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
