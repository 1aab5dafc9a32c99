/*
 * Wraps a page-flow bean as a view model for a navigation menu. It exposes the bean's code, an
 * always-empty name, and a list of title/page-code entries used as flow steps. The list is filled
 * from the bean's page references on the first read that finds it empty. Menu data pushed through
 * the protocol is appended to the same list.
 */
package com.ixrenix.apaas.vm.scene.flowPage

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.vm.scene.flowPage.bean.PageFlowBean

class FlowPageVM : ViewVM, NavigationMenuProtocol {

    val pageFlowBeans: PageFlowBean

    constructor(pageFlowBeans: PageFlowBean) : super() {
        this.pageFlowBeans = pageFlowBeans
    }

    override val code: String
        get() {
            return pageFlowBeans.code
        }

    override val name: String
        get() {
            return ""
        }

    class RefItem(val title: String, val pageCode: String)

    private val _refItems = mutableListOf<RefItem>()

    /**
     * Each read returns a new array. The list is filled only while empty, so if menu data arrived
     * first, the bean's references are never added.
     */
    val refItems: Array<RefItem>
        get() {
            if (_refItems.isEmpty()) {
                val pageRefs = pageFlowBeans.pageRefs
                if (pageRefs.isNotEmpty()) {
                    pageRefs.forEach { pg ->
                        _refItems.add(RefItem(pg.title, pg.pageCode))
                    }
                }
            }
            return _refItems.toTypedArray()
        }

    /**
     * 配置菜单
     */
    override fun updateMenuValue(menuData: List<Any>) {
        menuData.forEach {
            // Every element must be a PageNavigationModel, or the cast throws.
            val pmenu = it as PageNavigationModel
            _refItems.add(RefItem(pmenu.title, pmenu.pagecode))
        }
    }
}
