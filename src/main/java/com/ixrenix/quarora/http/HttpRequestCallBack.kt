package com.ixrenix.quarora.http

/** Answer of an HttpRequest call: the body text, or the failure. */
interface HttpRequestCallBack {
    fun onResponse(response: String)
    fun onFailure(error: Exception)
}
