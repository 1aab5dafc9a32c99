/*
 * Reports an entermain event with a trace id, plus the TrickAppDetection result and the
 * TrueTimeService time, both taken once when the probe is built.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.lifecycle

import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.servicese.flyeye.utils.TrickAppDetection
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext

class EnterMainProbe(val traceID: String) : Probe() {
    override val type: String
        get() = "entermain"

    private val cheatInfo = TrickAppDetection.checkFileAddrCache(ApplicationContext.getContext())

    private val serviceTime = TrueTimeService.getTrueTime()

    /**
     * Unlike ApplicationProbe, both captured values go into the map with no null check, and no
     * params are merged in.
     */
    override fun getProperties(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["traceid"] = traceID
        map["cheatinfo"] = cheatInfo
        map["servicetime"] = serviceTime
        return map
    }

}
