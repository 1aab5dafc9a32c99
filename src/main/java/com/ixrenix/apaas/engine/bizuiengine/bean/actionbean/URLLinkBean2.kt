/*
 * Parses a URL-link action that keeps a value string plus body and query parameters, with each
 * element of both arrays becoming a separate DataGetterBean instead of query parameters being
 * merged into one.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class URLLinkBean2(param: JsonObject) : ActionBean(param) {
    val value: String = getAsString(param, "value")

    /**
     * Declared above init so the lists exist before the block fills them, because Kotlin runs
     * initializers and init blocks in declaration order.
     */
    private val _bodyParams = mutableListOf<DataGetterBean>()
    val bodyParams: Array<DataGetterBean>
        get() {
            return _bodyParams.toTypedArray()
        }

    private val _queryParams = mutableListOf<DataGetterBean>()
    val queryParams: Array<DataGetterBean>
        get() {
            return _queryParams.toTypedArray()
        }

    init {

        val bp = getAsArray(param, "bodyparams")
        for (bpItem in bp) {
            _bodyParams.add(DataGetterBean(bpItem.asJsonObject))
        }

        val qp = getAsArray(param, "queryparams")
        for (bpItem in qp) {
            _queryParams.add(DataGetterBean(bpItem.asJsonObject))
        }
    }
}
