package com.ixrenix.apaas.vm.scene.popview

import androidx.appcompat.app.AlertDialog

/**
 * Lets the close-sub-view action dismiss an open pop view.
 */
class PopViewCloseListener(
    private val dialog: AlertDialog,
    private val vm: FormPopViewViewModel
) : FormPopViewViewModel.ClosePopViewListener {
    override fun dismissDialog() {
        PopSubviewHandler.dismissAndCloseKeyBoard(dialog)
    }
}
