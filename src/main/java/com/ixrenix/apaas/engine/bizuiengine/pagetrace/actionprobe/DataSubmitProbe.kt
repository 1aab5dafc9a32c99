/*
 * Reports a data submission on a page under type datasubmit. It carries the optional parameters
 * and result when they are set.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe

/**
 * 数据提交行为
 */
class DataSubmitProbe(
    traceID: String, groupID: String, pageCode: String, pageName: String
) : PageProbe(traceID, groupID, pageCode, pageName) {

    /**
     * Takes its ids from a span and uses spanId as the group id. An absent or non-String page
     * attribute falls back to an empty string.
     */
    constructor(spanProbe: SpanProbe) : this(
        spanProbe.traceId,
        spanProbe.spanId,
        (spanProbe.getAttribute("pagecode") as? String ?: ""),
        (spanProbe.getAttribute("pagename") as? String ?: "")
    )

    var params: Any? = null
    var result: Any? = null

    /**
     * A null params or result is left out, so the map never holds a null value.
     */
    override fun getProperties(): Map<String, Any> {
        return super.getProperties().toMutableMap().also {
            params?.let { v->
                it["params"] = v
            }
            result?.let { v->
                it["result"] = v
            }
        }
    }

    override val type: String
        get() = "datasubmit"
}
