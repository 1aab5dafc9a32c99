package com.ixrenix.apaas.engine.bizuiengine.protocol

/**
 * Adds a property write addressed by index, and every implementer has to provide it.
 */
interface FCCombinedCtrlProtocol: FCControlProtocol {
    /**
     * 修改组合控件的属性值
     * @param property 属性名
     * @param value 属性值
     * @param index 属性索引
     */
    fun setProperty(property: String, value: String, index: Int)


}
