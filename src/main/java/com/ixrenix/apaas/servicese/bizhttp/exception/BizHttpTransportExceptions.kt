package com.ixrenix.apaas.servicese.bizhttp.exception

import okhttp3.Response

/** The request was cancelled. */
class BizHttpCancelException(msg: String = "") : Exception(msg), BizHttpException

/** The request could not be built (bad URL, body). */
class BizHttpBuilderException(val url: String, cause: Throwable? = null) :
    Exception("网络请求创建失败", cause), BizHttpException {
}

/** No answer in time. */
class BizHttpTimeoutException(val url: String, cause: Throwable? = null) :
    Exception("网络请求超时，请稍后重试", cause), BizHttpException {
    constructor(response: Response, cause: Throwable? = null) : this(response.request.url.toString(), cause)
}

/** The server could not be reached. */
class BizHttpConnectException(val url: String, cause: Throwable? = null) :
    Exception("网络连接失败，请检查网络后重试", cause), BizHttpException

/** The server's host name did not resolve. */
class BizHttpDNSException(val url: String, cause: Throwable? = null) :
    Exception("网络地址无法解析，请检查网络后重试", cause), BizHttpException

/** Any other failure while sending the request. */
class BizHttpRequestException(val url: String, cause: Throwable? = null) :
    Exception("网络请求失败，请稍后重试", cause), BizHttpException
