/*
 * Describes one field of a data setter, taken from one of four sources. The sources are: a
 * DataPropertyBean protocol, an FCControlValueSetter, an FCArrayRowControlValueSetter, or a
 * key/property string pair that SetterMixture builds from picker rules. Each constructor sets
 * exactly one source. Getters check the sources in a fixed order and fall back to "". The pair is
 * mapped so that its first string is the keyName and its second string is the component.
 */
package com.ixrenix.apaas.engine.bizuiengine.getsetmixture

import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayRowControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueSetter

class SetterPropertyMixture {
    private var _protocol : DataPropertyBean? = null
    val protocol : DataPropertyBean?
        get() = _protocol

    private var _arrayRowCtrlFlycode : FCArrayRowControlValueSetter? = null
    val arrayRowCtrlFlycode : FCArrayRowControlValueSetter?
        get() = _arrayRowCtrlFlycode

    private var _ctrlFlycode : FCControlValueSetter? = null
    val ctrlFlycode : FCControlValueSetter?
        get() = _ctrlFlycode

    /**
     * First holds the picker rule's "key" string, and second holds its "property" string.
     */
    private var _pair : Pair<String, String>? = null
    val pair : Pair<String, String>?
        get() = _pair

    val component : String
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
            // For a picker-derived entry, the rule's property string is reported as the component.
            if (pair != null) {
                return pair!!.second
            }
            return ""
        }

    /**
     * The control setter is not consulted, so an instance built from FCControlValueSetter returns
     * "".
     */
    val keyName: String
        get() {
            if (protocol != null) {
                return protocol!!.name
            }
            if (arrayRowCtrlFlycode != null) {
                return arrayRowCtrlFlycode!!.key ?: ""
            }
            if (pair != null) {
                return pair!!.first
            }
            return ""
        }

    /**
     * Only the protocol supplies a control code; all other sources give "".
     */
    val ctrlCode: String
        get() {
            if (protocol != null) {
                return protocol!!.ctrl.code
            }
            return ""
        }

    /**
     * Only the array-row setter supplies a name.
     */
    val ctrlName : String
        get() {
            return arrayRowCtrlFlycode?.name ?: ""
        }

    /**
     * The alias comes only from the protocol, so every flycode- or pair-built instance returns "".
     */
    val alise: String
        get() {
            return if (protocol != null) {
                protocol!!.alias
            } else ""
        }


    constructor(protocol: DataPropertyBean) {
        _protocol = protocol
    }

    constructor(ctrlFlycode: FCControlValueSetter) {
        _ctrlFlycode = ctrlFlycode
    }

    constructor(arrayRowCtrlFlycode: FCArrayRowControlValueSetter) {
        _arrayRowCtrlFlycode = arrayRowCtrlFlycode
    }

    constructor(pair: Pair<String, String>) {
        _pair = pair
    }
}
