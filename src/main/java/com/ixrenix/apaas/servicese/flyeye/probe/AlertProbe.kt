/*
 * Builds a probe of type "alert" whose properties hold the user-facing message, the throwable's
 * Cause map and any extra context entries.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

/**
 * Description: 用户可主动通知的信息
 */
class AlertProbe(private val displayMessage: String, private val throwable:Throwable, private val contextInfo:Map<String, Any>? = null): Probe() {
    override val type: String
        get() = "alert"
    override fun getProperties(): Map<String, Any> {
            val alertProbe = mutableMapOf<String, Any>()
            alertProbe["displaymessage"] = displayMessage
            alertProbe["cause"] = Cause(throwable).toMap()
            contextInfo?.forEach {
                alertProbe[it.key] = it.value ?: ""
            }
            // The exception's own contextInfo is merged last, so its entries replace caller
            // context, or even displaymessage or cause, on a key clash.
            if(throwable is IAlertException){
                throwable.contextInfo?.let {
                    alertProbe.putAll(it)
                }
            }
            return alertProbe
        }
}
