// Stand-in for SoLoader (com.facebook.soloader): it loads Android native libraries, which a JVM
// cannot use; the Yoga stand-in needs none, so this loads nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
