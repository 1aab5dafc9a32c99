package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter

/**
 * 供自定义控件使用的协议组合
 */
interface FCControlProtocol {

    /**
     * 更新控件属性
     * @param property String
     * @param value Any?
     */
    fun updateControlProperty(property: String, value: Any?){

    }

    /**
     * 获取自定义控件属性值
     * @param property String
     * @return Any?
     */
    fun fetchControlPropertyValue(property: String): Any? {
        // The null default means no value, and it cannot be told apart from a property that is set
        // to null.
        return null
    }

    /**
     * 触发事件
     * @param trigger String 方法名
     */
    fun callControlTriggerEvent(trigger: String){
    }

    /**
     * 提供给引擎，自定义控件更新值
     * @param value Any?
     * @param setter getset
     */
    fun updateControlValue(value: Any?, setter: FCSetter?) {
    }

    /**
     * 提供给引擎，获取自定义控件值
     * @param getter getset
     * @return Any? 自定义控件的值
     */
    fun fetchControlValue(getter: FCGetter?): Any? {
        // By default the engine reads null from a custom control that does not override this.
        return null
    }

}
