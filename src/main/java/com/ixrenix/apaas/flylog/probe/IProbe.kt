package com.ixrenix.apaas.flylog.probe

/** One telemetry record: make() gives the key/value fields that are sent. */
interface IProbe {
    val type: String
    fun make(): Map<String, String>
}
