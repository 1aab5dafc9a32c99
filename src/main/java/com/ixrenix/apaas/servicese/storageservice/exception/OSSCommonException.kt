/*
 * An exception for storage operations that always carries a cause and can record an object key and
 * a file path. Setting either of those values changes how toString formats the exception.
 */
package com.ixrenix.apaas.servicese.storageservice.exception

import com.ixrenix.apaas.utils.exception.toString

class OSSCommonException: Exception, OSSException {

    constructor(msg: String, objectKey: String, filePath: String, exception: Throwable?): super(msg) {
        if (exception != null)
            // When no cause is given, a plain Throwable with the same message becomes the cause,
            // so cause is never null.
            initCause(exception)
        else
            initCause(Throwable(msg))
        this.objectKey = objectKey
        this.filePath = filePath
    }

    constructor(msg: String, exception: Throwable?): super(msg) {
        if (exception != null)
            initCause(exception)
        else
            initCause(Throwable(msg))
    }

    constructor(msg: String): this(msg, null)

    constructor(msg: String, objectKey: String, filePath: String): this(msg, objectKey, filePath, null)

    var objectKey: String? = null
    var filePath: String? = null

    override fun toString(): String {
        // When both fields are empty this falls back to the default form. Otherwise the shared
        // formatter prints both fields together with the cause's message.
        return if (objectKey.isNullOrEmpty() && filePath.isNullOrEmpty()) {
            super.toString()
        } else {
            this.toString(mapOf(
                "objectKey" to (objectKey ?: ""),
                "filePath" to (filePath ?: ""),
                "cause" to (cause?.message ?: "")
            ))
        }
    }


}
