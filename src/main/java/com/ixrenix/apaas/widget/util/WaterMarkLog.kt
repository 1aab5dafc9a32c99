/*
 * Reports watermark log messages as custom FlyEye probes.
 */
package com.ixrenix.apaas.widget.util

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

class WaterMarkLog {
    companion object
    {
        // Each call sends one probe named photowatermark, with the text stored under "message";
        // the probe is built inside the lambda passed to sendProbe.
        fun addLog(message: String) {
            val customProperties = mutableMapOf<String, Any>()
            customProperties["message"] = message
            FlyEye.sendProbe {
                CustomProbe("photowatermark", customProperties)
            }
        }
    }
}
