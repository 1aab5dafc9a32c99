package com.ixrenix.apaas.engine.js.flyuicode

import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe

/** An operation that carries the span of the trace it runs in (null when tracing is off). */
interface TraceOperation {
    val spanProbe: SpanProbe?
}
