/*
 * Reads a pick list control's flags from JSON and builds one PickListOptionValue per options
 * entry.
 */
package com.ixrenix.quarora.form.model

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.quarora.picklist.model.PickListOptionValue

class FormPickListBean(params: JsonObject) : ControlBean(params) {

    //是否是多选
    val multiSelectAble: String = getJsonStr(params,"multiselectable","0")

    //过滤/搜索的placeholder
    val filterTitle: String = getJsonStr(params,"filtertitle","请输入")

    //  是否分页  "1" 分页 默认 "0" 不分页
    val pageAble: String = getJsonStr(params, "pageable", "0")

    //渲染数据
    var optionsValue: MutableList<PickListOptionValue>? = null

    init {
        // Without an options key, optionsValue stays null rather than empty, so readers must
        // handle null.
        if (params.has("options")) {
            val values = mutableListOf<PickListOptionValue>()
            val data = params["options"].asJsonArray
            val n = data.size()
            for (i in 0 until n) {
                val item = data[i].asJsonObject
                // Every entry is kept, with its own key, text and isselected value.
                val option = PickListOptionValue(
                    getJsonStr(item, "key"),
                    getJsonStr(item, "text"),
                    multiSelectAble,
                    getJsonStr(item, "isselected")
                )
                values.add(option)
            }
            optionsValue = values
        }
    }
}
