/*
 * Formats an exception as its class name, ": message" when a localized message exists, then "; "
 * and "[key]: value" pairs joined by ", ", e.g. "java.io.IOException: x; [a]: 1".
 */
package com.ixrenix.apaas.utils.exception

internal fun Exception.toString(moreInfo: Map<String, String>): String {
    var origin = toOriginString()
    if (moreInfo.isEmpty()) {
        return origin
    }
    origin += "; "
    origin += moreInfo.entries.map {
        "[${it.key}]: ${it.value}"
    }.joinToString(", ")
    return origin
}

internal fun Exception.toOriginString(): String {
    var result: String = javaClass.name
    val message = localizedMessage
    message?.let {
        result += ": $message"
    }
    return result
}
