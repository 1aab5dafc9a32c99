package com.ixrenix.apaas.engine.uiflycode

import com.ixrenix.apaas.FlyCodeException

/**
 * A script that failed. [isActiveThrow] is true when the script itself threw (the engine's error
 * has no Java cause), and [activeMessage] is then what it threw.
 */
class UIFlyCodeBusinessException(cause: Exception) : Exception(cause.message, cause) {
    val isActiveThrow: Boolean = cause is FlyCodeException && cause.cause == null
    val activeMessage: String? = if (isActiveThrow) cause.message else null
}
