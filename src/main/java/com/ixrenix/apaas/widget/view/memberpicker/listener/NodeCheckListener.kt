package com.ixrenix.apaas.widget.view.memberpicker.listener

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node

/**
 * Hears a member being ticked or unticked in the picker lists.
 */
interface NodeCheckListener {
    fun check(node: Node, checked: Boolean)
}
