/*
 * Hosts a flow page: the base class configures the scaffold first, then the page-switch layout is
 * set, and its passform view receives the page body.
 */
package com.ixrenix.apaas.vm.scene.flowPage

import android.view.View
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2

class FormFlowPageActivity2: FormPageBaseActivity2() {
    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_page_switch2)
    }

    override fun renderBodyToView(): View {
        return findViewById<View>(com.ixrenix.apaas.engine.R.id.passform) as View
    }
}
