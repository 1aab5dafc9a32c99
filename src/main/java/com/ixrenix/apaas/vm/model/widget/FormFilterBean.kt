/*
 * Parses a filter control's JSON into optional parts: a binding control, basic and advanced search
 * fields, a sort bean, a scan bean and a float position, plus an advanced-search layout container
 * that is always created. Each part stays null when its key is missing. The query methods then use
 * which parts exist to decide whether the filter runs in advance mode, whether it shows a folded
 * sort button and how far it floats from the bottom.
 */
package com.ixrenix.apaas.vm.model.widget

import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean

class FormFilterBean(params: JsonObject) : ControlBean(params) {
    var bindingCtrl: BindingCtrl? = null
    var scanBean: ViewBean? = null
    var sortBean: FormFilterSortBean? = null
    var searchCondition: SearchCondition? = null
    var floatPosition: FloatPosition? = null
    var layoutAdvancedSearchBean: ViewBean? = null
    var advanceSearchBean: ViewBean? = null

    init {
        // This block sits outside the try, so a bindingctrl value that is not a JSON object makes
        // the constructor throw.
        if (params.has("bindingctrl")) {
            val controls: JsonObject = params.get("bindingctrl").asJsonObject

            bindingCtrl = BindingCtrl()

            bindingCtrl?.run {
                code = getJsonStr(controls, "code")
                trigger = getJsonStr(controls, "trigger")
            }
        }

        // Everything below shares one try, so the first exception skips all later steps, including
        // the layout container, and may leave searchCondition partly filled.
        try {
            if(params.has("searchcondition")) {
                val searchConditionJson = params.get("searchcondition").asJsonObject
                searchCondition = SearchCondition()

                if(searchConditionJson.has("basic") && searchConditionJson.get("basic").isJsonArray) {
                    val basic: JsonArray = searchConditionJson.get("basic").asJsonArray

                    val basicBeans = mutableListOf<ViewBean>()
                    for (i in 0 until basic.size()) {
                        val subModelJson = basic.get(i).asJsonObject
                        val subViewBean = createViewBean(subModelJson, this)
                        if(subViewBean != null) {
                            // Only basic fields get the textinput to filtertextinput rename;
                            // advanced fields keep their declared type.
                            typeConvert(subViewBean)
                            basicBeans.add(subViewBean)
                        }
                    }
                    searchCondition!!.basic = basicBeans
                }
                if(searchConditionJson.has("advanced") && searchConditionJson.get("advanced").isJsonArray) {
                    val advanced: JsonArray = searchConditionJson.get("advanced").asJsonArray

                    val advancedBeans = mutableListOf<ViewBean>()
                    for (i in 0 until advanced.size()) {
                        val subModelJson = advanced.get(i).asJsonObject
                        val subViewBean = createViewBean(subModelJson, this)
                        subViewBean?.let { advancedBeans.add(it) }
                    }
                    searchCondition!!.advanced = advancedBeans
                }
            }

            if(params.has("sortcondition") && params.get("sortcondition").isJsonObject) {
                val sortcondition = params.get("sortcondition").asJsonObject
                // The sort JSON is tagged filtersort in place before creation. If the result is
                // not a FormFilterSortBean, sortBean stays null.
                sortcondition.addProperty("type", "filtersort")
                sortBean = createViewBean(sortcondition, this) as? FormFilterSortBean
            }
            if(params.has("scan") && params.get("scan").isJsonObject) {
                scanBean = createViewBean(params.get("scan").asJsonObject, this)
            }
            if(params.has("floatposition")) {
                val floatPositionJson = params.get("floatposition").asJsonObject
                floatPosition = FloatPosition()
                floatPosition?.bottom = getJsonStr(floatPositionJson, "bottom", "30")
            }

            //添加高级搜索容器（含高级搜索按钮和跳转）
            val layoutAdvancedSearch = JsonObject()
            // The container is built for every instance, whatever the search settings, under the
            // fixed code layout_advanced_search.
            layoutAdvancedSearch.addProperty("type", "layout")
            layoutAdvancedSearch.addProperty("code", "layout_advanced_search")
            layoutAdvancedSearch.addProperty("flex", "0")
            layoutAdvancedSearch.addProperty("overflow", "")
            layoutAdvancedSearchBean = createViewBean(layoutAdvancedSearch, this)
            // Example: an advanced list of two fields gives 2, so the advanced search button bean
            // is created. A missing searchcondition gives 0 and no button.
            val advancedSearchSize = searchCondition?.advanced?.size ?: 0
            //添加高级搜索按钮
            if(advancedSearchSize > 0) {
                val advancedSearchJson = JsonObject()
                advancedSearchJson.addProperty("type", "filteradvancesearch")
                advanceSearchBean = createViewBean(advancedSearchJson, this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class BindingCtrl {
        var code:String? = null
        var trigger:String? = null
    }

    inner class SearchCondition {
        var basic: List<ViewBean>? = null
        var advanced: List<ViewBean>? = null
    }

    inner class FloatPosition {
        var bottom:String? = null
    }

    private fun scanVisible(): Boolean {
        return scanBean != null
    }

    private fun sortVisible(): Boolean {
        // A sort bean with no sub view models counts as hidden.
        return sortBean != null && sortBean!!.subViewModels.isNotEmpty()
    }

    private fun typeConvert(viewBean: ViewBean) {
        if (viewBean.type == "textinput") {
            viewBean.type = "filtertextinput"
        }
    }

    /**
     * Example: empty basic fields, one advanced field and no sort or scan gives true. Any basic
     * field, a visible sort or a scan object gives false.
     */
    fun isAdvanceMode(): Boolean {
        val noBasic = searchCondition?.basic.isNullOrEmpty()
        val hasAdvanced = searchCondition?.advanced?.isNotEmpty() == true

        return noBasic && hasAdvanced && !sortVisible() && !scanVisible()
    }

    fun hasFoldedSortButton(): Boolean {
        // Needs folded to be exactly the string "1" and at least one sort item.
        return "1" == sortBean?.folded && (sortBean?.subViewModels?.size ?: 0) > 0
    }

    fun marginBottomInFloat(): String {
        // Falls back to "30" when floatposition was absent, was not parsed, or gave an empty
        // bottom.
        return if(TextUtils.isEmpty(floatPosition?.bottom)) {
            "30"
        }
        else {
            floatPosition!!.bottom!!
        }
    }
}
