/*
 * Presents one data-setter source behind common read-only properties. The source is one of: a
 * DataSetterBean protocol (with or without an EventContext), an FCArrayControlValueSetter, or an
 * FCPickerControlOptionSetter. Each constructor sets only its own field. Getters check the
 * protocol first, then the array setter, then the picker setter. The properties getter converts
 * every source into SetterPropertyMixture entries; picker rules are turned into key/property
 * string pairs. Since dataType reads only the protocol, instances built from either setter report
 * SINGLE.
 */
package com.ixrenix.apaas.engine.bizuiengine.getsetmixture

import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter

/**
 * 集成设置表单数据的能力：设置的数据可以选择【模型驱动的 model 协议】，也可以选择【开发者自定义驱动的 Flycode】，还可以选择【表格/选取器控件自定义的 Flycode】
 */
class SetterMixture {

    private var _eventContext : EventContext? = null
    val eventContext : EventContext?
        get() = _eventContext

    private var _protocol : DataSetterBean? = null
    val protocol : DataSetterBean?
        get() = _protocol

    private var _arrayCtrlFlycode : FCArrayControlValueSetter? = null
    val arrayCtrlFlycode : FCArrayControlValueSetter?
        get() = _arrayCtrlFlycode

    private var _pickerCtrlFlycode : FCPickerControlOptionSetter? = null
    val pickerCtrlFlycode : FCPickerControlOptionSetter?
        get() = _pickerCtrlFlycode

    constructor(protocol: DataSetterBean) {
        _protocol = protocol
    }

    constructor(eventContext: EventContext, protocol: DataSetterBean) {
        _eventContext = eventContext
        _protocol = protocol
    }

    constructor(arrayCtrlFlycode: FCArrayControlValueSetter) {
        _arrayCtrlFlycode = arrayCtrlFlycode
    }

    /**
     * With only a picker setter, keyName and ctrlName are "" because neither getter consults it.
     */
    constructor(pickerCtrlFlycode: FCPickerControlOptionSetter) {
        _pickerCtrlFlycode = pickerCtrlFlycode
    }

    /**
     * keyName and ctrlName use the same lookup: the protocol name, then the array setter name,
     * then "".
     */
    val keyName: String
        get() {
            if (protocol != null) {
                return protocol!!.name
            }

            return arrayCtrlFlycode?.name ?: ""
        }

    /**
     * Reads the protocol's own ctrlCode field, whereas GetterMixture reads ctrl.code on its
     * protocol.
     */
    val ctrlCode: String
        get() {
            if (protocol != null) {
                return protocol!!.ctrlCode
            }
            return ""
        }

    val ctrlName : String
        get() {
            if (protocol != null) {
                return protocol!!.name
            }
            return arrayCtrlFlycode?.name ?: ""
        }

    val properties: List<SetterPropertyMixture>
        get() {
            if (protocol != null) {
                return protocol!!.properties.map { SetterPropertyMixture(it) }
            }
            if (arrayCtrlFlycode != null) {
                return arrayCtrlFlycode?.rules?.map { SetterPropertyMixture(it) } ?: emptyList()
            }
            if (pickerCtrlFlycode != null) {
                // Each picker rule map is read by its "key" and "property" entries, and a missing
                // or non-String entry becomes "". For example, {"key":"city","property":"label"}
                // gives Pair("city","label"), while {"key":1} gives Pair("","").
                // SetterPropertyMixture later reports the first value as keyName and the second as
                // component.
                return pickerCtrlFlycode?.rules?.map { SetterPropertyMixture(Pair(it["key"] as? String ?: "", it["property"] as? String ?: "")) } ?: emptyList()
            }
            return emptyList()
        }

    /**
     * Only the protocol is consulted. "1" gives LIST, and everything else, including the "" left
     * for flycode-built instances, gives SINGLE.
     */
    val dataType : DataType
        get() {
            var dataTypeString = ""
            if (protocol != null) {
                dataTypeString = protocol!!.dataType
            }
            return if (dataTypeString == "0") {
                DataType.SINGLE
            } else if (dataTypeString == "1") {
                DataType.LIST
            } else {
                DataType.SINGLE
            }
        }

    enum class DataType {
        /// 单行数据
        SINGLE,
        /// 多行数据
        LIST
    }

}
