package com.ixrenix.apaas.flylog.probe

import com.ixrenix.apaas.flylog.utils.SPHelper

/** Sent once by FlyLog.init; tells whether this is the first start after installing. */
internal class InitProbe : Probe() {
    private val firstInstall = SPHelper.getString("flylog", "firstInstall", "").isEmpty().also {
        if (it) SPHelper.putString("flylog", "firstInstall", time.toString())
    }

    override val type: String
        get() = "init"

    override fun getProperties(): Map<String, Any> = mapOf("firstinstall" to firstInstall)
}
