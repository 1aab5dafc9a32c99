/*
 * Decides how HTTP-layer exceptions are shown. It claims any BizHttpException, silences
 * cancellations, and for the listed subtypes picks the alert type and text by whether tracing is
 * on.
 */
package com.ixrenix.apaas.servicese.exceptiondisplayconfig

import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBuilderException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpConnectException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDataAsException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpRequestException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpResponseException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import com.ixrenix.apaas.servicese.exceptioninteraction.Display
import com.ixrenix.apaas.servicese.exceptioninteraction.DisplayConfig
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplay
import com.ixrenix.apaas.servicese.exceptioninteraction.Ignore

class BizHttpExceptionDisplay : ExceptionDisplay {
    override fun isMatchException(exp: Exception): Boolean {
        return exp is BizHttpException
    }

    override fun howToDisplayException(isTracing: Boolean, exp: Exception, presetMessage: String?): DisplayConfig {
        // Any other BizHttpException implementation falls to the interface's default handling.
        return when (exp) {
            is BizHttpCancelException -> Ignore()
            is BizHttpTimeoutException,
            is BizHttpRequestException,
            is BizHttpConnectException,
            is BizHttpResponseException,
            is BizHttpDataAsException,
            is BizHttpBusinessException,
            is BizHttpBuilderException -> {
                // Tracing prefers the exception's own message; otherwise the caller's preset wins,
                // and the literal text is used only when both are null. For a
                // BizHttpBusinessException with errorCode "X" and preset "Y", tracing shows "X"
                // and the normal path shows "Y".
                if (isTracing) {
                    // BizHttpBusinessException.message is a non-null String, so on this path its
                    // preset is never reached.
                    Display(
                        Display.Type.EXCEPTIONALERT,
                        exp.message ?: presetMessage ?: "系统错误，请重试或联系管理员")
                } else {
                    Display(
                        Display.Type.ERRORALERT,
                        presetMessage ?: exp.message ?: "系统错误，请重试或联系管理员")
                }
            }
            else -> super.howToDisplayException(isTracing, exp, presetMessage)
        }
    }
}
