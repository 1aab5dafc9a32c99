package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception

import com.ixrenix.apaas.servicese.exception.CancelException

/** A download task that was canceled before or while it ran. */
class OfflineTaskCancelException : CancelException()
