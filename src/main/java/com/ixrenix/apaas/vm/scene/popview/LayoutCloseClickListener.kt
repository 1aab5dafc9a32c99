/*
 * Handles taps on the pop view's close area by clearing the confirm flag, running the close event
 * and then dismissing the dialog.
 */
package com.ixrenix.apaas.vm.scene.popview

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback

/**
 * The pop view's close area: runs its onclose event, then dismisses it.
 */
class LayoutCloseClickListener(
    private val vm: FormPopViewViewModel,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PopSubviewHandler.isClickConfirm = false
        val started = vm.execOnClose(object : EventCompletionCallback {
            override fun handler(success: Boolean) {
                // Dismisses whatever the event reports, success or not.
                PopSubviewHandler.dismissAndCloseKeyBoard(dialog)
            }
        })
        // When no close event was started, no callback comes, so the dialog is dismissed here.
        if (!started) PopSubviewHandler.dismissAndCloseKeyBoard(dialog)
    }
}
