/*
 * Starts the activity for a form page, looking the page up by code or by name, then wrapping the
 * caller's parameters and choosing a title before handing them to FormPageNavHelper.
 */
package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.persistence.UIForm

/**
 * 表单页面任务运行控制入口
 */
object FormPageActivityEntry {
    fun start(activity: Activity, pageCode: String, params: Map<String, Any?>? = null) {
        val pageIndex = UIForm.getPageIndex(pageCode) ?: throw PageNotFoundException(pageCode)
        val linkParam = params ?: emptyMap<String, Any?>()
        // Null params give an empty map, params already holding "__linkparam" pass unchanged, and
        // any other map is nested under "__linkparam", e.g. {id=5} becomes {__linkparam={id=5}}.
        val finalParam = if (params?.containsKey("__linkparam") != false) {
            linkParam
        } else {
            mutableMapOf("__linkparam" to params)
        }
        val cls = PageTypeFactory.formPageActivity(pageIndex.pageType)
        // A non-empty "title" param overrides the page index title.
        val title = if (params != null && params["title"] != null && params["title"].toString().isNotEmpty()) params["title"].toString() else pageIndex.title
        FormPageNavHelper.BuildParam(pageCode)
            .setTitle(title)
            .setPageType(pageIndex.pageType)
            .setParam(finalParam)
            .startActivity(activity, cls)
    }

    fun startByPageName(activity: Activity, pageName: String, params: Map<String, Any?>? = null) {
        val pageCode = UIForm.getPageCode(pageName) ?: throw PageNotFoundException(pageName)
        return start(activity, pageCode, params)
    }
}
