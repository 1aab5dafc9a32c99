package com.ixrenix.apaas.servicese.exception

/** The user cancelled; nothing is shown for it. */
open class CancelException(msg: String = "") : Exception(msg)
