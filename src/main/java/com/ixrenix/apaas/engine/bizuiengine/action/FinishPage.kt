/*
 * Closes the page named by pageCode when it is set, and otherwise calls finishPage with no
 * argument.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation

class FinishPage(val pageCode: String? = null) : FinishAction() {
    override fun exit() {
        if(pageCode.isNullOrEmpty()) {
            FormPageNavigation.finishPage()
        } else {
            FormPageNavigation.finishPage(pageCode!!)
        }
    }
}
