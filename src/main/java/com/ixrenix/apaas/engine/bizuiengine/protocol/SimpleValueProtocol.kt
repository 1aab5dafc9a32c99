/*
 * Single-value controls expose their value as a string; clearing and emptiness checks build on
 * updateValue and fetchValue.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture

/**
 * 简单数据控件
 * text、number、radio、select
 */
interface SimpleValueProtocol {
    fun emptyValue() {
        // Clearing passes null as both value and mixture.
        updateValue(null, null) //清空数据
    }
    fun isFetchEmptyValue(context: GetterPropertyMixture?): Boolean {
        val result = fetchValue(context)
        // Null or an empty string counts as empty, so with the default fetchValue a control always
        // reads as empty.
        return result == null || result.isEmpty()
    }
    fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return null
    }
    fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?)
}
