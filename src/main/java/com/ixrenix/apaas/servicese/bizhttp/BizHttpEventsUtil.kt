/*
 * Records OkHttp call lifecycle events as timestamped text lines. The companion holds a
 * replaceable EventListener.Factory that records nothing by default. A PrintingEventListener
 * routes each event override through printEvent, which appends one formatted line to resultList.
 * Each line carries a key built from the call's hash code and request URL, the seconds since the
 * listener last saw the call-start event, and a label. Timing state lives in the listener
 * instance, so calls that share one instance also share one start time.
 */
package com.ixrenix.apaas.servicese.bizhttp

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.asFactory

class BizHttpEventsUtil {
    companion object {
        /**
         * Defaults to a factory that yields EventListener.NONE, so nothing is recorded until a
         * different factory is assigned to this global var.
         */
        var factory: EventListener.Factory = EventListener.NONE.asFactory()
    }

    /**
     * The internal constructor limits creation to this module.
     */
    class PrintingEventListener internal constructor() : EventListener() {
        /**
         * Starts at 0, so any event before the first call-start event reports elapsed time
         * measured from zero, which is the raw System.nanoTime value.
         */
        private var callStartNanos: Long = 0L
        private val resultMap = mutableMapOf<String, List<String>>()
        @JvmField
        var resultList = mutableListOf<String>()
        private fun printEvent(url: String, name: String) {
            val nowNanos = System.nanoTime()
            // The reset fires only for the exact label that callStart passes, so if that string is
            // edited in one place but not the other, the clock stops restarting.
            if (name == "开始请求") {
                callStartNanos = nowNanos
            }
            val elapsedNanos = nowNanos - callStartNanos
            // Nanoseconds become seconds with three decimals; for example, 1,234,567,890 ns prints
            // as 1.235 s. %n inserts the platform line separator.
            resultList.add(String.format("地址: %s %n 时间: %.3f s %n动作: %s", url, elapsedNanos / 1000000000.0, name))
            String.format("地址: %s %n时间: %.3f s %n动作: %s %n", url, elapsedNanos / 1000000000.0, name)
        }

        override fun callStart(call: Call) {
            // Prefixing the URL with the call's hash code keeps lines from different calls to the
            // same URL apart; every override below repeats the same key expression.
            printEvent(call.hashCode().toString() + "_" + call.request().url, "开始请求")

        }

        override fun dnsStart(call: Call, domainName: String) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "开始解析dns: $domainName")

        }

        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            // Appends the full list of resolved addresses to the label.
            printEvent(call.hashCode().toString() + "_" + call.request().url, "dns解析结束: $domainName \n 途径列表: $inetAddressList")

        }

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "尝试连接: $inetSocketAddress")

        }

        override fun secureConnectStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "secureConnectStart")

        }

        override fun secureConnectEnd(call: Call, handshake: Handshake?) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "安全连接结束")

        }

        override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?
        ) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "连接结束")

        }

        override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException
        ) {
            // OkHttp can report this once per route attempt, so another connectStart for the same
            // call may follow it.
            printEvent(call.hashCode().toString() + "_" + call.request().url, "连接失败")

        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "连接已建立")
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "连接已释放")

        }

        override fun requestHeadersStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "传送request header")

        }

        override fun requestHeadersEnd(call: Call, request: Request) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "request header传送结束")

        }

        override fun requestBodyStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "传送request body")
        }

        override fun requestBodyEnd(call: Call, byteCount: Long) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "request body传送结束,长度: $byteCount")

        }

        override fun requestFailed(call: Call, ioe: IOException) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "request数据传送失败: $ioe")

        }

        override fun responseHeadersStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "接收response Headers")

        }

        override fun responseHeadersEnd(call: Call, response: Response) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "response Headers接收完毕")

        }

        override fun responseBodyStart(call: Call) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "接收response Body")

        }

        override fun responseBodyEnd(call: Call, byteCount: Long) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "response Body传送完毕,长度: $byteCount")

        }

        override fun responseFailed(call: Call, ioe: IOException) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "response数据接收失败: $ioe")

        }

        override fun callEnd(call: Call) {
            // No reset happens on the terminal events, so only the next callStart sets a new start
            // time.
            printEvent(call.hashCode().toString() + "_" + call.request().url, "接口测试结束")

        }

        override fun callFailed(call: Call, ioe: IOException) {
            printEvent(call.hashCode().toString() + "_" + call.request().url, "接口测试失败")
        }
    }
}
