/*
 * Reports one activity lifecycle step, tagged with a trace id and the activity name, as a property
 * map.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.lifecycle

import com.ixrenix.apaas.flylog.probe.Probe

class ActivityProbe(val traceID: String, val lifecycle: Lifecycle, val name: String, val param: Map<String, Any?>? = null) : Probe() {

    enum class Lifecycle(val rawValue: String) {
        CREATED("created"),
        STARTED("started"),
        RESUMED("resumed"),
        PAUSED("paused"),
        STOPPED("stopped"),
        DESTROYED("destoryed"),
        RESTORECREATED("restoreCreated"),
        WSCREATED("wscreated");
    }

    override val type: String
        get() = "activitylifecycle"

    override fun getProperties(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["traceid"] = traceID
        map["lifecycle"] = lifecycle.rawValue
        map["name"] = name
        // Params appear both nested under param and copied to the top level below. There a key
        // such as name overwrites the earlier entry, and a null value becomes an empty string.
        map["param"] = param ?: emptyMap<String, Any>()
        if (param != null) {
            for ((key, value) in param) {
                map[key] = value ?: ""
            }
        }
        return map
    }
}
