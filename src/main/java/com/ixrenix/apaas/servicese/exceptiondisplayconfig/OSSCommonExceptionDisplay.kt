/*
 * Claims every OSSException and splits it in howToDisplayException: an OSSCancelException yields
 * Ignore, and any other goes to the interface's default with the same arguments.
 */
package com.ixrenix.apaas.servicese.exceptiondisplayconfig

import com.ixrenix.apaas.servicese.exceptioninteraction.DisplayConfig
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplay
import com.ixrenix.apaas.servicese.exceptioninteraction.Ignore
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException

/** Storage failures: a cancelled transfer shows nothing, the others the default display. */
class OSSCommonExceptionDisplay : ExceptionDisplay {
    override fun isMatchException(exp: Exception): Boolean = exp is OSSException

    /**
     * The cancel test comes before delegation so that a cancelled transfer never produces a
     * dialog.
     */
    override fun howToDisplayException(isTracing: Boolean, exp: Exception, presetMessage: String?): DisplayConfig =
        if (exp is OSSCancelException) Ignore() else super.howToDisplayException(isTracing, exp, presetMessage)
}
