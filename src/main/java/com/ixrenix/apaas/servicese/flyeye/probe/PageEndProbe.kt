package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

/** Closes the page group that a PageBeginProbe with the same groupId opened. */
class PageEndProbe(val groupId: String) : Probe() {
    override val type: String
        get() = "pageend"

    override fun getProperties(): Map<String, Any> = mutableMapOf("groupid" to groupId)
}
