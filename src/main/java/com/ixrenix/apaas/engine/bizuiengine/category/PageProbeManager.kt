/*
 * Manages the monitoring probes for one page, and does nothing while FlyEye is disabled. The first
 * non-null assignment to traceParam sends a PageBeginProbe and creates the page-level SpanProbe,
 * tagged with the page's type, description, code and name. Event probes and makeSpanProbe both
 * derive child spans from that page span via nextSpan. So traceParam must be set before either of
 * them returns non-null. Action probes instead combine the stored trace id with a parent id given
 * by the caller. sendPageEndProbe closes the page span.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageBeginProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.sendProbe
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam

/**
 * @description:用于管理acme的页面监测Probe
 *
 * 1.页面开始
 * 2.页面结束
 * 3.节点开始
 * 4.节点结束
 */
class PageProbeManager(val pageBean: PageBean) {

    /**
     * This is re-read from FlyEye on every access, so a change to FlyEye.isEnable affects the next
     * call.
     */
    companion object {
        val isEnable: Boolean
            get() = FlyEye.isEnable
    }

    private var _pageBeginProbe: PageBeginProbe? = null
    private var _spanProbe: SpanProbe? = null
    private var _traceParam: TraceParam? = null
    var traceParam: TraceParam?
        get() = _traceParam
        set(value) {
            // While disabled the value is not stored, so the getter keeps returning whatever was
            // stored before.
            if (!isEnable) return
            _traceParam = value
            // A null value clears the stored param but leaves any probes already created in place.
            value ?: return
            val traceId = value.traceId
            val spanId = value.parentSpanId
            // The begin probe is sent only once; later assignments update _traceParam but never
            // rebuild either probe.
            if (_pageBeginProbe == null) {
                _pageBeginProbe = PageBeginProbe(traceId, pageBean.code, pageBean.title).also {
                    it.sendProbe()
                }
            }
            if (_spanProbe == null) {
                // The page span's parent is the incoming parentSpanId, wrapped in a fresh
                // TraceParam with the same trace id.
                _spanProbe = SpanProbe(pageBean.title, TraceParam(traceId, spanId)).also {
                    it.setAttribute("type", "page")
                    it.setAttribute("pagetype", pageBean.type)
                    it.setAttribute("pagedescr", pageBean.pageDescr)
                    it.setAttribute("pagecode", pageBean.code)
                    it.setAttribute("pagename", pageBean.title)
                }
            }
        }

    /**
     * This reflects the most recently stored param and supplies the trace id for action probes.
     */
    private val traceId: String
        get() {
            return _traceParam?.traceId ?: ""
        }

    val spanProbe: SpanProbe?
        get() {
            return _spanProbe
        }


    fun sendPageEndProbe() {
        // This is a no-op when no page span was ever created.
        spanProbe?.end()
    }

    /**
     * 事件探针
     */
    fun makeEventSpanProbe(eventCode: String, eventName: String): SpanProbe? {
        if (!isEnable) return null
        // Without the page span there is no parent to branch from, so this returns null.
        val pSpanProbe = spanProbe ?: return null
        // An empty name gives the span name "event", but the eventname attribute still records the
        // original value.
        val name = eventName.ifEmpty { "event" }
        return SpanProbe(name, pSpanProbe.nextSpan()).
        setAttribute("type", "event").
        setAttribute("pagecode", pageBean.code).
        setAttribute("pagename", pageBean.title).
        setAttribute("eventcode", eventCode).
        setAttribute("eventname", eventName)
    }

    /**
     * Action执行探针
     */
    fun makeActionSpanProbe(
        parentId: String,
        eventCode: String,
        actionCode: String,
        actionName: String,
        actionType: String,
    ): SpanProbe? {
        if (!isEnable) return null

        val name = actionName.ifEmpty { "action" }
        // The span is not derived from the page span; its parent is the caller's parentId under
        // the stored trace id.
        return SpanProbe(name, traceId, parentId).
        setAttribute(
            mutableMapOf(
                "type" to "action",
                "pagecode" to pageBean.code,
                "pagename" to pageBean.title,
                "eventcode" to eventCode,
                "actioncode" to actionCode,
                "actionname" to actionName,
                "actiontype" to actionType
            )
        )
    }

    /**
     * 节点执行探针
     */
    fun makeSpanProbe(): TraceParam? {
        if (!isEnable) return null
        // Each call branches a new child from the page span, so repeated calls yield distinct
        // params.
        val traceParam = _spanProbe?.nextSpan() ?: return null
        // The page code and name travel in the returned param's contextInfo rather than as span
        // attributes.
        traceParam.contextInfo["pagecode"] = pageBean.code
        traceParam.contextInfo["pagename"] = pageBean.title
        return traceParam
    }

}
