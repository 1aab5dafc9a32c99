/*
 * Builds a list of navigation keys from the action's folder key plus every non-empty string
 * property value, looks up navigation nodes for that list, and pushes them into the matching menu
 * control. Property values are read through the page's view-model set and the menu is found in a
 * second read pass. The handler always reports success.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.PageListRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.persistence.PageNavigation

class PageListRequestHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast needs the dispatcher to send only PageListRequestBean here; any other bean
        // throws ClassCastException.
        val pageListRequestBean = actionBean as PageListRequestBean
        // The folder key is always the first element, and business values follow it in map order.
        val params = ArrayList<String>()
        params.add(pageListRequestBean.folderKey)

        // A null readVM result falls back to an empty map, so the lookup then gets just the folder
        // key.
        val bizData = formPage.dataVMSet.readVM {
            val memValues = pageListRequestBean.bizProperties.map { GetterPropertyMixture(it) }
            val memFetchValues = ValueFetcher.fetchPropertiesValue(formPage.uiFlyCodePage, it, memValues)
            memFetchValues.bizData
        } ?: mutableMapOf()
        bizData.values.forEach {
            // Only non-empty strings are added; for example, the values "a", "" and 5 add only
            // "a".
            if (it is String && it.isNotEmpty()) {
                params.add(it)
            }
        }
        val navigationNodes = PageNavigation.getNavigationNode(params.toTypedArray())


        // Picks the first view model that is both a NavigationMenuProtocol and a ViewVM with code
        // equal to ctrlCode; if none matches, the fetched nodes are dropped.
        formPage.dataVMSet.readVM { vms ->
            val vm = vms.firstOrNull {
                if (it is NavigationMenuProtocol && it is ViewVM) {
                    pageListRequestBean.ctrlCode == it.code
                } else false
            } as NavigationMenuProtocol?
            vm?.updateMenuValue(navigationNodes)
        }
        return ActionResult(ActionResult.Type.YES)
    }

}
