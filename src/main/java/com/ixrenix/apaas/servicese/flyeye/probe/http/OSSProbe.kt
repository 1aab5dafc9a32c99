/*
 * Records the phases of one HTTP call as named, timed events and turns them into a property map
 * for reporting. The caller builds the probe, which takes its start value at that moment, then
 * calls addProcess once per phase. getProperties should be read after End or EndFailed is added.
 * It finds events by their fixed names to derive the duration, the status code and the body sizes.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.http

import com.ixrenix.apaas.flylog.probe.Probe

class OSSProbe(val url: String, val method: String, val header: Map<String, Any>) : Probe() {

    override val type = "oss"

    /**
     * Base of every call event. Each subclass passes a fixed name, and getProperties matches
     * events by that string, so renaming one changes what it finds.
     */
    abstract class Process(val name: String, val time: Long) {
        /**
         * Builds a new map on each call, so overrides can add their own keys without touching any
         * other event.
         */
        open fun toMap(): MutableMap<String, Any> {
            return mutableMapOf("name" to name, "time" to time)
        }
    }

    class CallStart(time: Long) : Process("Start", time)

    class DNSStart(time: Long) : Process("DNSStart", time)
    class DNSEnd(time: Long) : Process("DNSEnd", time)

    class ConnectStart(time: Long, val address: String, val proxy: String) : Process("ConnStart", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["address"] = address
            map["proxy"] = proxy
            return map
        }
    }

    class ConnectEnd(time: Long) : Process("ConnEnd", time)
    class ConnectFailed(time: Long, val exp: String) : Process("ConnFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["exp"] = exp
            return map
        }
    }

    class ConnectionAcquired(time: Long) : Process("ConnAcq", time)
    class ConnectionReleased(time: Long) : Process("ConnRel", time)

    class RequestHeadersStart(time: Long) : Process("ReqHeaderStart", time)
    class RequestHeadersEnd(time: Long) : Process("ReqHeaderEnd", time)

    class RequestBodyStart(time: Long) : Process("ReqBodyStart", time)
    class RequestBodyEnd(time: Long, val byteCount: Long) : Process("ReqBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["byteCount"] = byteCount
            return map
        }
    }

    class RequestFailed(time: Long, val exp: String) : Process("ReqFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["exp"] = exp
            return map
        }
    }

    class ResponseHeadersStart(time: Long) : Process("RespHeaderStart", time)
    class ResponseHeadersEnd(time: Long, val code: Int) : Process("RespHeaderEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["code"] = code
            return map
        }
    }

    class ResponseBodyStart(time: Long) : Process("RespBodyStart", time)
    class ResponseBodyEnd(time: Long, val byteCount: Long) : Process("RespBodyEnd", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["byteCount"] = byteCount
            return map
        }
    }

    class ResponseFailed(time: Long, val exp: String) : Process("RespFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["exp"] = exp
            return map
        }
    }

    class CallEnd(time: Long) : Process("End", time)
    class CallFailed(time: Long, val exp: String) : Process("EndFailed", time) {
        override fun toMap(): MutableMap<String, Any> {
            val map = super.toMap()
            map["exp"] = exp
            return map
        }
    }

    /**
     * Taken when the probe is built, before any event is added. getProperties reports it as start
     * and adds the End event time to it.
     */
    val start = getEpochNanos()

    /**
     * Holds events in the order addProcess received them. find returns the first match, so when a
     * name repeats, the earliest entry is used.
     */
    private var processes = mutableListOf<Process>()

    fun addProcess(process: Process) {
        processes.add(process)
    }

    override fun getProperties(): Map<String, Any> {
        val map: MutableMap<String, Any> = mutableMapOf()
        var urlStr = url
        // Drops the query string, so a/b?x=1 is reported as a/b. A url without ? is kept whole.
        val paramIndex = urlStr.indexOf("?")
        if (paramIndex >= 0) {
            urlStr = urlStr.substring(0, paramIndex)
        }
        map["url"] = urlStr
        map["method"] = method
        // Works on a copy so the caller's header map keeps its Authorization entry. The removal
        // matches that key in any letter case.
        val headers = header.toMutableMap()
        headers.keys.removeAll { it.equals("Authorization", ignoreCase = true) }
        map["header"] = headers
        // The time of the first End or EndFailed event is used as the duration, so event times act
        // as offsets from start. With neither event present, duration is -1.
        val end = processes.find { it.name == "End" || it.name == "EndFailed" }
        map["duration"] = end?.time ?: -1L
        // The safe cast gives null, and so -1, if an event with this name is not a
        // ResponseHeadersEnd. The two lookups below work the same way.
        val respHeader =
                processes.find { it.name == "RespHeaderEnd" } as? ResponseHeadersEnd
        map["code"] = respHeader?.code ?: -1
        val reqEnd =
                processes.find { it.name == "ReqBodyEnd" } as? RequestBodyEnd
        map["reqcontentlength"] = reqEnd?.byteCount ?: -1L
        val respEnd =
                processes.find { it.name == "RespBodyEnd" } as? ResponseBodyEnd
        map["respcontentlength"] = respEnd?.byteCount ?: -1L
        map["processes"] = processes.map(Process::toMap)
        map["start"] = this.start
        // The cast holds because duration is stored as a Long in both branches above. With start
        // 1000 and End at 250, end is 1250; with no end event, end is 999.
        map["end"] = this.start + (map["duration"] as Long)
        return map
    }
}
