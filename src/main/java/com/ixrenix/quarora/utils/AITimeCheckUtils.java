package com.ixrenix.quarora.utils;

/** Lets a network-error toast show at most once every 3 seconds. */
public class AITimeCheckUtils {
    private static long lastToast;

    public static synchronized boolean isShowToast() {
        long now = System.currentTimeMillis();
        if (now - lastToast < 3000) {
            return false;
        }
        lastToast = now;
        return true;
    }
}
