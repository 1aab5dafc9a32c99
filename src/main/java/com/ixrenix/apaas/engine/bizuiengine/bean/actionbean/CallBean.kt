/*
 * Reads an event call: a key and an optional getter parameter.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

/**
 * 事件调用
 */
class CallBean(p: JsonObject) : ActionBean(p) {

    val key: String = getAsString(p, "key")
    /**
     * When "param" is absent, this stays null and callers must check it; LinkBean instead always
     * builds its getter.
     */
    val param: DataGetterBean? = if (p.has("param")) {
        DataGetterBean(getAsObject(p, "param"))
    } else null

}
