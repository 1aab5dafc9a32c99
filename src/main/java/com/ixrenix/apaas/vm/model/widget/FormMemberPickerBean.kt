/*
 * Reads the member picker's style, search flag, scene and display settings from its JSON
 * parameters in the init block and keeps each as a string. The displaysetting object is turned
 * back into JSON text.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

/**
 * 成员选择器
 */
class FormMemberPickerBean(params: JsonObject): ControlBean(params) {

    /**
     * tree: 树形结构
     * list: 列表显示
     */
    enum class STYLE(var value: String) {
        TREE("tree"),
        LIST("list")
    }

    /**
     * picker: 选人
     * pickermulti: 选人员列表组件
     */
    enum class SCENE(var value: String) {
        NAVIGATION("navigation"),
        PICKER("picker"),
        PICKERMULTI("pickermulti")
    }
    /**
     * 'tree'、'list'
     */
    var style: String
    /**
     * 是否支持检索
     */
    var searchable: String
    /**
     * 使用场景
     */
    var scene: String
    /**
     * 显示配置
     */
    var displaySetting: String = ""

    init {
        // A missing style key gives an empty string, which matches no STYLE value.
        style = if (params.has("style")) getJsonStr(params, "style") else ""
        searchable = getJsonStr(params, "searchable")
        scene = getJsonStr(params, "scene")

        val displaySetjson = getAsObject(params,"displaysetting")
        var str = ""
        try {

            // Only the serialization is guarded, so a failure here leaves displaySetting as the
            // empty string.
            str = Gson().toJson(displaySetjson)
        }catch (e: Exception){
            e.printStackTrace()
        }
        displaySetting =  str

    }

}
