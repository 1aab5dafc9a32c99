/*
 * A click opens a confirmation dialog around tipView. Confirming with a non-empty comment submits
 * the choiceId step through the activity's view model, passing the comment and
 * activity.completionCallback, while the negative button only dismisses the dialog.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog

internal class WithdrawClickListener(
    private val tvError: TextView,
    private val activity: DetailActivity,
    private val tipView: View,
    private val etWithDrawComment: EditText, private val choiceId: ApprovalOptions,
) : OnSafeClickListener() {
    override fun onSafeClick(v: View) {
        // Reset on every click so an error from an earlier attempt is hidden when the dialog
        // reopens.
        tvError.visibility = View.GONE
        TipDialog.showAsk(activity, "请确认", tipView) { type, dialog01 ->
            if (type == TipDialog.ButtonType.POSITIVE) {
                // Stored before the emptiness check, so even an empty comment overwrites the
                // activity's earlier value.
                activity.withDrawComments = etWithDrawComment.text.toString()
                if (TextUtils.isEmpty(activity.withDrawComments)) {
                    tvError.visibility = View.VISIBLE
                    // Leaves the dialog open with the error visible so the user can type a comment
                    // and confirm again.
                    return@showAsk
                }

                dialog01.dismiss()
                activity.vm.startNextStep(
                    choiceId,
                    activity.completionCallback,
                    activity.withDrawComments
                )
            }
            if (type == TipDialog.ButtonType.NEGATIVE) {
                dialog01.dismiss()
            }
        }
    }


}
