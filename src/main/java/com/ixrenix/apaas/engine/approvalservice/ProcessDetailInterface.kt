package com.ixrenix.apaas.engine.approvalservice

/** A screen showing a process task; its detail goes to the page scripts (FlowPageImp.currentInfo). */
interface ProcessDetailInterface {
    fun getProcessDetail(): Map<String, Any>?
}
