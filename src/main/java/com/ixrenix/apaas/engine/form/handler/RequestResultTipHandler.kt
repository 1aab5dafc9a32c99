/*
 * Shows the user the outcome of a data processing request. It takes the first entry of the
 * "__dataprocessresult" list or array in the result map. It fills the success and fail counts from
 * that entry's params into its message. The message appears as a dialog for type "warning" and as
 * a short toast for any other type.
 */
package com.ixrenix.apaas.engine.form.handler

import android.app.Activity
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.utils.translate

object RequestResultTipHandler {

    private val key = "__dataprocessresult"

    fun showTip(activity: Activity, result: Map<String, Any?>) {
        if (!result.contains(key)) {
            return
        }

        // The value may arrive as a List or an Array. Any other type, or an empty collection,
        // leaves first null, and nothing is shown.
        val list = (result[key] as? List<Any?>) ?: (result[key] as? Array<Any?>)?.toList()
        val first = list?.firstOrNull() as? Map<String, Any?>

        if (null != first) {
            val text = first["message"] as? String ?: ""
            val type = first["type"] as? String ?: ""
            val params = first["params"] as? Map<String, Any?> ?: emptyMap()
            // If there is no message text, the tip is still shown, with an empty string.
            var message = if (text.isNotEmpty()) {
                val successnum = params["successnum"] as? String ?: ""
                val failnum = params["failnum"] as? String ?: ""
                text.replace("\\(successnum)", successnum).replace("\\failnum", failnum)
            } else {
                ""
            }

            when (type) {
                "info" -> {
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).also { it.setText(message) }.show()
                }

                "warning" -> {
                    MaterialDialog.Builder(activity)
                        .canceledOnTouchOutside(false)
                        .content(message)
                        .positiveText(translate("确定"))
                        .also {
                            it.build()
                            // The dialog is skipped when the activity is finishing or already
                            // destroyed.
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                it.show()
                            }
                        }
                }

                else -> {
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).also { it.setText(message) }.show()
                }
            }
        }
    }
}
