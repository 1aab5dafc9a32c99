/*
 * Lets scripts set a property on one indexed part of a combined control. Inside writeVM it
 * forwards property, value and index to the first FCCombinedCtrlProtocol ViewVM named ctrlName;
 * with no match nothing changes.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCCombinedCtrlProtocol
import com.ixrenix.apaas.engine.uiflycode.operation.CombinedCtrlOperation

/**
 * desc   : 组合控件操作
 */
internal interface CombinedCtrlOperationImp : CtrlOperationImp, CombinedCtrlOperation {

    override fun setCombinedCtrlProperties(ctrlName: String, property: String, value: String, index: Int) {
        formPage2.dataVMSet.writeVM {
            val viewVM = it.firstOrNull { vm -> vm is FCCombinedCtrlProtocol && vm is ViewVM && vm.name == ctrlName } as? FCCombinedCtrlProtocol
            viewVM?.setProperty(property, value, index)
        }
    }
}
