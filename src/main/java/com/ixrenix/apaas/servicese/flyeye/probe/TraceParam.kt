/*
 * Carries a trace ID, a parent span ID and string context between spans, and round-trips through a
 * flat map keyed traceid and parentspanid.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

class TraceParam(val traceId:String,parentSpanId:String? = "", contextInfo:Map<String, String>? = mapOf(),) {

    var parentSpanId:String = parentSpanId ?: ""

    val contextInfo:MutableMap<String, String> = mutableMapOf()

    init {
        this.contextInfo.putAll(contextInfo ?: mapOf())
    }

    constructor(traceParam: Map<String, String>, contextInfo:Map<String, String> = mapOf()): this(
        traceParam["traceid"] ?: "",
        traceParam["parentspanid"] ?: "",
        contextInfo
    )

    fun toMap():Map<String, String>{
        val map = mutableMapOf<String, String>()
        map["traceid"] = traceId
        map["parentspanid"] = parentSpanId
        // Context is added last, so a context key named traceid or parentspanid replaces that ID.
        map.putAll(contextInfo)
        return map
    }
}
