/*
 * Matches only MultiPlatConfigException and always shows it as an error alert.
 */
package com.ixrenix.apaas.servicese.exceptiondisplayconfig

import com.ixrenix.apaas.servicese.exceptioninteraction.Display
import com.ixrenix.apaas.servicese.exceptioninteraction.DisplayConfig
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplay
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigException

/** The enterprise configuration failure is told to the user with its own message. */
class MultiPlatConfigExceptionDisplay : ExceptionDisplay {
    override fun isMatchException(exp: Exception): Boolean = exp is MultiPlatConfigException

    /**
     * The text falls back from the exception's message to presetMessage and then to the default,
     * so an exception with no message and no preset still shows the default; isTracing is not
     * used.
     */
    override fun howToDisplayException(isTracing: Boolean, exp: Exception, presetMessage: String?): DisplayConfig =
        Display(Display.Type.ERRORALERT, exp.message ?: presetMessage ?: ExceptionDisplay.defaultMessage)
}
