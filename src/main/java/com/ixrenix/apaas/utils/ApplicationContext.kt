package com.ixrenix.apaas.utils

import android.content.Context

/**
 * Holds the application Context for code that has none at hand. The Application sets
 * [context] in onCreate before anything else runs.
 */
class ApplicationContext {
    companion object {
        lateinit var context: Context
            @JvmName("getContextValue") get

        @JvmStatic
        fun getContext(): Context = context
    }
}
