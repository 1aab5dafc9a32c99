/*
 * Decides how login-module exceptions are displayed. Interruptions are silenced, operation and
 * missing-user-info errors show an error alert, process errors hide their details unless tracing
 * is on, and login HTTP errors always show an exception alert.
 */
package com.ixrenix.apaas.servicese.exceptiondisplayconfig

import com.ixrenix.apaas.servicese.exceptioninteraction.Display
import com.ixrenix.apaas.servicese.exceptioninteraction.DisplayConfig
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplay
import com.ixrenix.apaas.servicese.exceptioninteraction.Ignore
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginInterruptException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginOperationException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginProcessException
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException

class LoginModuleExceptionDisplay : ExceptionDisplay {
    override fun isMatchException(exp: Exception): Boolean {
        // Only these five types are claimed; subclasses match too, since the checks use is.
        return exp is LoginInterruptException ||
                exp is LoginOperationException ||
                exp is UserInfoMissingException ||
                exp is LoginBizHttpException ||
                exp is LoginProcessException
    }

    override fun howToDisplayException(isTracing: Boolean, exp: Exception, presetMessage: String?): DisplayConfig {
        // Operation and missing-user-info errors prefer the preset over the exception message,
        // whatever isTracing is.
        return when (exp) {
            is LoginInterruptException -> Ignore()
            is LoginOperationException, is UserInfoMissingException ->
                Display(Display.Type.ERRORALERT, presetMessage ?: exp.message ?: "系统错误，请重试或联系管理员")
            is LoginProcessException ->
                if (isTracing) {
                    // With tracing on, detail is left to the interface's default handling.
                    super.howToDisplayException(isTracing, exp, presetMessage)
                } else {
                    // Without tracing, the same generic text is shown whatever message or preset
                    // is given.
                    Display(Display.Type.ERRORALERT, "系统错误，请重试或联系管理员")
                }
            is LoginBizHttpException ->
                Display(Display.Type.EXCEPTIONALERT, exp.message ?: presetMessage ?: "系统错误，请重试或联系管理员")
            else -> super.howToDisplayException(isTracing, exp, presetMessage)
        }
    }
}
