@file:JvmName("ExceptionAlertKt")

package com.ixrenix.apaas.servicese.exceptioninteraction

import android.app.Activity

/** Shows exp to the user the way the registered ExceptionDisplay filters say (ExceptionAlert.show). */
@JvmOverloads
fun Activity.showExceptionAlert(exp: Exception, presetMessage: String? = null, closed: (() -> Unit)? = null) {
    ExceptionAlert.show(this, exp, presetMessage, closed)
}
