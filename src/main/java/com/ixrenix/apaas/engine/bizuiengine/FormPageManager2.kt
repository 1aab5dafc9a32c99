/*
 * Caches loaded form pages by page code; loadPage parses the page JSON and builds the page class
 * chosen by the bean's type, replacing any cached entry.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * 客户端加载到缓存内的表单页面
 */
object FormPageManager2 {

    private val map: MutableMap<String, FormPage2> = LinkedHashMap()

    fun loadPage(pageCode: String): FormPage2 {
        val pageBean = FormJsonParser2.parse(pageCode)
        val page = PageTypeFactory.formPage(pageBean.type)
            .constructors
            .first()
            .newInstance(pageBean) as FormPage2
        map[pageCode] = page
        return page
    }

    /**
     * Returns the removed page, or null if none was cached.
     */
    fun unloadPage(pageCode: String): FormPage2? {
        return map.remove(pageCode)
    }

    fun findPage(pageCode: String): FormPage2? {
        return map[pageCode]
    }

}
