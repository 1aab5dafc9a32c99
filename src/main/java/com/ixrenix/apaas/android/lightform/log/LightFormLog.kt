/*
 * Reports a text message to FlyEye as a custom probe tagged "lightform", carrying the text under
 * the "message" key.
 */
package com.ixrenix.apaas.android.lightform.log

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

internal fun addLog(message: String) {
    val params = mapOf("message" to message)
    FlyEye.sendProbe {
        CustomProbe(
            customTag = "lightform",
            params = params
        )
    }
}
