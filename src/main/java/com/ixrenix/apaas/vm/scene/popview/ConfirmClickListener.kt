package com.ixrenix.apaas.vm.scene.popview

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback

/**
 * The pop view's confirm button: runs its onconfirm event and dismisses it once that succeeds.
 */
class ConfirmClickListener(
    private val vm: FormPopViewViewModel,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PopSubviewHandler.isClickConfirm = true
        val started = vm.execOnConfirm(object : EventCompletionCallback {
            override fun handler(success: Boolean) {
                if (success) PopSubviewHandler.dismissAndCloseKeyBoard(dialog)
            }
        })
        if (!started) PopSubviewHandler.dismissAndCloseKeyBoard(dialog)
    }
}
