/*
 * Checks form controls against their constraints and reports failures as a ConstrainException
 * carrying formID. validateGettersValue checks each getter in turn. A getter with a control code
 * is checked by the matching constraint-check view VM, which receives the getter. A getter without
 * one has its properties checked by validatePropertiesValue. Across getters, only the first
 * failure is kept and it is thrown after every getter has been checked, whereas
 * validatePropertiesValue gathers all failing messages into one exception.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.exception.ConstrainException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol

/**
 * Description:值校验工具类
 */
object ValueValidator {
    /**
     * Description:校验getterSetter
     */
    @Throws(ConstrainException::class)
    fun validateGettersValue(formID: String, vms: Array<DataVM>, getters: List<GetterMixture>) {
        // Holds the first failure only; later getters are still checked, but their failures are
        // not recorded.
        var exception: ConstrainException? = null
        for (getter in getters) {
            if (getter.ctrlCode.isNotEmpty()) {
                // 有控件编码
                val ctrlCode = getter.ctrlCode
                val vm = vms.firstOrNull { it is ConstraintCheckProtocol && it is ViewVM && it.code == ctrlCode }
                val vmCCP = vm as? ConstraintCheckProtocol
                if (vmCCP != null) {
                    val result = vmCCP.constraintCheck(getter)
                    // A null result counts as passing.
                    if (result != null && exception == null) {
                        if (!result.isTrue()) {
                            exception = ConstrainException(formID)
                            // When the result carries no message, the control code plus a fixed
                            // text is used instead.
                            exception.addErrorMessage(result.message ?: (getter.ctrlCode + "控件值不能为空"))
                        }
                    }
                }
            } else {
                // 无控件
                try {
                    validatePropertiesValue(formID, vms, getter.properties)
                } catch (e: ConstrainException) {
                    if (exception == null) {
                        // An earlier exception is kept, so messages from later property groups are
                        // dropped.
                        exception = e
                    }
                }
            }
        }
        if (null != exception) {
            throw exception
        }
    }

    /**
     * Description:校验getter properties
     */
    @Throws(ConstrainException::class)
    fun validatePropertiesValue(
        formID: String,
        vms: Array<DataVM>,
        properties: List<GetterPropertyMixture>
    ) {
        val msgs = mutableListOf<String>()
        for (property in properties) {
            val ctrlCode = property.ctrlCode
            // Properties without a control code are not validated.
            if (ctrlCode.isEmpty()) {
                continue
            }
            val vm = vms.firstOrNull { it is ConstraintCheckProtocol && it is ViewVM && it.code == ctrlCode }
            val vmCCP = vm as? ConstraintCheckProtocol
            if (vmCCP != null) {
                // Passes null here, whereas the getter-level check passes the getter itself.
                val result = vmCCP.constraintCheck(null)
                if (!result.isTrue()) {
                    val message = result.message
                    // An empty message is replaced by the control code plus the fixed text.
                    if (message.isNotEmpty()) {
                        msgs.add(message)
                    } else {
                        msgs.add(ctrlCode + "控件值不能为空")
                    }
                }
            }
        }
        // For example, two failing controls produce one exception holding two messages, in the
        // order of properties.
        if (msgs.isNotEmpty()) {
            val exception = ConstrainException(formID)
            for (msg in msgs) {
                exception.addErrorMessage(msg)
            }
            throw exception
        }
    }
}
