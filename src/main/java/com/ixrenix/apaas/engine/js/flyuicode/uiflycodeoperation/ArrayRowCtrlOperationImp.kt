/*
 * Forwards script requests about controls inside array rows to the array control that owns them.
 * Each method enters a dataVMSet.readVM block and finds the first view model that implements
 * ArrayRowControlFCProtocol, is a ViewVM and is named arrayCtrlName. It then delegates with the
 * row's indexPath; when nothing matches, setters do nothing and the hidden getter returns false.
 * Boolean readonly and required flags become "1"/"0" strings and go through
 * setArrayRowsCtrlProperty.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayRowCtrlOperation

/**
 * desc   : 界面操作-数组行内控件
 */
internal interface ArrayRowCtrlOperationImp : BaseOperation, ArrayRowCtrlOperation {

    override fun getArrayRowCtrlHidden(ctrlName: String?, arrayCtrlName: String?, indexPath: Map<*, *>?): Boolean {
        // A null array name returns false at once, without reading the view models.
        arrayCtrlName ?: return false
        return formPage2.dataVMSet.readVM {
            val arrayProtocol = it.firstOrNull { vm -> vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName } as? ArrayRowControlFCProtocol
            // Both a missing array control and a null answer from it yield false.
            arrayProtocol?.getArrayRowCtrlHidden(ctrlName, indexPath) ?: false
        } as Boolean
    }

    override fun getArrayRowCtrlReadonly(ctrlName: String?, arrayCtrlName: String?, indexPath: Any?): Boolean {
        return false
    }

    override fun setArrayRowCtrlReadonly(isReadonly: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        // Only true maps to "1"; false and null both send "0", so a null flag clears readonly.
        setArrayRowsCtrlProperty(if (isReadonly == true) "1" else "0", "readonly", ctrlName, arrayCtrlName, indexPath)
    }

    override fun setArrayRowCtrlRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        setArrayRowsCtrlProperty(if (isRequired == true) "1" else "0", "required", ctrlName, arrayCtrlName, indexPath)
    }

    override fun setArrayRowsCtrlHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        formPage2.dataVMSet.readVM {
            val arrayProtocol = it.firstOrNull { vm -> vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName } as? ArrayRowControlFCProtocol
            // An indexPath that is not a Map reaches the array control as null.
            arrayProtocol?.setArrayRowsCtrlHidden(isHidden, ctrlName, indexPath as? Map<*, *>)
        }
    }

    override fun setArrayRowsCtrlProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        formPage2.dataVMSet.readVM {
            val arrayProtocol = it.firstOrNull { vm -> vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName } as? ArrayRowControlFCProtocol
            // The delegate takes indexPath before ctrlName, the reverse of this method's parameter
            // order.
            arrayProtocol?.setArrayRowCtrlProperty(newValue, propertyName, indexPath as? Map<*, *>, ctrlName)
        }
    }

}
