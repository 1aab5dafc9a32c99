/*
 * Probe typed flylogthrow whose only property is the exception's localized message, empty when the
 * exception has none.
 */
package com.ixrenix.apaas.flylog.probe

internal class FlyLogThrowProbe(val exception: Exception) : Probe() {
    override val type: String
        get() = "flylogthrow"

    override fun getProperties(): Map<String, Any> {
            val ret = mutableMapOf<String, Any>()
            ret["message"] = exception.localizedMessage ?: ""
            return ret
        }
}
