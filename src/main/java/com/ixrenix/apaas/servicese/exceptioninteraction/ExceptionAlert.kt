/*
 * Shows an exception to the user in a dialog and reports it. The first ExceptionDisplay in
 * ExceptionDisplayFilter whose isMatchException accepts the exception decides, through
 * howToDisplayException, whether to show nothing, an exception dialog or an error dialog, and with
 * which text. With no match, cancellations are skipped and the tracing flag picks the dialog and
 * the message priority. Each dialog shown is followed by a FlyEye alert probe carrying the same
 * message.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

import android.app.Activity
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.AlertProbe
import com.ixrenix.apaas.widget.TipDialog

object ExceptionAlert {
    @JvmOverloads
    fun show(
            activity: Activity,
            exp: Exception,
            presetMessage: String? = null,
            closedHandler: (() -> Unit)? = null
    ) {
        // Read once, so the matcher and the fallback branches both see the same tracing state.
        val isTracing = Tracing.isOn()
        // The filter is a snapshot array in registration order, so the earliest registered
        // matching entry wins.
        val config = ExceptionDisplayFilter.filter.firstOrNull {
            it.isMatchException(exp)
        }?.howToDisplayException(isTracing, exp, presetMessage)

        if (config != null) {
            when {
                // Any Ignore suppresses the dialog and the probe, whatever its isIgnore value; a
                // result that is neither Ignore nor Display also shows nothing.
                config is Ignore -> {
                    // nothing is shown for ignored exceptions
                }
                config is Display -> {
                    val message = config.message
                    when (config.type) {
                        Display.Type.EXCEPTIONALERT -> {
                            TipDialog.showException(
                                    activity,
                                    exp,
                                    message,
                                    closedHandler?.let { { _ -> it() } }
                            )
                        }
                        Display.Type.ERRORALERT -> {
                            TipDialog.showError(
                                    activity,
                                    message,
                                    closedHandler?.let { { _ -> it() } }
                            )
                        }
                    }
                    FlyEye.sendProbe { AlertProbe(message, exp) }
                }
            }
        } else if (exp is CancelException) {
            // cancellations are not reported to the user
        } else if (!isTracing) {
            // Without tracing the preset text comes first, so preset "Save failed" beats an
            // exception message "timeout".
            val message = presetMessage ?: exp.message
            ?: ExceptionDisplay.defaultMessage
            TipDialog.showError(
                    activity,
                    message,
                    closedHandler?.let { { _ -> it() } }
            )
            FlyEye.sendProbe { AlertProbe(message, exp) }
        } else {
            // With tracing the order flips, and the preset text is used only when the exception
            // has no message.
            val message = exp.message ?: presetMessage
            ?: ExceptionDisplay.defaultMessage
            TipDialog.showException(
                    activity,
                    exp,
                    message,
                    closedHandler?.let { { _ -> it() } }
            )
            FlyEye.sendProbe { AlertProbe(message, exp) }
        }
    }
}
