package com.ixrenix.apaas.engine.js.flyuicode

import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam

/**
 * The page operation seen by one FlyCode action: every call goes to the page, while the trace
 * span is the action's own; [end] closes it when the script has finished.
 */
class EngineUIFlyCodeOperationProxy(val operation: EngineUIFlyCodeOperation2, traceParam: TraceParam?) :
    UIFlyCodeOperation by operation, TraceOperation {

    override val spanProbe: SpanProbe? = traceParam?.let { SpanProbe("flycode", it) }

    fun end() {
        spanProbe?.end()
    }
}
