package com.ixrenix.apaas.widget.view.objpicker

import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * Decides whether an item may be ticked and hears each tick; false from onChecked unticks it.
 */
interface NodeCheckListener {
    fun onChecked(isChecked: Boolean, node: Node): Boolean

    fun isEnable(node: Node): Boolean = true
}
