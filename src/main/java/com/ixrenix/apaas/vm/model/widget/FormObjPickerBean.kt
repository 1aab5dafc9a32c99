/*
 * Builds the configuration of an object picker from its JSON definition. The init block reads the
 * flags, then the object definition with its data source and property list, and then derives
 * comma-separated field lists. responseProperties and propertyMap are filled during init.
 * obj.properties is assigned before initQueryProperties and initSearchQueryProperties run, because
 * both of them read it. The public string getters read only responseProperties, so any later
 * change to that list shows up in them.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class FormObjPickerBean(params: JsonObject) : ControlBean(params) {

    /** 额外参数 */
    var extraparams: DataGetterBean?
    /** 是否支持选择多个 */
    var multiselectable: Boolean
    /** 对象实体定义 */
    var obj: FormObjPickerBean.Obj
    /** 分页查询 在指定pvdatasource跟表的情况下 需要的objdatasourcefortable字段值 */
    var objdatasourcefortable: String = ""
    /** 查询时返回字段 */
    var queryProperties: String = ""
    /** 搜索时返回字段 */
    var searchQueryProperties: String = ""

    /**
     * Holds key, then text, then every named property in order, so a name can appear twice, for
     * example when the key is also listed as a property.
     */
    var responseProperties: MutableList<String> = ArrayList()

    /**
     * Maps property name to its definition in insertion order. A repeated name keeps the later
     * definition.
     */
    var propertyMap: MutableMap<String, FormObjPickerBean.Property> = LinkedHashMap()


    init {

        // extraparams is wrapped in a DataGetterBean only when the key is present.
        this.extraparams = if (params.has("extraparams")) {
            val jsonObj = getAsObject(params, "extraparams")
            DataGetterBean(jsonObj)
        } else {
            null
        }
        this.objdatasourcefortable = if (params.has("objdatasourcefortable")) getJsonStr(params, "objdatasourcefortable")
        else ""
        // Multi-select is true only for the exact string 1.
        this.multiselectable = if (params.has("multiselectable")) {
            "1" == getJsonStr(params, "multiselectable")
        } else false
        val objJsonObj: JsonObject = getAsObject(params, "obj")
        this.obj = Obj()
        val objSourceJsonObj: JsonObject = getAsObject(objJsonObj, "source")
        run {
            val source = Source()
            source.type = getAsString(objSourceJsonObj, "type")
            source.code = getAsString(objSourceJsonObj, "code")
            this.obj.source = source
        }
        this.obj.mark = getAsString(objJsonObj, "mark")
        this.obj.title = getAsString(objJsonObj, "title")
        this.obj.key = getAsString(objJsonObj, "key")
        this.obj.text = getAsString(objJsonObj, "text")

        // Null key or text values are skipped here but still reach the query builders below.
        this.obj.key?.let { responseProperties.add(it) }
        this.obj.text?.let { responseProperties.add(it) }

        val properties: JsonArray = getAsArray(objJsonObj, "properties")
        val propertiesList: MutableList<FormObjPickerBean.Property> = ArrayList()
        if (properties.size()>0) {
            // Every element must be a JSON object, since the cast fails otherwise.
            for (_property in properties) {
                val property = Property()
                val propertyJsonObj: JsonObject = _property as JsonObject
                property.name = getAsString(propertyJsonObj, "name")
                property.title = getAsString(propertyJsonObj, "title")
                property.valuetype = getAsString(propertyJsonObj, "valuetype")
                propertiesList.add(property)

                property.name?.let {
                    responseProperties.add(it)
                    propertyMap[it] = property
                }

            }
        }
        // obj.properties is never null past this point, so the null guards in both builders return
        // early only if they are called before it.
        this.obj.properties = propertiesList
        this.queryProperties = initQueryProperties()
        this.searchQueryProperties = initSearchQueryProperties()
    }

    private fun initQueryProperties(): String {

        if (this.obj.properties == null) {
            return ""
        }
        val queryPropertiesBuilder = StringBuilder()
        queryPropertiesBuilder.append(this.obj.key)
        queryPropertiesBuilder.append(",")
        queryPropertiesBuilder.append(this.obj.text)
        queryPropertiesBuilder.append(",")
        val properties = this.obj.properties
        if (properties != null && properties!!.isNotEmpty()) {
            for (property in properties) {
                // 只查文本
                if ("text" == property.valuetype) {
                    queryPropertiesBuilder.append(property.name)
                    queryPropertiesBuilder.append(",")
                }
            }
        }
        // The loop leaves a trailing comma, and this cut removes it. Example: key id, text name,
        // and properties name(text), age(number), city(text) give id,name,name,city.
        return queryPropertiesBuilder.substring(0, queryPropertiesBuilder.lastIndexOf(","))
    }

    private fun initSearchQueryProperties(): String {
        if (this.obj.properties == null) {
            return ""
        }
        val queryPropertiesBuilder = StringBuilder()
        queryPropertiesBuilder.append(this.obj.text)
        queryPropertiesBuilder.append(",")
        val properties = this.obj.properties
        if (properties != null && properties.isNotEmpty()) {
            for (property in properties) {
                // The key property is left out of search fields. Example: key id, text name, and
                // properties id(text), city(text), age(number) give name,city.
                if (property.name != this.obj.key) {
                    if ("text" == property.valuetype) {
                        queryPropertiesBuilder.append(property.name)
                        queryPropertiesBuilder.append(",")
                    }

                }
            }
        }
        return queryPropertiesBuilder.substring(0, queryPropertiesBuilder.lastIndexOf(","))
    }

    /**
     * Joins responseProperties with commas and keeps duplicates, so id, name, id gives id,name,id.
     * An empty list gives an empty string.
     */
    fun getResponseProStr(): String {
        if (this.responseProperties.isEmpty()) {
            return ""
        }
        val responseStr = StringBuilder()
        for (s in responseProperties) {
            responseStr.append(s)
            responseStr.append(",")
        }
        return responseStr.substring(0, responseStr.lastIndexOf(","))
    }

    /**
     * Same as getResponseProStr, except that distinct keeps only the first occurrence of each
     * name, so id, name, id gives id,name.
     */
    fun getSearchResponseProStr(): String {
        if (this.responseProperties.isEmpty()) {
            return ""
        }
        val responseStr = StringBuilder()
        responseProperties.distinct().forEach {
            responseStr.append(it)
            responseStr.append(",")
        }
        return responseStr.substring(0, responseStr.lastIndexOf(","))
    }

    /**
     * Parsed obj definition. Its fields are assigned field by field in init rather than through a
     * constructor.
     */
    inner class Obj {

        var key: String? = null

        var mark: String? = null

        var title: String? = null

        var properties: List<Property>? = null

        var source: Source? = null

        var text: String? = null


    }

    /**
     * 数据源定义
     */
    inner class Source {

        var type: String? = null /* 类型 */

        var code: String? = null /* 使用到的数据源 */

    }

    /**
     * One entry of obj.properties. Its valuetype decides whether the name joins the query strings,
     * which happens only for text.
     */
    inner class Property {

        var name: String? = null

        var title: String? = null

        var valuetype: String? = null

    }
}
