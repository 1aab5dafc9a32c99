/*
 * Sends the message to FlyEye as a custom probe tagged UltraWebView, with the text under the key
 * "message".
 */
package com.ixrenix.apaas.widget.log

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

fun addLog(message: String) {
    val ext = mapOf("message" to message)
    FlyEye.sendProbe { CustomProbe("UltraWebView", ext) }
}
