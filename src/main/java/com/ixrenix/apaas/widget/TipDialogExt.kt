/*
 * Extension shorthands that forward to TipDialog: a toast from any Context, and error, info, ask
 * and tip dialogs from an Activity. Each dialog passes along an optional click handler that
 * receives the pressed button type.
 */
package com.ixrenix.apaas.widget

import android.app.Activity
import android.content.Context

/**
 * Activity/Context shorthands for the TipDialog dialogs and toast.
 */
fun Context.showToast(text: String) {
    TipDialog.showToast(text, this)
}

fun Activity.showError(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
    TipDialog.showError(this, content, clickedHandler)
}

fun Activity.showInfo(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
    TipDialog.showInfo(this, content, clickedHandler)
}

/**
 * The JVM name keeps this top-level function from clashing with the Activity.showInfo extension,
 * which compiles to the same static signature.
 */
@JvmName("showInfoOn")
fun showInfo(activity: Activity, content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
    TipDialog.showInfo(activity, content, clickedHandler)
}

fun Activity.showAsk(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
    TipDialog.showAsk(this, content, clickedHandler)
}

/**
 * leftText is the positive button, rightText the negative one.
 */
fun Activity.showTip(
    title: String,
    content: String,
    leftText: String,
    rightText: String? = null,
    clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
) {
    TipDialog.showTip(this, title, content, leftText, rightText, null, clickedHandler)
}
