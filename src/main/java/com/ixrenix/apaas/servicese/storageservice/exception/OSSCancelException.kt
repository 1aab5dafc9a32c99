package com.ixrenix.apaas.servicese.storageservice.exception

/** The transfer was cancelled. */
class OSSCancelException : Exception("oss task canceled"), OSSException
