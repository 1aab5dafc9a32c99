/*
 * Probe carrying a log tag and message; its type is "log" plus "." and the priority's raw letter
 * when a priority is given, so priority w gives "log.w".
 */
package com.ixrenix.apaas.flylog.probe

internal class LogProbe(val priority: Priority? = null, val tag: String, val message: String): Probe() {
    override val type: String
        get() {
            return "log" + (if (priority == null) "" else "." + priority.raw)
        }

    override fun getProperties(): Map<String, Any> {
            val ret = mutableMapOf<String, Any>()
            ret["tag"] = tag
            ret["message"] = message

            return ret
        }
}
