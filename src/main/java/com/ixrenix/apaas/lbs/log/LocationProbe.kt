package com.ixrenix.apaas.lbs.log

import com.ixrenix.apaas.flylog.probe.Probe

/**
 * 定位探针：把一次定位日志作为 FlyEye 探针上报。
 */
class LocationProbe(val log: LocationLog) : Probe() {
    override val type: String
        get() = "location"

    override fun getProperties(): Map<String, Any> = log.toProperties()
}
