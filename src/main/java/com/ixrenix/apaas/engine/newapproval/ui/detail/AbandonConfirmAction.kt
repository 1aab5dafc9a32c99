/*
 * Handles the abandon dialog's buttons. The positive button submits the typed comment as an ABORT
 * step through the activity's view model, and the negative button only closes the dialog.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.widget.TipDialog

internal class AbandonConfirmAction(
    private val etAbandonComment: EditText,
    private val tvError: TextView,
    private val activity: DetailActivity
) : Function2<TipDialog.ButtonType, MaterialDialog, Unit> {
    override fun invoke(buttonType: TipDialog.ButtonType, dialog: MaterialDialog) {
        if (buttonType == TipDialog.ButtonType.POSITIVE) {
            // Only a zero-length comment is rejected, so whitespace passes. On rejection the
            // dialog stays open with the error text shown.
            if (TextUtils.isEmpty(etAbandonComment.text.toString())) {
                tvError.visibility = View.VISIBLE
                return
            }
            dialog.dismiss()
            // activity.completionCallback decides what happens after the step returns.
            activity.vm.startNextStep(
                ApprovalOptions.ABORT,
                activity.completionCallback,
                etAbandonComment.text.toString()
            )
        }
        if (buttonType == TipDialog.ButtonType.NEGATIVE) {
            dialog.dismiss()
        }
    }
}
