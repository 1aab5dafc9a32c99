/*
 * Shows a light-themed single-choice list dialog with a centered title and reports the user's
 * choice to a callback as the tapped item's zero-based index.
 */
package com.ixrenix.apaas.servicese.loginmodule

import android.app.Activity
import android.graphics.Color
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme

class PopupMenuHelper {

    companion object {
        /**
         * Cancelling, such as with the back button, reports -1, which no item index can equal;
         * touching outside the dialog does not cancel it.
         */
        fun show(activity: Activity, title: String, itemTitles: Array<String>, choiceTitle: (Int) -> Unit) {
            MaterialDialog
                .Builder(activity)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .contentColor(Color.GRAY)
                .backgroundColor(Color.LTGRAY)
                .canceledOnTouchOutside(false)
                .theme(Theme.LIGHT)
                .items(itemTitles.toList())
                .itemsColor(Color.BLACK)
                .itemsCallbackSingleChoice(-1) { _, _, which, _ ->
                    choiceTitle(which)
                    true
                }
                .cancelListener { choiceTitle(-1) }
                .show()
        }
    }
}
