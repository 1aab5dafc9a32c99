/*
 * Builds one shared OkHttpClient with 15-second connect, read and write timeouts and a
 * request-timing interceptor. Its TLS checks certificates and host names through the platform
 * defaults, and its event listener factory comes from BizHttpEventsUtil. The client is created
 * when the companion object is first initialised: initClient() assigns builder as a side effect
 * and client keeps the result. A factory set on BizHttpEventsUtil after that point does not reach
 * this client.
 */
package com.ixrenix.apaas.servicese.bizhttp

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
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

internal class BizHttpClient{
    companion object{

        /**
         * initClient also hands OkHttp a separate X509TrustManagerImp alongside this factory,
         * because OkHttp needs the trust manager that matches the socket factory.
         */
        fun createSSLSocketFactory(): SSLSocketFactory {
            val sc = SSLContext.getInstance("SSL")
            sc.init(null, arrayOf<TrustManager>(X509TrustManagerImp()), SecureRandom())
            return sc.socketFactory
        }

        // Verifies host names with the platform's default verifier
        internal class HostnameVerifierImp:HostnameVerifier{
            override fun verify(hostname: String, session: SSLSession): Boolean {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
        }

        // Checks certificates against the platform's default trust store
        internal class X509TrustManagerImp:X509TrustManager{
            /**
             * Takes the first X509TrustManager from the default TrustManagerFactory. Initialising
             * the factory with a null KeyStore means the system's default trust anchors are used.
             * If no X509TrustManager is present, first throws NoSuchElementException.
             */
            private val delegate: X509TrustManager =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                    init(null as KeyStore?)
                    trustManagers.first { it is X509TrustManager } as X509TrustManager
                }

            override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
                delegate.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
                delegate.checkServerTrusted(chain, authType)
            }


            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return delegate.acceptedIssuers
            }
        }

        private fun initClient():OkHttpClient{
            // The builder is kept in the public builder field, so its settings can still be read
            // after build.
            builder = OkHttpClient().newBuilder()
                .connectTimeout(15,TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(createSSLSocketFactory(), X509TrustManagerImp())
                .hostnameVerifier(HostnameVerifierImp())

            val interceptor = CustomInterceptor()
            // As an application interceptor it runs once per call, outside the redirects and
            // retries that OkHttp handles internally.
            builder.addInterceptor(interceptor)
                .eventListenerFactory(BizHttpEventsUtil.factory)

            return builder.build()
        }

        internal class FeatureImpl{
            companion object{
                fun addHttpExceptionLog(str:String){
                }

                fun addExceptionLog(ex:Throwable){
                }
            }
        }


        internal class CustomInterceptor:Interceptor{
            override fun intercept(chain: Interceptor.Chain): Response {
                val request:Request = chain.request()
                val startNs = System.nanoTime()

                FeatureImpl.addHttpExceptionLog(
                    "Begin --> Send Request ${request.url} on ${chain.connection()?.protocol()
                        ?: Protocol.HTTP_1_1}\n" +
                            "                                headers: ${request.headers}" +
                            "body: ${request.body ?: ""}"
                )

                val response: Response
                try {
                    // A failure is logged and the same exception is rethrown, so callers still
                    // receive it.
                    response = chain.proceed(request)
                }catch (e:Exception){
                    FeatureImpl.addHttpExceptionLog("Failed --> :$e")
                    throw e
                }

                val endNs = System.nanoTime()
                // The elapsed time is the nanoTime difference divided by 1e6. For example, a gap
                // of 250,000,000 ns appears as 250.0ms.
                FeatureImpl.addHttpExceptionLog(
                    "Receive response for ${response.request.url} " +
                            "in ${(endNs - startNs) / 1e6}ms " +
                            "with info: ${response.headers}" +
                            "${response.code}"
                )

                // Any status other than 200, including other 2xx codes, gets the extra line. Only
                // the body object's string form is logged, so the body stream is not read here.
                if(response.code != 200){
                    FeatureImpl.addHttpExceptionLog("request exception: ${response.body}")
                }

                return response
            }
        }

        lateinit var builder: OkHttpClient.Builder

        /**
         * Built once at companion initialisation and shared by every caller.
         */
        val client:OkHttpClient = initClient()
    }
}
