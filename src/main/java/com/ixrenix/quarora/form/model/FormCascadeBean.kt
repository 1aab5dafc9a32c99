/*
 * Reads a cascade control's settings from its JSON params as string flags, each with a default
 * when its key is absent. It turns the options array into CascadeNode entries through
 * CascadeDataGenerator.
 */
package com.ixrenix.quarora.form.model

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.quarora.cascade.generator.CascadeDataGenerator

class FormCascadeBean(params: JsonObject) : ControlBean(params) {
    //是否多选
    var multiSelectAble: String = getJsonStr(params, "multiselectable", "0")

    //是否支持中间节点被选中  enable：支持，disable：不支持
    var interMediateSelectMode: String = getJsonStr(params, "intermediateselectmode", "disable")

    //当前值显示样式
    var textStyle: String = getJsonStr(params, "textstyle", "summary")

    //是否隐藏跟结点 "1" 隐藏 "0"不隐藏
    var hideRoot: String = getJsonStr(params, "hideroot", "0")

    //是否打开搜索框 "1" 打开 "0"关闭
    var searchAble: String = getJsonStr(params, "searchable", "1")

    //是否隐藏清空按钮 "1" 隐藏 "0"不隐藏
    var hiddenClearBtn: String = getJsonStr(params, "hiddenclearbtn", "0")

    //渲染数据
    var optionsValues: List<CascadeNode> = mutableListOf()

    /**
     * Kotlin runs initializers in textual order, so the empty optionsValues above is set before
     * this block can replace it.
     */
    init {
        // Without an options key, optionsValues stays an empty list.
        if (params.has("options")) {
            val values = mutableListOf<CascadeNode>()
            // The options value must be an array of JSON objects, or the asJsonArray and
            // asJsonObject calls throw.
            val data = params["options"].asJsonArray
            val n = data.size()
            for (i in 0 until n) {
                val item = data[i].asJsonObject
                val option = CascadeDataGenerator.createCascadeNode(item)
                // Nodes the generator returns as null are dropped, so three options with one
                // rejected give two nodes.
                option?.apply {
                    values.add(this)
                }
            }
            optionsValues = values
        }
    }

}
