package com.ixrenix.apaas.engine.approvalservice

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation

/**
 * The approval service of the app: approval modules are registered by class name, then start()
 * registers the form-page flow actions (each handed to the module of its version), the page
 * scripts' FlowPageImp object and each module's entry screen as the native page of its id.
 */
object AppApprovalService {

    fun moduleRegister(className: String) {
        ApprovalRegisterMap.register(className)
    }

    fun start() {
        ActionRegister.register("handlerflow", AppHandlerFlowBean::class.java.name, HandlerFlowDelegate::class.java.name)
        ActionRegister.register("preaddflow", AppPreAddFlowBean::class.java.name, PreAddFlowDelegate::class.java.name)
        UIFlyCodeBizOperation.registerUIFlyCodeImp(FlowPageImp::class.java.name)
        ApprovalRegisterMap.getRegisterModules().forEach { NativeActivityRegister.register(it.getId(), it.getEnter()) }
    }
}
