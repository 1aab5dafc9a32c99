package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.activity.FormSwitchPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.bean.switchpage.SwitchPageBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormSwitchPage2

/**
 * Page type (pageinfo.type of a page protocol) -> the bean that parses the protocol, the page
 * that runs it and the screen that shows it. Other parts register their own types at start; a
 * type that nobody registered runs as a normal page.
 */
object PageTypeFactory {
    private class PageType(val bean: Class<*>, val page: Class<*>, val activity: Class<*>)

    private val normal = PageType(PageBean::class.java, FormPage2::class.java, FormPageActivity2::class.java)
    private val switch = PageType(SwitchPageBean::class.java, FormSwitchPage2::class.java, FormSwitchPageActivity2::class.java)

    private val types: MutableMap<String, PageType> = mutableMapOf(
        "1" to normal,
        "200" to normal,
        "2" to switch
    )

    fun register(
        type: String,
        beanClass: Class<out PageBean>,
        pageClass: Class<out FormPage2>,
        activityClass: Class<out Activity>
    ) {
        types[type] = PageType(beanClass, pageClass, activityClass)
    }

    fun formPageBean(type: String): Class<*> = (types[type] ?: normal).bean

    fun formPage(type: String): Class<*> = (types[type] ?: normal).page

    fun formPageActivity(type: String): Class<*> = (types[type] ?: normal).activity
}
