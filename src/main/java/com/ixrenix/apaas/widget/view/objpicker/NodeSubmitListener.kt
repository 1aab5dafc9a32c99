/*
 * Receives the nodes chosen when the picker is submitted; the list may be null.
 */
package com.ixrenix.apaas.widget.view.objpicker

import com.ixrenix.apaas.widget.view.objpicker.bean.Node

interface NodeSubmitListener {
    fun onSubmit(nodes: List<Node>?)
}
