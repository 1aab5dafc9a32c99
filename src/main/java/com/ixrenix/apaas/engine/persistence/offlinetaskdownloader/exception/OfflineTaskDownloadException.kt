package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception

/** One offline object failed to download; the others go on. */
class OfflineTaskDownloadException(cause: Exception) : Exception(cause.message, cause)
