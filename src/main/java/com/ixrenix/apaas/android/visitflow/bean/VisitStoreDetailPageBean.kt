/*
 * Extends a page bean by parsing its storedetail object into a StoreDetailBean once, at
 * construction.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class VisitStoreDetailPageBean(param: JsonObject, rawValue: String) : PageBean(param, rawValue) {

    val storeDetailBean = StoreDetailBean(getAsObject(param, "storedetail"))

}
