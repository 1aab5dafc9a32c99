package com.ixrenix.apaas.app.jpush

import android.app.Application
import cn.jpush.android.api.JPushInterface

/**
 * The app's push set-up, called once from init(). The push client (JPushInterface) keeps the
 * application so that LoginOperation can later read this device's registration id from it.
 */
object JPush {
    fun init(application: Application) {
        JPushInterface.init(application)
    }
}
