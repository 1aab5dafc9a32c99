/*
 * Sends JSON POST requests through one shared OkHttp client and turns a 200 reply into a Result
 * that wraps the parsed JSON object. Callers set the base address with start and then call post
 * with a path. Maps and lists are serialized with Gson before the String overload builds the
 * request. The client uses 5-second timeouts, platform-default certificate and hostname checks,
 * and an interceptor that gzips large bodies. Non-200 replies and all failures are printed and
 * then rethrown to the caller.
 */
package com.ixrenix.apaas.flylog.utils.httprequest

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class HttpClient private constructor(){

	companion object {
		/**
		 * This single instance backs the static start and post. Its address starts empty, so until
		 * start is called the uri given to post must be a complete URL.
		 */
		private val httpClient = HttpClient()
		fun start(address: String){
			httpClient.address = address
		}

		@Throws(Exception::class)
		fun post(uri: String, requestBody: Map<String, Any?>): Result{
			return httpClient.post(uri, requestBody)
		}
	}

	lateinit var builder: OkHttpClient.Builder
	var address:String = ""
	private val client: OkHttpClient = initClient()

	private fun initClient():OkHttpClient{
		// builder is lateinit and is assigned here, during construction, because client's
		// initializer calls this method.
		builder = OkHttpClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.writeTimeout(5, TimeUnit.SECONDS)
				.sslSocketFactory(createSSLSocketFactory(), X509TrustManagerImp())
				.hostnameVerifier(HostnameVerifierImp())
				.addInterceptor(GzipRequestInterceptor())

		return builder.build()
	}

	private fun createSSLSocketFactory():SSLSocketFactory{
		// The trust manager passed here checks server certificates for this client's TLS
		// connections. A second instance of the same type is handed to OkHttp together with the
		// factory.
		val sslContext = SSLContext.getInstance("SSL")
		sslContext.init(null, arrayOf<TrustManager>(X509TrustManagerImp()), SecureRandom())
		return sslContext.socketFactory
	}

	// Delegates certificate checks to the platform's default trust store
	private class X509TrustManagerImp : X509TrustManager{
		/**
		 * Initialising the default-algorithm factory with a null KeyStore loads the platform's
		 * installed CA certificates. The first X509 manager found then receives every check.
		 */
		private val defaultTrustManager: X509TrustManager =
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
					init(null as KeyStore?)
					trustManagers.filterIsInstance<X509TrustManager>().first()
				}

		override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
			defaultTrustManager.checkClientTrusted(chain, authType)
		}

		override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
			defaultTrustManager.checkServerTrusted(chain, authType)
		}

		override fun getAcceptedIssuers(): Array<X509Certificate> {
			return defaultTrustManager.acceptedIssuers
		}
	}

	private class HostnameVerifierImp : HostnameVerifier{
		override fun verify(hostname: String, session: SSLSession): Boolean {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
		}
	}

	@Throws(Exception::class)
	fun post(uri: String, requestBody: List<Any?>): Result {
		return post(uri, Gson().toJson(requestBody))
	}

	@Throws(Exception::class)
	fun post(uri: String, requestBody: Map<String,Any?>): Result {
		return post(uri, Gson().toJson(requestBody))
	}

	@Throws(Exception::class)
	fun post(uri: String, requestBody: String): Result {
		try {
			val builder = Request.Builder().url(address + uri)
					.method("POST", requestBody.toRequestBody("application/json; charset=utf-8".toMediaType()))
			// Asks the server to close the connection after replying, so each post opens a new
			// connection.
			builder.addHeader("Connection", "close")

			val response = client.newCall(builder.build()).execute()
			val resultCode = response.code
			// A missing body becomes an empty JSON object. Any status other than 200 throws with
			// the response summary, so a Result is only built for 200.
			val body = response.body?.string() ?: "{}"
			if (resultCode == 200) {
				val po: JsonObject = Gson().fromJson(body, JsonObject::class.java)
				return  Result(po)
			} else {
				throw Exception(response.toString())
			}

		} catch (e: Exception) {
			// Every failure, including the non-200 exception above, is printed and then rethrown
			// unchanged.
			e.printStackTrace()
			throw e
		}
	}

	internal class GzipRequestInterceptor : Interceptor {

		override fun intercept(chain: Interceptor.Chain): Response {
			val originalRequest: Request = chain.request()
			// Requests without a body, and requests that already declare an encoding, pass through
			// untouched.
			if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
				return chain.proceed(originalRequest)
			}
			// Bodies of 1024 bytes or less are sent raw, and bodies of 1025 bytes or more are
			// compressed. A body that reports an unknown length (-1) also stays raw.
			if(originalRequest.body!!.contentLength() <= 1024) {
				return chain.proceed(originalRequest)
			}
			val compressedRequest: Request = originalRequest.newBuilder()
					.header("Content-Encoding", "gzip")
					.method(originalRequest.method, gzip(originalRequest.body!!))
					.build()
			return chain.proceed(compressedRequest)
		}

		private fun gzip(body: RequestBody): RequestBody {

			return object : RequestBody() {
				override fun contentType(): MediaType? {
					return body.contentType()
				}

				// Compressed length is unknown in advance
				override fun contentLength(): Long {
					// OkHttp sends a body of unknown length with chunked transfer encoding.
					return -1
				}

				override fun writeTo(sink: BufferedSink) {
					val gzipSink = GzipSink(sink).buffer()
					body.writeTo(gzipSink)
					// Closing the gzip sink writes the gzip trailer, which the server needs to
					// read a complete stream.
					gzipSink.close()
				}
			}
		}
	}
}
