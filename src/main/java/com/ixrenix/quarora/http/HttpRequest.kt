/*
 * Sends HTTP GET and POST requests through HttpURLConnection and hands the response body or an
 * error to an HttpRequestCallBack. Each public method does its work inside a block given to
 * Dispatcher.thread. It builds and sends the request with createHttpURLConnectionClient, and on
 * status 200 passes the connection to doResponseCode202, which reads the whole body and reports it
 * through onResponse. Any other status, or any exception along the way, ends in onFailure, and
 * non-200 statuses are also sent to FlyEye as a ThrowProbe.
 */
package com.ixrenix.quarora.http

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.ThrowProbe
import com.ixrenix.apaas.utils.Dispatcher
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class HttpRequest {

    companion object {

        /**
         * A 302 is followed by hand exactly once, resending the same headers and body as POST to
         * the Location header; the redirected response is read without checking its status code.
         */
        fun postRequest(header: Map<String, String>?, url: String, body: String, callBack: HttpRequestCallBack) {
            Dispatcher.thread {
                try {
                    val conn = createHttpURLConnectionClient(header, url, body, "POST")
                    // Reading responseCode blocks until the status line arrives; a timeout or I/O
                    // error here throws into the catch below.
                    when (conn.responseCode) {
                        HttpURLConnection.HTTP_OK -> {
                            doResponseCode202(conn, callBack)
                        }
                        HttpURLConnection.HTTP_MOVED_TEMP -> {
                            val location = conn.getHeaderField("Location")
                            conn.disconnect()
                            val redirectConn = createHttpURLConnectionClient(header,
                                    location,
                                    body,
                                    "POST")
                            doResponseCode202(redirectConn, callBack)
                        }
                        else -> {
                            conn.disconnect()
                            onFailure(callBack, Exception("HTTP响应异常:${conn.responseCode}"))
                            FlyEye.sendProbe { ThrowProbe(Exception("HTTP响应异常:${conn.responseCode}")) }
                        }
                    }
                } catch (e: Exception) {
                    // Also catches failures thrown while reading the body in doResponseCode202,
                    // such as an error status on the redirected connection.
                    onFailure(callBack, e)
                    e.printStackTraceAndLog()
                }
            }
        }

        /**
         * There is no redirect branch here, so a 302 on GET is reported as a failure.
         */
        fun getRequest(header: Map<String, String>?, url: String, callBack: HttpRequestCallBack) {
            Dispatcher.thread {
                try {
                    // The empty body keeps doOutput false, so nothing is written for GET.
                    val conn = createHttpURLConnectionClient(header, url, "", "GET")
                    when (conn.responseCode) {
                        HttpURLConnection.HTTP_OK -> {
                            doResponseCode202(conn, callBack)
                        }
                        else -> {
                            conn.disconnect()
                            onFailure(callBack, Exception("HTTP响应异常:${conn.responseCode}"))
                            FlyEye.sendProbe { ThrowProbe(Exception("HTTP响应异常:${conn.responseCode}")) }
                        }
                    }
                } catch (e: Exception) {
                    onFailure(callBack, e)
                    e.printStackTraceAndLog()
                }
            }
        }

        /**
         * Every property must be set before outputStream or connect() is touched, because
         * HttpURLConnection rejects changes once connected.
         */
        private fun createHttpURLConnectionClient(header: Map<String, String>?, url: String, body: String, requestMethod: String): HttpURLConnection {
            val conn = URL(url).openConnection() as HttpURLConnection
            if (!header.isNullOrEmpty()) {
                for (key in header.keys) {
                    conn.setRequestProperty(key, header[key]!!)
                }
            }
            conn.doInput = true
            conn.doOutput = body.isNotEmpty()
            conn.useCaches = false
            conn.requestMethod = requestMethod
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            // A chunk length of 0 selects the default chunk size, so the body is sent without a
            // Content-Length header.
            conn.setChunkedStreamingMode(0)
            // Redirects are turned off so that postRequest can handle 302 itself.
            conn.instanceFollowRedirects = false
            //写入请求体
            if (body.isNotEmpty()) {
                // Getting outputStream opens the connection, so the later connect() call adds
                // nothing further.
                conn.outputStream.write(body.toByteArray(Charsets.UTF_8))
            }
            conn.connect()
            return conn
        }

        private fun doResponseCode202(conn: HttpURLConnection, callBack: HttpRequestCallBack) {
            //读出来
            val inputStream: InputStream = conn.inputStream
            // The body is read in 10 KB chunks until read returns -1; for example, a 25,000-byte
            // body takes reads of 10240, 10240 and 4520 bytes.
            val buffer = ByteArray(1024 * 10)
            val dest = ByteArrayOutputStream()
            var temp = inputStream.read(buffer)
            while (temp > -1) {
                dest.write(buffer, 0, temp)
                temp = inputStream.read(buffer)
            }
            //读出来
            val result = dest.toString()
            dest.close()
            inputStream.close()
            conn.disconnect()
            onResponse(callBack, result)
        }

        private fun onResponse(callBack: HttpRequestCallBack, response: String) {
            Dispatcher.threadIfNeed {
                callBack.onResponse(response)
            }
        }

        private fun onFailure(callBack: HttpRequestCallBack, error: Exception) {
            Dispatcher.threadIfNeed {
                callBack.onFailure(error)
            }
        }

    }

}
