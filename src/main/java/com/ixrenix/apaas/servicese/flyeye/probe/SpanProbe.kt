/*
 * Records one timed span of a trace. Creation stamps the start time and a random span ID, and
 * chained setters then add attributes, events, logs, exceptions and a status. end stamps the
 * finish and hands the span to FlyEye for async sending. getProperties serializes this state and
 * turns exception events into strings. nextSpan passes the trace and span IDs on to a child span.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator

import java.io.PrintWriter
import java.io.StringWriter

class SpanProbe(var name: String, val traceId: String, val parentSpanId:String = "" ): Probe() {

    /**
     * Copies the context entries into attributes, so they show up on this span.
     */
    constructor(name: String, traceParam: TraceParam):this(name, traceParam.traceId, traceParam.parentSpanId){
        setAttribute(traceParam.contextInfo)
    }

    override val type: String
        get() = "span"

    private val attributes = mutableMapOf<String, Any>()
    private val events = mutableListOf<MutableMap<String, Any>>()
    val spanId = IdGenerator.getRadomId()
    private var statusCode:StatusCode = StatusCode.UNSET
    private val start = getEpochNanos()
    /**
     * end and duration stay 0 until end() runs, so earlier reads of the properties report 0.
     */
    private var end:Long = 0
    private var duration:Long = 0

    fun setAttribute(value:Map<String, Any>): SpanProbe {
        attributes.putAll(value)
        return this
    }

    fun getAttribute(key:String):Any? {
        return attributes[key]
    }

    fun setAttribute(key:String, value:Any): SpanProbe {
        attributes[key] = value
        return this
    }

    fun addEvent(name:String, attribute:Map<String, Any> = mapOf()): SpanProbe {
        events.add(mutableMapOf(
            "name" to name,
            "epochnanos" to AnchoredClock.getNowNS(),
            "attributes" to attribute,
        ))
        return this
    }

    fun addLog(message:String): SpanProbe {
        addEvent("log", mutableMapOf(
            "message" to message,
        ))
        return this
    }

    /**
     * The raw throwable is stored here; it becomes strings only in getProperties.
     */
    fun recordException(throwable: Throwable): SpanProbe {
        addEvent("exception", mutableMapOf(
            "throwable" to throwable,
        ))
        return this
    }

    fun setStatus(statusCode:StatusCode): SpanProbe {
        this.statusCode = statusCode
        return this
    }

    fun setErrorStatus(): SpanProbe {
        return setStatus(StatusCode.ERROR)
    }

    fun setOKStatus(): SpanProbe {
        return setStatus(StatusCode.OK)
    }

    override fun getProperties(): Map<String, Any> {
            val properties = mutableMapOf<String, Any>()
            properties["traceid"] = traceId
            properties["spanid"] = spanId
            properties["parentspanid"] = parentSpanId
            properties["name"] = name
            properties["events"] = events
            properties["attributes"] = attributes
            properties["statuscode"] = statusCode.name
            properties["statusmessage"] = ""
            properties["startepochnanos"] = start
            properties["endepochnanos"] = end
            properties["duration"] = duration
            // 特殊处理异常数据
            for(event in events){
                if(event["name"] != "exception") continue
                val attributes = event["attributes"] as? Map<*, *> ?: continue
                val throwable = attributes["throwable"] as? Throwable ?: continue
                // This local shadows the outer map and holds only the exception fields for this
                // one event.
                val properties = mutableMapOf<String, Any>()
                try {
                    properties["exception.type"] = throwable.javaClass.canonicalName ?: ""
                    properties["exception.message"] = throwable.message ?: ""
                    val writer = StringWriter()
                    throwable.printStackTrace(PrintWriter(writer))
                    properties["exception.stacktrace"] = writer.toString()
                }catch (e:Throwable){
                    e.printStackTrace()
                }
                event["attributes"] = properties
            }
            return properties
        }

    fun end(){
        end = AnchoredClock.getNowNS()
        duration = end - start
        // The end time and duration are set before sending, so the sent probe carries them.
        FlyEye.sendProbeAsync { this }
    }

    fun nextSpan(): TraceParam {
        // The child gets this span's ID as its parent. Context is not carried over, so the child's
        // context starts empty.
        return TraceParam(traceId,spanId)
    }
}
