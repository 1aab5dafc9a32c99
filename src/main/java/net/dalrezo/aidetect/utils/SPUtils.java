/*
 * Reads and writes boolean settings in one private SharedPreferences file. Each getInstance call
 * makes a new wrapper around the same file, so all instances see the same values.
 */
package net.dalrezo.aidetect.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The AI SDK's own settings (camera flash, shake and blur checks). */
public class SPUtils {
    private final SharedPreferences preferences;

    private SPUtils(Context context) {
        preferences = context.getSharedPreferences("xwaisdk", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void put(String key, boolean value) {
        // apply() writes to disk in the background, but the new value can be read through any
        // instance at once.
        preferences.edit().putBoolean(key, value).apply();
    }
}
