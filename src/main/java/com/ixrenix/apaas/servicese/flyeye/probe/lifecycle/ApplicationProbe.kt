/*
 * Reports an application lifecycle step with a trace id. It adds the local time taken at
 * construction and, for CREATED only, the result of TrickAppDetection.checkFileAddrCache.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.lifecycle

import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.servicese.flyeye.utils.TrickAppDetection
import com.ixrenix.apaas.servicese.truetime.TrueTime
import com.ixrenix.apaas.utils.ApplicationContext

class ApplicationProbe(val traceID: String, val lifecycle: Lifecycle, val param: Map<String, Any?>? = null) : Probe() {

    enum class Lifecycle(val raw: String) {
        CREATED("created"),
        ENTERBACKGROUND("enterBackground"),
        ENTERFORCEGROUND("enterForceground");
    }

    override val type: String
        get() = "applicationlifecycle"

    private val localTime = TrueTime.getlocalTime()
    private var cheatInfo: Map<String, String>? = null

    /**
     * The check runs once, when the probe is built, so getProperties reports the result as it was
     * at creation.
     */
    init {
        if (lifecycle == Lifecycle.CREATED) {
            this.cheatInfo = TrickAppDetection.checkFileAddrCache(ApplicationContext.getContext())
        }
    }

    override fun getProperties(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["traceid"] = traceID
        map["lifecycle"] = lifecycle.raw
        if (cheatInfo != null) {
            map["cheatinfo"] = cheatInfo!!
        }
        if (localTime != null) {
            map["localtime"] = localTime
        }
        // Params are copied last, so a param key such as traceid or lifecycle replaces the value
        // set above. Null values become empty strings.
        if (param != null) {
            for ((key, value) in param) {
                map[key] = value ?: ""
            }
        }
        return map
    }
}
