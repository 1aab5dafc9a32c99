package com.ixrenix.apaas.servicese.truetime

import com.ixrenix.apaas.flylog.probe.Probe

/** What the server-time sync did, with the clock values it saw. */
class TrueTimeProbe(val message: String, val params: Map<String, String>) : Probe() {
    override val type: String
        get() = "truetime"

    override fun getProperties(): Map<String, Any> =
        mutableMapOf<String, Any>("message" to message).apply { putAll(params) }
}
