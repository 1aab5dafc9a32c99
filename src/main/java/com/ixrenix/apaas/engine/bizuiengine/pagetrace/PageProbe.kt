/*
 * Base for page trace probes. It holds the trace, group and page identifiers and puts them into a
 * property map, which subclasses copy and then extend with their own keys.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace

import com.ixrenix.apaas.flylog.probe.Probe

abstract class PageProbe(
    val traceId: String,
    val groupId: String,
    val pageCode: String,
    val pageName: String,
) : Probe() {

    override fun getProperties(): Map<String, Any> {
        return mutableMapOf<String, Any>().also {
            it["traceid"] = traceId;
            it["pagecode"] = pageCode
            it["pagename"] = pageName

            it["groupid"] = groupId
        }
    }
}
