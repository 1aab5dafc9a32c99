/*
 * Plain control operations plus setting one property on the indexed part of a combined control.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface CombinedCtrlOperation : CtrlOperation {
    fun setCombinedCtrlProperties(ctrlName: String, property: String, value: String, index: Int)
}
