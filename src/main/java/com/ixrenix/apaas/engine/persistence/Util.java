/*
 * Reads, writes, removes and clears string values by key in the engine's own shared-preferences
 * file.
 */
package com.ixrenix.apaas.engine.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrenix.apaas.utils.SPHelper;

public class Util {
    private static final String ENGINE_SHARED_PREFERENCES_NAME = "aPaasEnginePersistence";

    /**
     * Reads through Context directly in private mode and returns an empty string for a missing
     * key; the other overload goes through SPHelper with a default chosen by the caller.
     */
    public static String getValueByKeyFromSharePreference(Context context, String key) {
        SharedPreferences engineSharedPreferences = context.getSharedPreferences(ENGINE_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return engineSharedPreferences.getString(key, "");
    }

    public static String getValueByKeyFromSharePreference(String key, String defaultValue) {
        return SPHelper.getString(ENGINE_SHARED_PREFERENCES_NAME, key, defaultValue);
    }

    public static void saveToSharePreference(String key, String content) {
        SPHelper.putString(ENGINE_SHARED_PREFERENCES_NAME, key, content);
    }

    public static void removeSharePreference(String key) {
        SPHelper.remove(ENGINE_SHARED_PREFERENCES_NAME, key);
    }

    public static void clearEngineSharedPreferences() {
        SPHelper.clear(ENGINE_SHARED_PREFERENCES_NAME);
    }

    public static boolean isDebugApk() {
        // Always reports a non-debug build.
        return false;
    }
}
