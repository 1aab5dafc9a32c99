/*
 * Defines an HTTP probe that collects the ordered steps of one request and flattens them into a
 * property map. Each nested Process subclass has a fixed name and a time. It overrides toMap when
 * it has extra fields such as an address, a byte count, a status code or exception text.
 * addProcess appends steps in the order they arrive. getProperties then searches them by name to
 * derive the duration, status code and body sizes, and also outputs the full list of steps.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.http

import com.ixrenix.apaas.flylog.probe.Probe

class HttpProbe(val url: String, val method: String, val header: Map<String, Any>) : Probe() {
    /**
     * Base step: name is the key that getProperties searches by, so changing a subclass's name
     * string makes its derived property fall back to -1.
     */
    abstract class Process(val name: String, val time: Long) {
        open fun toMap(): MutableMap<String, Any> {
            return mutableMapOf(
                "name" to name,
                "time" to time
            )
        }
    }

    class CallStart(time: Long) : Process("Start", time)
    class DNSStart(time: Long) : Process("DNSStart", time)
    class DNSEnd(time: Long) : Process("DNSEnd", time)
    class ConnectStart(time: Long, val address: String, val proxy: String) :
        Process("ConnStart", time) {
        override fun toMap(): MutableMap<String, Any> {
            // Adds the step's own fields to the base name and time map; the other subclasses that
            // override toMap follow the same pattern.
            var map = super.toMap()
            map["address"] = address
            map["proxy"] = proxy
            return map
        }
    }

    class ConnectEnd(time: Long) : Process("ConnEnd", time)
    class ConnectFailed(time: Long, val exp: String) :
        Process("ConnFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            var map = super.toMap()
            map["exp"] = exp;
            return map
        }
    }

    class ConnectionAcquired(time: Long) : Process("ConnAcq", time)
    class ConnectionReleased(time: Long) : Process("ConnRel", time)
    class RequestHeadersStart(time: Long) : Process("ReqHeaderStart", time)
    class RequestHeadersEnd(time: Long) : Process("ReqHeaderEnd", time)
    class RequestBodyStart(time: Long) : Process("ReqBodyStart", time)
    class RequestBodyEnd(time: Long, val byteCount: Long) :
        Process("ReqBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            var map = super.toMap()
            map["byteCount"] = byteCount;
            return map
        }
    }

    class RequestFailed(time: Long, val exp: String) :
        Process("ReqFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            var map = super.toMap()
            map["exp"] = exp;
            return map
        }
    }

    class ResponseHeadersStart(time: Long) : Process("RespHeaderStart", time)
    class ResponseHeadersEnd(time: Long, val code: Int) : Process("RespHeaderEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            var map = super.toMap()
            map["code"] = code;
            return map
        }
    }

    class ResponseBodyStart(time: Long) : Process("RespBodyStart", time)
    class ResponseBodyEnd(time: Long, val byteCount: Long) :
        Process("RespBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            var map = super.toMap()
            map["byteCount"] = byteCount;
            return map
        }
    }

    class ResponseFailed(time: Long, val exp: String) :
        Process("RespFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            var map = super.toMap()
            map["exp"] = exp;
            return map
        }
    }

    class CallEnd(time: Long) : Process("End", time)
    class CallFailed(time: Long, val exp: String) : Process("EndFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            var map = super.toMap()
            map["exp"] = exp;
            return map
        }
    }

    override val type: String = "http"
    /**
     * Kept in insertion order; getProperties takes the first match for each name, so a repeated
     * step contributes only its earliest entry to the derived values.
     */
    private var processes = mutableListOf<Process>()
    /**
     * Captured once when the probe is constructed and reported unchanged as the start property.
     */
    val start = getEpochNanos()
    fun addProcess(process: Process) {
        processes.add(process)
    }

    override fun getProperties(): Map<String, Any> {
        val properties = mutableMapOf<String, Any>()
        if (url.contains("refreshtoken")) {
            var pos = url.indexOf("?")
            properties["url"] = if (pos >= 0) url.substring(0, pos) else url
        } else {
            properties["url"] = url
        }

        properties["method"] = method
        properties["header"] = header
        // Duration is the time of the first End or EndFailed step, or -1 while the probe has
        // neither step.
        properties["duration"] = processes.firstOrNull {
            it.name == "End" || it.name == "EndFailed"
        }?.time ?: -1L
        // The safe cast also gives -1 if a step has this name but is not a ResponseHeadersEnd.
        properties["code"] = (processes.firstOrNull { it.name == "RespHeaderEnd" } as? ResponseHeadersEnd)?.code
            ?: -1

        properties["reqcontentlength"] =
            (processes.firstOrNull { it.name == "ReqBodyEnd" } as? RequestBodyEnd)?.byteCount
                ?: -1L

        properties["respcontentlength"] =
            (processes.firstOrNull { it.name == "RespBodyEnd" } as? ResponseBodyEnd)?.byteCount
                ?: -1L

        properties["processes"] = processes.map { it.toMap() }
        properties["start"] = start
        // Relies on duration always being a Long, which both branches above produce; an Int there
        // would make this cast throw. For example, start 1000 and an End step at 400 give end
        // 1400.
        properties["end"] = start + (properties["duration"] as Long)

        // Only the traceid and parentspanid headers are copied to the top level, matched
        // case-sensitively; they also stay inside the header entry.
        for (k in header.keys) {
            if (k == "traceid" || k == "parentspanid") {
                properties[k] = header[k] ?: ""
            }
        }
        return properties
    }

}
