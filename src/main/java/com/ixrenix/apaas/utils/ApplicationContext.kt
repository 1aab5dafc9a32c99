package com.ixrenix.apaas.utils

import android.content.Context

/**
 * The application's Context, set by QuaroraApplication.onCreate before anything else runs.
 */
class ApplicationContext {
    companion object {
        @JvmStatic
        lateinit var context: Context

        @JvmStatic
        @JvmName("requireContext")
        fun getContext(): Context = context
    }
}
