package com.ixrenix.apaas.engine.form

import com.ixrenix.quarora.ApprovalMsgConfig

/** The tenant's approval message settings, stored once the main screen has loaded them. */
object ApprovalConfigStore {
    var approvalConfig: ApprovalMsgConfig? = null
        private set

    fun store(config: ApprovalMsgConfig?) {
        approvalConfig = config
    }
}
