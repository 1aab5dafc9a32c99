/*
 * Container for a switchable form page that inflates activity_page_switch2 and uses passform as
 * the body. The menu view passed in is ignored. Instead, the menu of the currently selected
 * sub-page of a FormSwitchPage2 is shown, built with that sub-page's live activity. Unlike the
 * base class, a non-empty incoming title overrides the navParam title and replaces any title
 * already shown.
 */
package com.ixrenix.apaas.engine.bizuiengine.activity

import android.view.View
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormSwitchPage2

/**
 * 有切换能力的小程序
 */
class FormSwitchPageActivity2 : FormPageBaseActivity2() {
    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_page_switch2)
    }

    override fun renderBodyToView(): View = findViewById<View>(R.id.passform) as View

    override fun renderPageMenu(menu: View?) {
        val formPage = formPage
        if (formPage is FormSwitchPage2) {
            val subPage = formPage.subPages[formPage.selectedPageCode] as? FormPage2
            val act = subPage?.pageCallback?.activity
            // The menu is only rebuilt when the selected sub-page still reports an activity that
            // is not finishing or destroyed.
            if (act != null) {
                val vm = subPage.uiSet?.menuViewModel
                navigationBar.setRightMenuView(vm?.getView(act))
            }
        }
    }

    override fun renderPageTitle(anyElement: Any) {
        if (anyElement is String) {
            val newTitle = anyElement.takeIf { it.isNotEmpty() } ?: navParam?.title ?: ""
            navigationBar.setTitle(newTitle)
        } else if (anyElement is View) {
            navigationBar.setNavCenterView(anyElement)
        }
    }
}
