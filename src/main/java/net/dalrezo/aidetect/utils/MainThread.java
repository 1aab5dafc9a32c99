package net.dalrezo.aidetect.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs a callback on the main thread: at once when already there, else posted to it. */
public class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public interface MainThreadCallback {
        void handler();
    }

    public static void postIfNeed(final MainThreadCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.handler();
        } else {
            HANDLER.post(callback::handler);
        }
    }
}
