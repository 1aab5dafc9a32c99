/*
 * Node callback whose invoke accepts a node and changes no state.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.widget.view.objpicker.bean.Node

internal class SelectAllNodeAction : Function1<Node, Unit> {
    override fun invoke(node: Node) {}
}
