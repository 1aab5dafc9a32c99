/*
 * Wraps a store-detail JSON object. It reads two strings and a nested visit list, then passes
 * through that list's page code and its param's name, default-from and properties.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class StoreDetailBean(params: JsonObject) : BaseBean(params) {

    val visitKey: String = getAsString(params, "visitkey")
    val missVisitPage: String = getAsString(params, "missvisitpage")
    val visitList: VisitListBean = VisitListBean(getAsObject(params, "visitlist"))

    /**
     * These getters are evaluated on each read, so they follow whatever ParamBean visitList.param
     * currently holds.
     */
    val name: String
        get() = visitList.param.name
    val defaultFrom: String
        get() = visitList.param.defaultFrom
    val properties: Array<DataPropertyBean>
        get() = visitList.param.properties
    val pageCode: String
        get() = visitList.pageCode

}
