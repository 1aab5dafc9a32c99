/*
 * Thin static wrappers over Android SharedPreferences, each addressing a preference file by name
 * opened in MODE_PRIVATE. Every write builds an editor, applies one change and calls commit(), so
 * it writes synchronously and returns whether the write succeeded. Each operation has a Context
 * overload and one without Context that uses ApplicationContext.Companion.getContext(), which must
 * be available before use. Default fixes the file name to "default" for callers that need only one
 * store.
 */
package com.ixrenix.apaas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPHelper {
    /**
     * Returns false if the commit fails; there is no retry.
     */
    public static boolean putString(Context context, String name, String key, String value) {
        return edit(context, name).putString(key, value).commit();
    }

    /**
     * Returns defValue when the key is absent. SharedPreferences throws ClassCastException if the
     * key holds a value of another type, and the same holds for the other typed getters.
     */
    public static String getString(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static boolean putInt(Context context, String name, String key, int value) {
        return edit(context, name).putInt(key, value).commit();
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static boolean putBoolean(Context context, String name, String key, boolean value) {
        return edit(context, name).putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static boolean putFloat(Context context, String name, String key, float value) {
        return edit(context, name).putFloat(key, value).commit();
    }

    public static float getFloat(Context context, String name, String key, float defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    public static boolean putLong(Context context, String name, String key, long value) {
        return edit(context, name).putLong(key, value).commit();
    }
    public static long getLong(Context context, String name, String key, long defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    /**
     * The Context-free overloads delegate to the Context versions with the shared application
     * context, so both forms behave identically.
     */
    public static boolean putString(String name, String key, String value) {
        return putString(ApplicationContext.Companion.getContext(), name, key, value);
    }

    public static String getString(String name, String key, String defValue) {
        return getString(ApplicationContext.Companion.getContext(), name, key, defValue);
    }

    public static boolean putInt(String name, String key, int value) {
        return putInt(ApplicationContext.Companion.getContext(), name, key, value);
    }

    public static int getInt(String name, String key, int defValue) {
        return getInt(ApplicationContext.Companion.getContext(), name, key, defValue);
    }

    public static boolean putBoolean(String name, String key, boolean value) {
        return putBoolean(ApplicationContext.Companion.getContext(), name, key, value);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return getBoolean(ApplicationContext.Companion.getContext(), name, key, defValue);
    }

    public static boolean putFloat(String name, String key, float value) {
        return putFloat(ApplicationContext.Companion.getContext(), name, key, value);
    }

    public static float getFloat(String name, String key, float defValue) {
        return getFloat(ApplicationContext.Companion.getContext(), name, key, defValue);
    }

    public static boolean putLong(String name, String key, long value) {
        return putLong(ApplicationContext.Companion.getContext(), name, key, value);
    }

    public static long getLong(String name, String key, long defValue) {
        return getLong(ApplicationContext.Companion.getContext(), name, key, defValue);
    }

    /**
     * Removing an absent key still commits and returns the result of the commit.
     */
    public static boolean remove(Context context, String name, String key) {
        return edit(context, name).remove(key).commit();
    }

    public static boolean remove(String name, String key) {
        return remove(ApplicationContext.Companion.getContext(), name, key);
    }

    /**
     * Wipes every key in the named file, not only the keys written through this class.
     */
    public static boolean clear(Context context, String name) {
        return edit(context, name).clear().commit();
    }

    public static boolean clear(String name) {
        return clear(ApplicationContext.Companion.getContext(), name);
    }

    public static boolean contains(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * Returns all entries of the named file, and each value keeps the type it was stored with.
     */
    public static Map<String, ?> getAll(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    public static Map<String, ?> getAll(String name) {
        return getAll(ApplicationContext.Companion.getContext(), name);
    }

    /**
     * Returns an uncommitted editor whose changes take effect only when the caller commits or
     * applies it, so several writes can share one commit.
     */
    public static SharedPreferences.Editor edit(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences.Editor edit(String name) {
        return edit(ApplicationContext.Companion.getContext(), name);
    }


    /**
     * The same typed accessors, bound to the "default" file; its keys do not collide with keys of
     * the same name in other files.
     */
    public static class Default {
        /**
         * Not final, but nothing in the class reassigns it.
         */
        private static String name = "default";

        public static boolean putString(String key, String value) {
            return SPHelper.putString(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static String getString(String key, String defValue) {
            return SPHelper.getString(ApplicationContext.Companion.getContext(), name, key, defValue);
        }

        public static boolean putInt(String key, int value) {
            return SPHelper.putInt(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static int getInt(String key, int defValue) {
            return SPHelper.getInt(ApplicationContext.Companion.getContext(), name, key, defValue);
        }

        public static boolean putBoolean(String key, boolean value) {
            return SPHelper.putBoolean(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static boolean getBoolean(String key, boolean defValue) {
            return SPHelper.getBoolean(ApplicationContext.Companion.getContext(), name, key, defValue);
        }

        public static boolean putFloat(String key, float value) {
            return SPHelper.putFloat(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static float getFloat(String key, float defValue) {
            return SPHelper.getFloat(ApplicationContext.Companion.getContext(), name, key, defValue);
        }

        public static boolean putLong(String key, long value) {
            return SPHelper.putLong(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static long getLong(String key, long defValue) {
            return SPHelper.getLong(ApplicationContext.Companion.getContext(), name, key, defValue);
        }
    }
}
