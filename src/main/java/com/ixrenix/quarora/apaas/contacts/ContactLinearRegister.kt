package com.ixrenix.quarora.apaas.contacts

import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister
import com.ixrenix.quarora.apaas.contacts.activity.ContactLinearActivity
import com.ixrenix.quarora.apaas.ui.activity.ModuleListActivity

/**
 * Binds the native page codes of the contacts list, the module list and the cost manager to their
 * activities in NativeActivityRegister, so that a "native:<code>" link opens them.
 */
object ContactLinearRegister {

    fun register() {
        NativeActivityRegister.register("appcontactspage", ContactLinearActivity::class.java)
        NativeActivityRegister.register("modulelist", ModuleListActivity::class.java)
        NativeActivityRegister.register("costmanage", "com.ixrenix.quarora.form.costmanager.ui.FormCostManageActivity")
    }
}
