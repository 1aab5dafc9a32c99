/*
 * Pairs each of the two HTTP methods with its method-name string.
 */
package com.ixrenix.apaas.servicese.bizhttp

enum class BizHttpMethod(val method: String) {
    POST("POST"),
    GET("GET");
}
