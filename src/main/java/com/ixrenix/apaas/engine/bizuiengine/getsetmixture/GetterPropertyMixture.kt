/*
 * Describes one field of a data getter, taken from one of three sources: a DataPropertyBean
 * protocol, an FCControlValueGetter, or an FCArrayRowControlValueGetter. Each constructor sets
 * exactly one source. Each getter checks the sources in a fixed order (protocol first) and returns
 * "" when the source has no value. Not every source supplies every property; for example, ctrlCode
 * and defaultValue come only from the protocol.
 */
package com.ixrenix.apaas.engine.bizuiengine.getsetmixture

import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayRowControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter

class GetterPropertyMixture {
    private var _protocol : DataPropertyBean? = null
    val protocol : DataPropertyBean?
        get() = _protocol

    private var _arrayRowCtrlFlycode : FCArrayRowControlValueGetter? = null
    val arrayRowCtrlFlycode : FCArrayRowControlValueGetter?
        get() = _arrayRowCtrlFlycode

    private var _ctrlFlycode : FCControlValueGetter? = null
    val ctrlFlycode : FCControlValueGetter?
        get() = _ctrlFlycode


    /**
     * Checks the protocol, then the control getter, then the array-row getter. A null component
     * from either getter becomes "".
     */
    val component: String
        get() {

            if (protocol != null) {
                return protocol!!.ctrl.component
            }

            if (ctrlFlycode != null) {
                return ctrlFlycode!!.component ?: ""
            }

            if (arrayRowCtrlFlycode != null) {
                return arrayRowCtrlFlycode!!.component ?: ""
            }
            return ""

        }

    /**
     * The control getter is not consulted here, so an instance built from FCControlValueGetter
     * always returns "".
     */
    val keyName: String
        get() {

            if (protocol != null) {
                return protocol!!.name
            }

            if (arrayRowCtrlFlycode != null) {
                return arrayRowCtrlFlycode!!.key ?: ""
            }

            return ""
        }

    val ctrlCode: String
        get() {
            if (protocol != null) {
                return protocol!!.ctrl.code
            }
            return ""
        }

    /**
     * Only the array-row getter supplies a name; the protocol and control-getter cases return "".
     */
    val ctrlName: String
        get() {
            if (arrayRowCtrlFlycode != null) {
                return arrayRowCtrlFlycode!!.name ?: ""
            }
            return ""
        }

    /**
     * The default value exists only in the protocol, so both getter-based instances report "".
     */
    val defaultValue: String
        get() {
            return if (protocol != null) {
                protocol!!.value
            } else ""
        }

    constructor(protocol: DataPropertyBean) {
        _protocol = protocol
    }

    constructor(ctrlFlycode: FCControlValueGetter) {
        _ctrlFlycode = ctrlFlycode
    }

    constructor(arrayRowCtrlFlycode: FCArrayRowControlValueGetter) {
        _arrayRowCtrlFlycode = arrayRowCtrlFlycode
    }

}
