/*
 * Receives the single node that a delete action applies to.
 */
package com.ixrenix.apaas.widget.view.memberpicker.listener

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node

interface OnMultiDelListener {
    fun onDelete(node: Node)
}
