/*
 * Reports navigation from one page to another under type link. It names the target page and the
 * parameters passed to it.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe

class LinkProbe(
    traceID: String, groupID: String, pageCode: String, pageName: String
) : PageProbe(traceID, groupID, pageCode, pageName) {

    /**
     * Copies the ids from a span and uses the span id as the group id. A missing or non-String
     * page attribute becomes an empty string.
     */
    constructor(spanProbe: SpanProbe) : this(
        spanProbe.traceId,
        spanProbe.spanId,
        (spanProbe.getAttribute("pagecode") as? String ?: ""),
        (spanProbe.getAttribute("pagename") as? String ?: "")
    )

    var toPageCode = ""
    var toPageName = ""

    var params: Any? = null

    override fun getProperties(): Map<String, Any> {
        return super.getProperties().toMutableMap().also {
            it["topagecode"] = toPageCode
            it["topagename"] = toPageName
            // The params key is always sent, and a null value becomes an empty map. toPageCode and
            // toPageName default to empty strings.
            it["params"] = params ?: emptyMap<String, Any>()
        }
    }

    override val type: String
        get() = "link"
}
