package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

/**
 * 筛选排序组: its content holds the sort buttons; "folded" puts them behind one button and
 * relation "or" lets only one of them sort at a time.
 */
class FormFilterSortBean(params: JsonObject) : ControlBean(params) {
    val folded: String? = getJsonStr(params, "folded")
    val relation: String? = getJsonStr(params, "relation")
}
