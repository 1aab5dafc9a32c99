/*
 * Hears a dropdown dialog's confirmed index, its delete action, and its dismissal, with whether
 * the user caused it.
 */
package com.ixrenix.apaas.widget.view.dropdown

interface DropDownListDialogDelegate {
    fun onConfirm(index: Int)

    fun onDelete()

    fun onDismiss(fromUser: Boolean)
}
