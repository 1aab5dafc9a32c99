package com.ixrenix.apaas.sendqueue

/** The send queue could not take or send a task. */
class SendQueueException @JvmOverloads constructor(msg: String, cause: Throwable? = null) : Exception(msg, cause)
