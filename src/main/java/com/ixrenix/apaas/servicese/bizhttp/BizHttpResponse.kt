/*
 * Checks an OkHttp response's status and converts it through a caller-supplied formatter, mapping
 * failures to BizHttp exception types. toOKResult is the usual formatter.
 */
package com.ixrenix.apaas.servicese.bizhttp

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpResponseException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.Response
import org.json.JSONObject

class BizHttpResponse(private val response: Response) {

    @Throws(BizHttpBusinessException::class, BizHttpResponseException::class, BizHttpTimeoutException::class, IOException::class)
    fun <T> toResult(format:(Response) -> T):T{

        try {
            // Only exactly 200 counts as success, so 201 or 204 also throw.
            if (response.code != 200){
                throw BizHttpBusinessException(response)
            }
            return format(response)

        } catch (e: Exception) {
            // A timeout inside format becomes a timeout error; every other failure becomes a
            // BizHttpResponseException.
            if (e is BizHttpBusinessException) throw e
            if (e is SocketTimeoutException) {
                throw BizHttpTimeoutException(response, e)
            }
            throw BizHttpResponseException(response, e)
        }
    }

    @Deprecated("使用toOKResult")
    @Throws(BizHttpBusinessException::class, BizHttpResponseException::class, BizHttpTimeoutException::class, IOException::class)
    fun  toNoErrResult(): BizNoErrResult {

        return toResult {  response ->
            val jsonStr = response.body?.string() ?: ""
            val result = JSONObject(jsonStr)
            BizNoErrResult(result.get("resp_data"), response)
        }
    }

    @Throws(Exception::class)
    fun toOKResult():BizHttpOKResult{
        // The body is not read here, so decoding errors arise later in BizHttpOKResult.
        return toResult {
            BizHttpOKResult(it)
        }
    }
}
