/*
 * Builds and shows modal Material Dialogs for an Activity, plus a toast and a snackbar. Each
 * dialog method returns early when the Activity is finishing or destroyed, configures a
 * MaterialDialog.Builder with translated labels, and checks the Activity again just before
 * showing. Button clicks go to an optional callback as a ButtonType value. When its details button
 * is pressed, showException opens showInfo and passes the same callback on.
 */
package com.ixrenix.apaas.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.quarora_lib.R

class TipDialog {
    /**
     * Tells the callback which button was pressed; NEUTRAL is produced only by showTip.
     */
    enum class ButtonType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    companion object {

        @JvmOverloads
        fun showAsk(
            context: Activity,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // Returning early avoids building a dialog against an Activity that can no longer host
            // windows.
            if (context.isFinishing || context.isDestroyed)
                return

            MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(translate("请求"))
                .content(content)
                .positiveText(translate("确定"))
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                }
                .negativeText(translate("取消"))
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                    clickedHandler?.invoke(ButtonType.NEGATIVE)
                }
                .build().run {
                    // Checked again right before show, because showing a dialog on a finishing or
                    // destroyed Activity can fail with a window error.
                    if (context.isFinishing || context.isDestroyed)
                        return@run
                    show()
                }
        }
        /**
         * Follows the same flow as showAsk, but the caller supplies the title and the two buttons
         * carry fixed translated labels of their own.
         */
        @JvmOverloads
        fun showAskRetry(
            context: Activity,
            title: String,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed)
                return

            MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(title)
                .content(content)
                .positiveText(translate("继续上传"))
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                }
                .negativeText(translate("放弃图片"))
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                    clickedHandler?.invoke(ButtonType.NEGATIVE)
                }
                .build().run {
                    if (context.isFinishing || context.isDestroyed)
                        return@run
                    show()
                }
        }
        /**
         * Unlike the other dialogs, the buttons do not close this one. autoDismiss(false) keeps it
         * open and the callback receives the dialog, so the caller must dismiss it, for example
         * after validating the custom view's input.
         */
        fun showAsk(
            context: Activity,
            title: String,
            view: View,
            clickedHandler: ((ButtonType, MaterialDialog) -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed)
                return
            MaterialDialog.Builder(context)
                .title(title)
                .customView(view, true)
                .positiveText(translate(context.getString(R.string.tip_ensure_btn_hint)))
                .onPositive { dialog, _ ->
                    clickedHandler?.invoke(
                        ButtonType.POSITIVE,
                        dialog
                    )
                }
                .negativeText(translate(context.getString(R.string.tip_cancel_btn_hint)))
                .onNegative { dialog, _ ->
                    clickedHandler?.invoke(
                        ButtonType.NEGATIVE,
                        dialog
                    )
                }
                .autoDismiss(false)
                .build().run {
                    if (context.isFinishing || context.isDestroyed) return@run
                    show()
                }
        }

        @JvmOverloads
        fun showError(
            context: Activity,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed)
                return

            // This dialog has a positive button only; its click forwards POSITIVE without calling
            // dismiss itself.
            MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(translate("错误"))
                .content(content)
                .positiveText(translate("确定"))
                .onPositive { _, _ -> clickedHandler?.invoke(ButtonType.POSITIVE) }
                .build().run {
                    if (context.isFinishing || context.isDestroyed)
                        return@run
                    show()
                }
        }

        @JvmOverloads
        fun showException(
            context: Activity,
            exp: Exception,
            content: String? = null,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed)
                return

            // Builds the text for the details dialog from the exception's simple name and message,
            // a Detail line when toString differs from the message, and the cause's simple class
            // name and message.
            val detail = StringBuilder().let { detailText ->
                detailText.append("Exception: ${exp.javaClass.simpleName}")
                if (!exp.message.isNullOrEmpty())
                    detailText.append("\nMessage: ${exp.message!!}")
                // When message is null, toString is only the class name, which is shorter than the
                // prefix, so removeRange throws and the empty catch skips the Detail line.
                try {
                    // Strips the "full.class.Name: " prefix from toString. For example,
                    // IllegalStateException("bad") gives "java.lang.IllegalStateException: bad",
                    // so detailMessage is "bad". That equals the message, so no Detail line is
                    // added.
                    val detailMessage =
                        exp.toString().removeRange(0, "${exp.javaClass.name}: ".length).toString()
                    if (!exp.message.isNullOrEmpty() && detailMessage != exp.message) {
                        detailText.append("\nDetail: ${detailMessage}")
                    }
                } catch (e: Exception) {

                }

                if (null != exp.cause) {
                    // Names the cause by the last dot-separated segment of its class name; for
                    // example, java.io.IOException becomes IOException.
                    detailText.append("\nCause: ${exp.cause!!.javaClass.name.split(".").last()}")

                    if (!exp.cause!!.message.isNullOrEmpty())
                        detailText.append("\nCauseMessage: ${exp.cause!!.message}")
                }

                detailText.toString()
            }

            // When no content is given, falls back to the exception message, then to a translated
            // generic text.
            val viewContent = if (content.isNullOrEmpty()) {
                exp.message ?: translate("异常错误")
            } else content

            MaterialDialog.Builder(context)
                .title(translate("错误"))
                .content(viewContent)
                .canceledOnTouchOutside(false)
                .negativeText(translate("详细信息"))
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                    // The callback is handed to showInfo, so choosing details reports POSITIVE
                    // only once that second dialog is confirmed; showException never reports
                    // NEGATIVE.
                    showInfo(context, detail, clickedHandler)
                }
                .positiveText(translate("关闭"))
                .onPositive { _, _ -> clickedHandler?.invoke(ButtonType.POSITIVE) }
                .apply { build() }
                .run {
                    if (context.isFinishing || context.isDestroyed)
                        return@run
                    show()
                }


        }

        @JvmOverloads
        fun showInfo(
            context: Activity,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed)
                return

            MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(translate("信息"))
                .content(content)
                .positiveText(translate("确定"))
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                }
                .build().run {
                    if (context.isFinishing || context.isDestroyed)
                        return@run
                    show()
                }
        }

        /**
         * positiveText defaults to a translated label, and the neutral and negative buttons are
         * added only when their text is non-null. Every button dismisses the dialog before calling
         * the callback.
         */
        fun showTip(
            context: Activity,
            title: String,
            content: String,
            positiveText: String = translate("确定"),
            negativeText: String? = null,
            neutralText: String? = null,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed)
                return

            MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(title)
                .content(content).apply {
                    // Inside run the receiver is the String, so neutralText(...) and onNeutral
                    // resolve to the builder from the enclosing apply, and the argument is the
                    // parameter.
                    neutralText?.run {
                        neutralText(neutralText)
                        onNeutral { dialog, _ ->
                            dialog.dismiss()
                            clickedHandler?.invoke(ButtonType.NEUTRAL)
                        }
                    }

                    negativeText?.run {
                        negativeText(negativeText)
                        onNegative { dialog, _ ->
                            dialog.dismiss()
                            clickedHandler?.invoke(ButtonType.NEGATIVE)
                        }
                    }

                    positiveText(positiveText)
                    onPositive { dialog, _ ->
                        dialog.dismiss()
                        clickedHandler?.invoke(ButtonType.POSITIVE)
                    }
                    // apply returns the builder, so the run block below receives the builder and
                    // calls show on it.
                    build()
                }.run {
                    if (context.isFinishing || context.isDestroyed)
                        return@run
                    show()
                }
        }

        /**
         * Accepts any Context, not only an Activity, and has no finishing check; the toast is
         * created with empty text and the text is set afterwards.
         */
        fun showToast(text: String, context: Context) {
            val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            toast.setText(text)
            toast.show()
        }

        /**
         * msgStr must be non-null, since !! throws NullPointerException otherwise. The snackbar is
         * anchored on the window's decor view, and its message TextView, found by the
         * snackbar_text id, is recolored white.
         */
        fun showSnackMsg(msgStr: String?, activity: Activity) {
            val viewTmp = activity.window.decorView
            val snackbar = Snackbar.make(viewTmp, msgStr!!, Snackbar.LENGTH_LONG)
            val view = snackbar.view
            val tv = view.findViewById<View>(R.id.snackbar_text) as TextView
            tv.setTextColor(Color.WHITE)
            snackbar.show()
        }
    }
}
