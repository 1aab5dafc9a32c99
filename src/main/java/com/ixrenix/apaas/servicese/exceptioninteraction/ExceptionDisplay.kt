/*
 * Contract for claiming an exception and choosing how to show it. The default choice matches
 * ExceptionAlert's own fallback, so an implementer may supply only isMatchException.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

interface ExceptionDisplay {

    fun howToDisplayException(
            isTracing: Boolean,
            exp: Exception,
            presetMessage: String?
    ): DisplayConfig = when {
        // Tracing puts the exception's message first; otherwise the preset text wins.
        isTracing -> Display(
                Display.Type.EXCEPTIONALERT,
                exp.message ?: presetMessage
                ?: defaultMessage
        )
        else -> Display(
                Display.Type.ERRORALERT,
                presetMessage ?: exp.message
                ?: defaultMessage
        )
    }

    fun isMatchException(exp: Exception): Boolean

    companion object {
        const val defaultMessage = "系统错误，请重试或联系管理员"
    }
}
