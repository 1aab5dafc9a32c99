/*
 * Hooks through which a page reaches its host activity, its menu and title areas, and its body
 * container.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import android.app.Activity
import android.view.View

interface FormPage2Callback {
    val activity: Activity?   // 视图的容器Activity
    fun renderPageMenu(menu: View?)    // 渲染页面菜单
    fun renderPageTitle(anyElement: Any)     // 渲染页面头部标题
    fun renderBodyToView(): View   // 渲染页面主体内容
}
