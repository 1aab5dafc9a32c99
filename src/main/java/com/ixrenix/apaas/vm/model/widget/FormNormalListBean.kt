/*
 * Configures a complex list control. The init block reads the refresh, multi-select, paging,
 * indicator and radio flags as strings, then builds one row template bean from the rows object.
 * Lookups by code or name and the row event search all go through that row bean, so each returns
 * null when no row was built.
 */
package com.ixrenix.apaas.vm.model.widget

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean

/**
 * 复杂列表
 */
class FormNormalListBean(params: JsonObject) : FormArrayControlBean(params) {

    /**
     * 是否支持下拉刷新和上划加载
     * 1:支持刷新 0:不支持刷新
     */
    var refreshAble: String?
    /**
     * 是否支持多选
     * 1:支持多选 0:不支持多选
     */
    var checkAble: String
    /**
     * 是否支持分页
     * 1：支持分页 2：不支持分页
     */
    var pageAble: String
    /**
     * 是否支持勾选指示功能，0:不支持 1：支持单选 2：支持多选
     */
    var indicatorType: String
    private val isRadio: String
    /**
     * 行组件定义
     */
    var rowBean: ControlBean? = null

    init {

        // Refresh defaults to 1 only when the key is missing.
        refreshAble = if (params.has("refreshable")) getJsonStr(params, "refreshable") else "1"

        checkAble = getJsonStr(params, "checkable","0")

        pageAble = getJsonStr(params, "pageable","1")

        indicatorType = getJsonStr(params, "indicatortype","0")

        isRadio = getJsonStr(params, "isradio","0")


        try {
            //rows 行定义
            if (params.has("rows")) {
                val rowObj = params.get("rows").asJsonObject
                // The row definition is forced to the layout type in the passed JSON before it is
                // built. A result that is not a ControlBean leaves rowBean null.
                rowObj.addProperty("type", "layout")
                rowBean = createViewBean(rowObj, this) as? ControlBean
                // An empty or missing mode becomes basic.
                if (TextUtils.isEmpty(rowBean?.mode)) {
                    rowBean?.mode = "basic"
                }

            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun findModelWithCode(ctrlCode: String?): ViewBean? {
        return rowBean?.findModelWithCode(ctrlCode)
    }

    override fun findModelWithName(ctrlName: String?): ViewBean? {
        return rowBean?.findModelWithName(ctrlName)
    }


    fun isRadioStyle(): Boolean{
        return isRadio == "1"
    }

    /**
     * Returns the first row event whose trigger matches exactly. The return inside forEach exits
     * this whole function.
     */
    fun getRowEventWithTrigger(trigger: String): EventTriggerBean? {
        rowBean?.run {
            eventList.forEach {
                if (it.trigger == trigger) {
                    return it
                }
            }
        }
        return null
    }

}
