/*
 * Represents a report page whose template is later filled with report fragments fetched at
 * runtime. Construction keeps the page JSON and reads the report descriptors under pageinfo.
 * modifyPage decodes each fragment, finds its report node through findOldReport, merges filter,
 * report fields and title into it, appends fragment handlers to the presenter, then runs base view
 * and presenter parsing on the edited JSON.
 */
package com.ixrenix.apaas.vm.scene.report.bean

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import java.lang.reflect.InvocationTargetException

/**
 * 一屏报表页面的表示
 */
class ReportPageBean @Throws(
    ClassNotFoundException::class,
    IllegalAccessException::class,
    InstantiationException::class,
    InvocationTargetException::class
) constructor(param: JsonObject, rawValue: String) : PageBean(param, rawValue) {

    /**
     * Same object as the constructor argument, so modifyPage edits the caller's JsonObject in
     * place.
     */
    val rawJson: JsonObject = param

    val reportDescList: Array<ReportDesc>

    init {
        val pageInfo = getAsObject(param, "pageinfo")
        reportDescList = getAsArray(pageInfo, "reportdesclist").map {
            ReportDesc(it.asJsonObject)
        }.toTypedArray()
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        InvocationTargetException::class
    )
    private fun parseViewAndPresenter(param: JsonObject) {
        super.parseView(param)
        super.parsePresenter(param)
    }

    /**
     * [reportFragment] 动态获取的报表片段【JsonArray】
     * 将报表片段中的 filter、title、report、handlers 合并到模板中
     *
     */
    @Throws(Exception::class)
    fun modifyPage(reportFragment: JsonArray) {
        val view = rawJson.get("view")?.asJsonObject
        val body = view?.get("body")?.asJsonObject
        val content = body?.get("content")?.asJsonArray
        content?.let {
            reportFragment.forEach { rawItem ->
                val protocol = rawItem.asJsonObject.get("protocol")
                // The protocol is a JSON document encoded as a string, so it is parsed a second
                // time here.
                val json = Gson().fromJson(protocol.asString, JsonElement::class.java)
                val item = json.asJsonObject ?: return@forEach
                val reportDesc = item.get("reportdesc")?.asJsonObject ?: return@forEach
                val code = reportDesc.get("code").asString
                // Searched depth first through nested content and tabboard cards; fragments whose
                // code matches no report node are skipped.
                val findContent = findOldReport(code, content)
                if (findContent?.second != null) {
                    // Example: a fragment
                    // {reportdesc:{code:"r1",filter:F,report:{chart:C},title:T}} gives the r1
                    // report node content [F], key chart set to C and title T, replacing any keys
                    // of the same name.
                    val pageContent = findContent.second?.get("content")?.asJsonArray ?: JsonArray()
                    // 找到对应报表
                    if (findContent.second?.get("type")?.asString == "report"
                        && findContent.second!!.get("reportdesccode").asString == code
                    ) {
                        reportDesc.get("filter")?.let { pageContent.add(it) }
                        reportDesc.get("report")?.let {
                            (it as? JsonObject)?.keySet()?.forEach { key ->
                                findContent.second?.add(key, (it as JsonObject)[key])
                            }
                        }
                        reportDesc.get("title")?.let { findContent.second?.add("title", it) }
                    }
                    // Written back only when non-empty, so a fragment without a filter leaves an
                    // absent content key absent.
                    if (pageContent.size() > 0) {
                        findContent.second?.add("content", pageContent)
                    }
                }
            }

        }

        // A second pass re-decodes every protocol; fragments with no handlers array are dropped
        // and the rest are flattened in fragment order.
        val handlers: List<JsonElement> = reportFragment.mapNotNull { rawItem ->
            val protocol = rawItem.asJsonObject.get("protocol")
            val json = Gson().fromJson(protocol.asString, JsonElement::class.java)
            val handlers = json.asJsonObject?.get("reportdesc")?.asJsonObject?.get("handlers")?.asJsonArray
            handlers
        }.flatten()

        var pageHandlers = rawJson.get("presenter")?.asJsonObject?.getAsJsonArray("handlers")
        // Fragment handlers are appended only when the page presenter already has a handlers
        // array; otherwise they are discarded.
        if (pageHandlers != null) {
            handlers.forEach { pageHandlers?.add(it) }
            rawJson.get("presenter")?.asJsonObject?.add("handlers", pageHandlers)
        }

        parseViewAndPresenter(rawJson)
    }

    /**
     * Returns Pair(true, node) for the first report node in traversal order whose reportdesccode
     * equals replaceCode, or null when none is found.
     */
    private fun findOldReport(replaceCode: String, content: JsonArray): Pair<Boolean, JsonObject>? {
        for (i in 0 until content.size()) {
            val itemObj = content[i].asJsonObject
            // An item with a content key is searched through rather than checked as a report, even
            // if its type is report.
            if (itemObj.has("content")) {
                //有content，需要继续往下找
                val obj = itemObj["content"]?.asJsonArray?.let { findOldReport(replaceCode, it) }
                if (obj != null) {
                    // 找到后直接返回
                    if (obj.first && obj.second == null) return Pair(true, itemObj)
                    return obj
                }
            } else if (itemObj["type"].asString == "tabboard") {
                // tabboard 找 cards
                val contentObj = itemObj["cards"]?.asJsonArray?.let { findOldReport(replaceCode, it) }
                if (contentObj != null) {
                    // 找到后直接返回
                    if (contentObj.first && contentObj.second == null) return Pair(true, itemObj)
                    return contentObj
                }
            } else if (itemObj["type"].asString == "report") {
                if (replaceCode == itemObj["reportdesccode"].asString) return Pair(true, itemObj)
            }
        }
        return null
    }

    /**
     * Empty overrides, so calls reaching parseView or parsePresenter on this class do nothing;
     * modifyPage invokes the base versions directly.
     */
    override fun parsePresenter(param: JsonObject) {
    }

    override fun parseView(param: JsonObject) {
    }

    class ReportDesc(param: JsonObject) : BaseBean(param) {
        val reportCode: String = getAsString(param, "reportcode")
        val descCode: String = getAsString(param, "desccode")
    }

}
