/*
 * Supplies default request headers through a reassignable function that returns a JSON content
 * type.
 */
package com.ixrenix.apaas.servicese.bizhttp

object BizHttpHeader {
    var makeHeader: () -> Map<String, String> = {
        mapOf("Content-Type" to "application/json")
    }
}
