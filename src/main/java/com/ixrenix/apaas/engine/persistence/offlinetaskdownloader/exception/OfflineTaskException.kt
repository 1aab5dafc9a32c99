package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception

/** The offline download could not be set up (e.g. the object list could not be fetched). */
class OfflineTaskException(cause: Exception) : Exception(cause.message, cause)
