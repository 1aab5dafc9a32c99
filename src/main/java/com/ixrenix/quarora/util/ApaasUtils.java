package com.ixrenix.quarora.util;

import com.ixrenix.apaas.utils.ApplicationContext;

/**
 * App-wide helpers of the quarora screens.
 */
public class ApaasUtils {

    /** A string resource of the app. */
    public static String getResourcesString(int resId) {
        return ApplicationContext.Companion.getContext().getString(resId);
    }
}
