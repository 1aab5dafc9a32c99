/*
 * Declares page-level operations: reading and writing page data, reading link parameters and the
 * title, navigating to or back from pages by name, code or count, showing progress and alerts,
 * firing events and opening a sub-view.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.uiflycode.AlertCallback

/*
 * 页面操作
 */
interface PageOperation {

    fun getPageData(key: String): Any?
    fun setPageData(values: Map<*, *>?)
    /**
     * Single-key overload of the map form above.
     */
    fun setPageData(key: String, value: Any?)

    fun getLinkParams(): Map<*, *>
    fun getTitle(): String?
    fun constraintCheck(scopeType: String?): Boolean
    fun setTitle(title: String?)
    fun linkToPage(name: String, params: Map<*, *>?)
    fun linkToPageCode(pageCode: String?, params: Map<*, *>?)
    fun returnToPage(pageName: String?)
    fun returnToPageCode(pageCode: String?)
    fun returnToPageCount(count: Int)
    fun applyLayout()
    fun openProgress(msg: String?)
    fun closeProgress()
    fun callEvent(eventKey: String?, params: Map<*, *>?)
    fun runEvent(eventName: String?, params: Map<*, *>?)
    fun alert(type: String?, msg: String?, titles: Array<String?>?, callback: AlertCallback?)
    fun popsubview(viewCode: String, viewWidth: String, viewHeight: String, viewTitle: String)

}
