package com.ixrenix.apaas.engine.form

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

/**
 * Sends the message as a custom "watermark" probe under the key "message".
 */
fun addLog(message: String) {
    FlyEye.sendProbe { CustomProbe("watermark", mapOf("message" to message)) }
}
