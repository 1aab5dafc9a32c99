/*
 * An exception that records the object key and the local file path involved in a failed file
 * operation.
 */
package com.ixrenix.apaas.servicese.storageservice.exception

import com.ixrenix.apaas.utils.exception.toString

class OSSFileException(msg: String, objectKey: String, filePath: String): Exception(msg), OSSException {
    var objectKey: String? = objectKey
    var filePath: String? = filePath

    override fun toString(): String {
        // When both values are empty this gives the default form. Otherwise the values go through
        // the shared map formatter, which omits any cause.
        return if (objectKey.isNullOrEmpty() && filePath.isNullOrEmpty()) {
            super.toString()
        } else {
            this.toString(mapOf(
                "objectKey" to (objectKey ?: ""),
                "filePath" to (filePath ?: "")
            ))
        }
    }

}
