/*
 * Extends the page probe with type "distorechase", adding the account phone, a service time and
 * cheat-detection info, plus bizData and location when set. Service time and cheat info are
 * captured once, at construction, not when properties are read.
 */
package com.ixrenix.apaas.engine.bizuiengine.catchcheat

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe
import com.ixrenix.apaas.servicese.flyeye.utils.TrickAppDetection
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext

class DIStoreChaseProbe(traceID:String,groupID:String,pageCode:String,pageName:String):PageProbe(traceID, groupID, pageCode, pageName) {

    override val type: String = "distorechase"

    private val serviceTime = TrueTimeService.getTrueTime()
    private val cheatInfo =TrickAppDetection.checkFileAddrCache(app = ApplicationContext.getContext())

    var bizData:Map<*,*>? = null
    var location:Map<*, *>? = null

    /**
     * Adds keys to a copy of the base properties; a missing phone number is sent as an empty
     * string.
     */
    override fun getProperties(): Map<String,Any>{
        return super.getProperties().toMutableMap().apply {
            put("phone", UserInfo.getAccountInfo()?.phoneNumber ?: "")
            put("servicetime", serviceTime)
            put("cheatinfo", cheatInfo)
            bizData?.let {
                put("bizdata",it)
            }
            location?.let {
                put("location",it)
            }
        }
    }
}
