/*
 * Shows user-facing messages for an Activity: short toasts, a snackbar with white text, and
 * MaterialDialog popups for errors, info, confirmations and custom tips. Each dialog helper builds
 * its dialog first and shows it only while the activity is neither finishing nor destroyed, so a
 * late call is dropped without any message. Button presses go back through an optional
 * clickedHandler that receives a ButtonType. The error-with-detail path can chain into showInfo to
 * display the message of the exception's cause.
 */
package com.ixrenix.quarora.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException

/**
 * Holds no state; every helper is in the companion object, so callers invoke them on the class
 * without creating an instance.
 */
class AITipDialog {
    companion object {
        fun showToast(text : String, context : Context){
            var toast = Toast.makeText(context,"",Toast.LENGTH_SHORT)
            toast.setText(text)
            toast.show()
        }

        fun showSnackMsg(msgStr: String?, activity: Activity) {
            val view = activity.window.decorView
            // msgStr must be non-null, because the !! throws NullPointerException otherwise;
            // passing the decor view attaches the snackbar at the window's root view.
            val snackbar = Snackbar.make(view, msgStr!!, Snackbar.LENGTH_LONG)
            val snackBarView = snackbar.view
            // Looks up the snackbar's message TextView by its snackbar_text id and forces its text
            // to white.
            snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
            snackbar.show()
        }

        @JvmOverloads
        fun showErrorWithExceptionDetail(
                context: Activity,
                content: String,
                exp: Throwable,
                clickedHandler: ((dialog: AITipDialog.ButtonType) -> Unit)? = null
        ) {
            // Cancellation exceptions from the HTTP or task layers are not shown as errors: they
            // are logged and replaced by a short "cancelled" toast, and clickedHandler is never
            // called.
            if(exp is BizHttpCancelException
                || exp is BizTaskCancelException){
                Log.d("Tips",exp.message)
                var toast = Toast.makeText(context,"",Toast.LENGTH_SHORT)
                toast.setText("已取消操作")
                toast.show()
            }else{
                // With a cause, the dialog offers a details button and cannot be dismissed by
                // touching outside; clickedHandler is only wired up in the branch without a cause.
                if(exp.cause != null){
                    val dialog = MaterialDialog.Builder(context)
                        .title("错误")
                        .content(content)
                        .canceledOnTouchOutside(false)
                        .negativeColor(context.resources.getColor(R.color.gray_66))
                        .negativeText("详细信息")
                        .onNegative { dialog, _ ->
                            dialog.dismiss()
                            // The details button closes the error dialog first, then opens a
                            // separate info dialog with the cause's message; a null message opens
                            // nothing.
                            exp.cause!!.message?.let {
                                showInfo(context, it)
                            }
                        }
                        .positiveText("tip_close_btn_hint")
                        .build()
                    // The dialog is built in every case, but showing it is skipped once the
                    // activity is finishing or destroyed, since its window cannot attach to an
                    // activity that is going away.
                    if(!context.isFinishing && !context.isDestroyed) {
                        dialog.show()
                    }
                }else{
                    val dialog = MaterialDialog.Builder(context)
                        .title("错误")
                        .content(content)
                        .positiveText("确定")
                        .onPositive { _, _ -> clickedHandler?.invoke(ButtonType.POSITIVE)
                        }
                        .build()
                    if(!context.isFinishing && !context.isDestroyed) {
                        dialog.show()
                    }
                }
            }
        }

        @JvmOverloads
        fun showError(
            context: Activity,
            content: String,
            clickedHandler: ((dialog: AITipDialog.ButtonType) -> Unit)? = null
        ){
            val dialog = MaterialDialog.Builder(context)
                .title("错误")
                .content(content)
                .positiveText("确定")
                .onPositive { dialog, _ -> clickedHandler?.invoke(ButtonType.POSITIVE)
                }
                .build()
            if(!context.isFinishing && !context.isDestroyed) {
                dialog.show()
            }
        }

        @JvmOverloads
        fun showInfo(
            context: Activity,
            content: String,
            clickedHandler: ((dialog: AITipDialog.ButtonType) -> Unit)? = null
        ){
            val dialog = MaterialDialog.Builder(context)
                .title("信息")
                .content(content)
                .positiveText("确定")
                .onPositive { _, _ -> clickedHandler?.invoke(ButtonType.POSITIVE)
                }
                .build()
            if(!context.isFinishing && !context.isDestroyed) {
                dialog.show()
            }
        }

        @JvmOverloads
        fun showAsk(
            context: Activity,
            content: String,
            clickedHandler: ((dialog: AITipDialog.ButtonType) -> Unit)? = null
        ){
            // Delegates with a fixed default title; a call with two strings and no handler
            // resolves to the titled overload below, not to this one.
            showAsk(context, "请求", content, clickedHandler)
        }

        @JvmOverloads
        fun showAsk(
            context: Activity,
            title: String,
            content: String,
            clickedHandler: ((dialog: AITipDialog.ButtonType) -> Unit)? = null
        ){
            // Unlike showError and showInfo, this dialog cannot be dismissed by touching outside,
            // and it reports NEGATIVE as well as POSITIVE.
            val dialog = MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .canceledOnTouchOutside(false)
                .positiveText("确定")
                .onPositive { _, _ -> clickedHandler?.invoke(ButtonType.POSITIVE)
                }
                .negativeText("取消")
                .onNegative { _, _ -> clickedHandler?.invoke(ButtonType.NEGATIVE)
                }
                .build()
            if(!context.isFinishing && !context.isDestroyed) {
                dialog.show()
            }
        }

        fun showTip(
            context: Activity,
            title: String,
            content: String,
            positiveText: String = "确定",
            negativeText: String? = null,
            neutralText: String? = null,
            clickedHandler: ((dialog: ButtonType) -> Unit)? = null
        ) {
            val builder = MaterialDialog.Builder(context)
                .title(title)
                .content(content)
            // Neutral and negative buttons are added only when their text is non-null, so showTip
            // called with its defaults yields a single positive button.
            neutralText?.let {
                /// [提示]中间按钮
                builder.neutralText(it).onNeutral { _, _ -> clickedHandler?.invoke(ButtonType.NEUTRAL) }
            }
            negativeText?.let {
                /// [提示]负面按钮
                builder.negativeText(it).onNegative { _, _ -> clickedHandler?.invoke(ButtonType.NEGATIVE) }
            }
            /// [提示]正面按钮
            builder.positiveText(positiveText).onPositive { _, _ -> clickedHandler?.invoke(ButtonType.POSITIVE) }
            builder.build()
            if(!context.isFinishing && !context.isDestroyed) {
                builder.show()
            }
        }
    }

    /**
     * Identifies which dialog button was pressed; only showTip produces NEUTRAL, and only showAsk
     * and showTip produce NEGATIVE.
     */
    enum class ButtonType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }
}
