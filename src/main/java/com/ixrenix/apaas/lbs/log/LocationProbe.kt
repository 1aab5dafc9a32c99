package com.ixrenix.apaas.lbs.log

import com.ixrenix.apaas.flylog.probe.Probe

/** The telemetry record of one location fix. */
class LocationProbe(private val log: LocationLog) : Probe() {
    override val type: String
        get() = "location"

    override fun getProperties(): Map<String, Any> = log.toProperties()
}
