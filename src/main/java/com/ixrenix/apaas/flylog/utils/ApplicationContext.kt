package com.ixrenix.apaas.flylog.utils

import android.content.Context

/** FlyLog's own hold on the application Context, set by FlyLog.init. */
internal object ApplicationContext {
    lateinit var context: Context
}
