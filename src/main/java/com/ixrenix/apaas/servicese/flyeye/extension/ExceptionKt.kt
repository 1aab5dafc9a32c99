/*
 * Always prints the exception's stack trace. Only when FlyEye is enabled does it also send a
 * ThrowProbe with the optional context map, through sendProbe rather than sendProbeAsync.
 */
@file:JvmName("ExceptionKt")

package com.ixrenix.apaas.servicese.flyeye.extension

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.ThrowProbe

fun Exception.printStackTraceAndLog(contextInfo: Map<String, Any?>? = null) {
    printStackTrace()
    if (!FlyEye.isEnable) return
    FlyEye.sendProbe { ThrowProbe(this, contextInfo) }
}

fun Exception.printStackTraceAndLog() = printStackTraceAndLog(null)
