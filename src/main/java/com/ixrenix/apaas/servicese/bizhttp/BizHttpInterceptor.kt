/*
 * Times every request that passes through this OkHttp interceptor and adds a Connection: close
 * header to each one. It then hands the URL, request headers, duration and status code to the
 * global interceptResult callback. The body is passed as a lambda, so it is read only if the
 * callback calls it. readResponseBody then buffers the whole body and reads a clone, which leaves
 * the stream for the real consumer. A socket timeout is reported with status "0" before it is
 * rethrown; other failures are rethrown without a report.
 */
package com.ixrenix.apaas.servicese.bizhttp

import java.io.IOException
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class BizHttpInterceptor : Interceptor {

    private val UTF8 = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val startTime = System.currentTimeMillis()
        // addHeader appends rather than replaces. Connection: close asks the server to drop the
        // connection after this response, so the connection is not kept alive for reuse.
        val request =
            chain.request().newBuilder().addHeader("Connection", "close").build()
        val url = request.url.toString()
        // The header pairs become a map in which a repeated header name keeps only its last value.
        val requestHeaders = request.headers.toMap()
        try {
            val response = chain.proceed(request)
            val requestTime = System.currentTimeMillis() - startTime
            interceptResult?.invoke(
                url,
                requestHeaders,
                "$requestTime",
                "${response.code}"
            ) { readResponseBody(response) }
            return response
        } catch (e: Exception) {
            if (e is SocketTimeoutException) {
                val requestTime = System.currentTimeMillis() - startTime
                interceptResult?.invoke(
                    request.url.toString(),
                    request.headers.toMap(),
                    "${requestTime}",
                    "0"
                ) { e.message }
            }
            throw e
        }
    }

    private fun readResponseBody(response: Response): String? {
        try {
            val responseBody = response.body
            if (responseBody == null) return null
            val contentLength = responseBody.contentLength()

            if (!bodyEncoded(response.headers)) {
                val source = responseBody.source()
                // 请求全部内容
                source.request(Long.MAX_VALUE)
                // 获取字节缓冲区
                val buffer = source.buffer
                var charset = UTF8
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    // charset(UTF8) falls back to UTF-8 when the content type names no charset, so
                    // the non-null assertion holds.
                    charset = contentType.charset(UTF8)!!
                }
                // 再次确认内容编码是否正确
                if (!isPlaintext(buffer)) {
                    return null
                }
                if (contentLength != 0L) {
                    // Reading a clone leaves the buffered bytes in place for later consumers. A
                    // declared length of 0 returns null, while an unknown length of -1 still reads
                    // the body.
                    return buffer.clone().readString(charset)
                }
            }
        } catch (e: Exception) {

        }
        return null
    }

    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    @Throws(Exception::class)
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // Checks at most the first 64 bytes and 16 code points. A body starting with "{\n"
            // passes because newline is whitespace, while a leading 0x00 byte returns false.
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    companion object {
        /**
         * Null disables reporting. The arguments are the URL, request headers, elapsed
         * milliseconds, status code as text, and a lazy body reader.
         */
        var interceptResult: ((String, Map<String, String>, String, String, () -> String?) -> Unit)? =
            null
    }
}
