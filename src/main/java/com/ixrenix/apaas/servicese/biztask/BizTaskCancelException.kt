package com.ixrenix.apaas.servicese.biztask

/** The task (or its group) was cancelled before or while it ran. */
class BizTaskCancelException(msg: String = "task canceled") : Exception(msg)
