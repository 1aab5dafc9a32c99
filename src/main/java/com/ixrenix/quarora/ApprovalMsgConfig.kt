package com.ixrenix.quarora

/** The tenant's approval message settings (the main screen loads them at start). */
class ApprovalMsgConfig {
    companion object {
        @JvmStatic
        fun loadApprovalMsgConfig() = ApprovalMsgConfig()
    }
}
