/*
 * A page trace probe of type "locationrefresh" that records how a location refresh for a control
 * turned out. Its properties are the base probe properties plus the control code, title, LBS type
 * name, location map, failure description and reason.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.location.LocErrorDesc

internal class LocationRefresh(traceId: String, groupId: String, pageCode: String,pageName:String,
                               val code:String, val title:String, val lbsType: QuaroraLBSType, val locaton:Map<String,Any?>?,
                               val failDesc:LocErrorDesc?,
                               val reason:String?):PageProbe(traceId,groupId,pageCode,pageName) {

    override val type: String
        get() = "locationrefresh"

    override fun getProperties(): Map<String, Any> {
        val mutableMap = mutableMapOf<String,Any>()
        // The base properties go in first, so a key of the same name set below replaces the base
        // value.
        mutableMap.putAll(super.getProperties())
        mutableMap["code"] = code
        mutableMap["title"] = title
        mutableMap["lbstype"] = lbsType.name
        // Null inputs become an empty map or an empty string, so every key is always present with
        // a non-null value.
        mutableMap["locaton"] = locaton ?: emptyMap<String,String>()
        mutableMap["faildesc"] = failDesc?.name ?: ""
        mutableMap["reason"] = reason ?: ""
        return mutableMap
    }
}
