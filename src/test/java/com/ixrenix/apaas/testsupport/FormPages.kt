package com.ixrenix.apaas.testsupport

import android.app.Activity
import android.view.View
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback

/** A page of [protocol] bound into [host]'s content as a form screen binds it; returns the page and its body. */
fun bindPage(host: Activity, protocol: String): Pair<FormPage2, FormDynamicView> {
    val page = FormPage2(PageBean(JsonParser.parseString(protocol).asJsonObject, protocol))
    val body = FormDynamicView(host)
    host.setContentView(body)
    page.binding(object : FormPage2Callback {
        override val activity: Activity = host
        override fun renderPageMenu(menu: View?) {}
        override fun renderPageTitle(anyElement: Any) {}
        override fun renderBodyToView(): View = body
    })
    return page to body
}
