/*
 * Holds the developer tracing switch as a boolean kept by SPUtils under "userinfo" /
 * "develop_setting", off by default. Every read goes back to storage rather than a cached value.
 */
package com.ixrenix.apaas.servicese

import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils

internal object Tracing {
    val isOn: Boolean
        @JvmName("isOnValue") get() = isOn()

    fun isOn(): Boolean = SPUtils.getBoolean(
            ApplicationContext.context,
            "userinfo",
            "develop_setting",
            false
        )

    fun setOn(isChecked: Boolean){
        SPUtils.putBoolean(
            ApplicationContext.context,
            "userinfo",
            "develop_setting",
            isChecked
        )

    }
}
