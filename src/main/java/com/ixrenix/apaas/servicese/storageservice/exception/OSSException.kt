package com.ixrenix.apaas.servicese.storageservice.exception

/** Marks every failure of the object storage layer (the classes are Exceptions that implement it). */
interface OSSException
