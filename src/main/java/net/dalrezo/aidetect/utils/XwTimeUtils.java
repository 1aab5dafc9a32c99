package net.dalrezo.aidetect.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time formatting and guards against repeated taps. */
public class XwTimeUtils {
    private static long lastTakePhoto = Long.MIN_VALUE / 2;
    private static long lastToast = Long.MIN_VALUE / 2;

    /** A millisecond time stamp as text, formatted with the given pattern. */
    public static String paseStamp2Date(String stamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(stamp)));
    }

    /** True when a shot may be taken: the last one was at least 1 s ago. */
    public static boolean isFastTakePhotoClick() {
        long now = SystemClock.uptimeMillis();
        boolean free = now - lastTakePhoto >= 1000;
        if (free) {
            lastTakePhoto = now;
        }
        return free;
    }

    /** True when a toast may be shown: the last one was at least 2 s ago. */
    public static boolean isFastToastClick() {
        long now = SystemClock.uptimeMillis();
        boolean free = now - lastToast >= 2000;
        if (free) {
            lastToast = now;
        }
        return free;
    }
}
