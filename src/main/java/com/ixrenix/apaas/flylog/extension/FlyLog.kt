/*
 * Adds d, e and i level helpers to FlyLog. Each helper hands sendProbeAsync a lambda that builds a
 * LogProbe with its priority, tag and message. It then echoes the message to Logcat only when
 * consolePrintLog is set.
 */
package com.ixrenix.apaas.flylog.extension

import android.util.Log
import com.ixrenix.apaas.flylog.FlyLog
import com.ixrenix.apaas.flylog.probe.LogProbe
import com.ixrenix.apaas.flylog.probe.Priority

fun FlyLog.d(tag: String, message: String) {
    sendProbeAsync { LogProbe(Priority.d, tag, message) }
    if (!consolePrintLog) return
    Log.d(tag, message)
}

fun FlyLog.e(tag: String, message: String) {
    sendProbeAsync { LogProbe(Priority.e, tag, message) }
    if (!consolePrintLog) return
    Log.e(tag, message)
}

fun FlyLog.i(tag: String, message: String) {
    sendProbeAsync { LogProbe(Priority.i, tag, message) }
    if (!consolePrintLog) return
    Log.i(tag, message)
}
