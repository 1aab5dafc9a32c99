/*
 * Presents one data-getter source behind a single set of read-only properties: either a
 * DataGetterBean protocol (with or without an EventContext) or an FCArrayControlValueGetter. Each
 * constructor fills only its own backing field, so the other source stays null for the life of the
 * instance. Each derived property checks the protocol first, then the array getter, and falls back
 * to an empty string, an empty list or a default enum value. The properties getter wraps each
 * field entry in a GetterPropertyMixture so callers read per-field data the same way whatever the
 * source, and all values are recomputed on every access.
 */
package com.ixrenix.apaas.engine.bizuiengine.getsetmixture

import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter

/**
 * 集成获取表单数据的能力：获取数据的范围可以选择【模型驱动的 model 协议】，也可以选择【开发者自定义驱动的 Flycode】
 */
class GetterMixture {

    /**
     * Only the two-argument constructor sets this, so it is null for every other instance.
     */
    private var _eventContext : EventContext? = null
    val eventContext : EventContext?
        get() = _eventContext

    private var _protocol : DataGetterBean? = null
    val protocol : DataGetterBean?
        get() = _protocol

    private var _arrayCtrlFlycode : FCArrayControlValueGetter? = null
    val arrayCtrlFlycode : FCArrayControlValueGetter?
        get() = _arrayCtrlFlycode

    constructor(protocol: DataGetterBean) {
        _protocol = protocol
    }

    constructor(eventContext: EventContext, protocol: DataGetterBean) {
        _eventContext = eventContext
        _protocol = protocol
    }

    constructor(arrayCtrlFlycode: FCArrayControlValueGetter) {
        _arrayCtrlFlycode = arrayCtrlFlycode
    }

    /**
     * The protocol name takes precedence; otherwise the array getter's name is used, and it is ""
     * when that is null.
     */
    val keyName : String
        get() {
            if (protocol != null) {
                return protocol!!.name
            }

            return arrayCtrlFlycode?.name ?: ""
        }

    /**
     * Only the protocol side carries a control code, so an instance built from an array getter
     * always reports "".
     */
    val ctrlCode : String
        get() {
            if (protocol != null) {
                return protocol!!.ctrl.code
            }
            return ""
        }

    /**
     * Reads only the array getter, so a protocol-built instance gets "" here even though keyName
     * returns the protocol's name.
     */
    val ctrlName : String
        get() {
            return arrayCtrlFlycode?.name ?: ""
        }

    val properties : List<GetterPropertyMixture>
        get() {
            if (protocol != null) {
                return protocol!!.properties.map { GetterPropertyMixture(it) }
            }
            if (arrayCtrlFlycode != null) {
                // Null rule entries are dropped before wrapping, and a null rules list yields an
                // empty list.
                return arrayCtrlFlycode?.rules?.filterNotNull()?.map { GetterPropertyMixture(it) } ?: emptyList()
            }
            return emptyList()

        }

    val scope: ScopeType
        get() {
            val scopeType: String = if (protocol != null) {
                protocol!!.ctrl.scope
            } else if (arrayCtrlFlycode != null) {
                arrayCtrlFlycode?.scope ?: ""
            } else {
                ""
            }
            // Matching is exact and case-sensitive, and unknown or empty values default to ALL;
            // for example "Focused" or "" both give ALL.
            return when (scopeType) {
                "focused" -> ScopeType.FOCUSED
                "modified" -> ScopeType.MODIFIED
                "all" -> ScopeType.ALL
                "checked" -> ScopeType.CHECKED
                else -> ScopeType.ALL
            }
        }

    val dataType : DataType
        get() {
            var dataTypeString = ""
            if (protocol != null) {
                dataTypeString = protocol!!.dataType
            }
            // This check runs after the protocol check, so the array getter's value would win.
            // Because each constructor sets only one source, only one of the two branches ever
            // applies.
            if (_arrayCtrlFlycode != null) {
                dataTypeString = _arrayCtrlFlycode!!.dataType
            }
            // "1" maps to LIST; "0", "" and any other string map to SINGLE.
            return if (dataTypeString == "0") {
                DataType.SINGLE
            } else if (dataTypeString == "1") {
                DataType.LIST
            } else {
                DataType.SINGLE
            }
        }

    enum class ScopeType {
        /// 全部
        ALL,
        /// 已修改的
        MODIFIED,
        /// 已选择的
        CHECKED,
        /// 当前聚焦的
        FOCUSED
    }

    enum class DataType {
        /// 单行数据
        SINGLE,
        /// 多行数据
        LIST
    }

}
