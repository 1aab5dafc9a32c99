/*
 * Marks the start of a page under type pagebegin. The trace id also fills the group id, so the
 * reported groupid always equals traceid.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace

class PageBeginProbe(
    traceId: String, pageCode: String, pageName: String
) : PageProbe(traceId = traceId, traceId, pageCode, pageName) {
    override fun getProperties(): Map<String, Any> {

        return super.getProperties().toMutableMap().also {
            it["pagecode"] = pageCode
            it["pagename"] = pageName
        }
    }

    override val type: String
        get() = "pagebegin"
}
