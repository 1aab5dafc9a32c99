package com.ixrenix.apaas.flylog.probe

internal class FlyLogThrowProbe(val exception: Exception) : Probe() {
    override val type: String
        get() = "flylogthrow"

    override val properties: Map<String, Any>
        get() {
            val ret = mutableMapOf<String, Any>()
            // A null localized message becomes an empty string, so the key is always present.
            ret["message"] = exception.localizedMessage ?: ""
            return ret
        }
}
