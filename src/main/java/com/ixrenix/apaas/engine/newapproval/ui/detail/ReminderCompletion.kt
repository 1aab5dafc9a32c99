/*
 * Reports the reminder call's outcome with a short toast. One text shows on success, where the
 * result string is ignored, and another shows after the inherited failHandler runs.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.widget.Toast
import com.ixrenix.apaas.utils.CompletionCallback

internal class ReminderCompletion(private val activity: DetailActivity) :
    CompletionCallback<String> {
    override fun successHandler(result: String) {
        Toast.makeText(activity, "已催办", Toast.LENGTH_SHORT).show()
    }

    override fun failHandler(e: Exception) {
        super.failHandler(e)
        Toast.makeText(activity, "催办失败", Toast.LENGTH_SHORT).show()
    }
}
