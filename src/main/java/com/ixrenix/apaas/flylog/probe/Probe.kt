/*
 * Base for probes: a subclass supplies a type and a property map, and make() flattens them into
 * one string map with timestamps, ids, device, app and account fields. Timestamps and account info
 * are read when the probe is constructed, so a probe keeps its creation moment rather than the
 * time make() runs. Failures while adding account or property data are printed, not thrown, and
 * the rest of the map is still returned.
 */
package com.ixrenix.apaas.flylog.probe

import com.google.gson.Gson
import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.DeviceInfo
import com.ixrenix.apaas.flylog.utils.IdMaker

abstract class Probe: IProbe {
    private val accountInfo = AccountProbe.info
    val epochNanos: Long = AnchoredClock.getNowNS()
        @JvmName("epochNanosValue") get
    val time: Long = AnchoredClock.now

    override fun make(): Map<String, String> {
        val ret = mutableMapOf<String, String>()
        ret["epochnanos"] = epochNanos.toString()
        ret["time"] = time.toString()

        ret["type"] = type

        ret["installid"] = IdMaker.installId
        ret["anonymousid"] = DeviceInfo.deviceCode
        ret["terminalid"] = IdMaker.terminalId

        ret["devicever"] = DeviceInfo.deviceVer
        ret["systemver"] = DeviceInfo.systemVer
        ret["manufacturer"] = DeviceInfo.manufacturer

        ret["client"] = AppInfo.client
        ret["appid"] = AppInfo.appId
        ret["clientver"] = AppInfo.clientVer

        try {
            val account = accountInfo.make()
            ret.putAll(account)
        }catch (e: Exception) {
            e.printStackTrace()
        }

        // Gson turns the property map into a JSON string; on failure a small JSON object naming
        // the error or exception is stored under properties instead.
        try {
            val props = Gson().toJson(getProperties())
            ret["properties"] = props
        }catch (error: Error) {
            error.printStackTrace()
            ret["properties"] = "{\"error\": \"" + error + "\"}"
        }catch (exception: Exception) {
            exception.printStackTrace()
            ret["properties"] = "{\"exception\": \"" + exception + "\"}"
        }

        return ret
    }

    abstract override val type: String
    abstract fun getProperties(): Map<String, Any>

    fun getEpochNanos(): Long = epochNanos
}
