/*
 * Records the stages of an OkHttp call as a probe for FlyEye. The shared factory gives each call
 * its own listener, so callStartTime and ossProbe belong to a single call. callStart creates the
 * probe only when FlyEye is enabled. Each later callback then adds a step stamped with the time
 * since that start, and does nothing while ossProbe is null. callEnd or callFailed adds a final
 * step and hands the filled probe to FlyEye for sending.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.http

import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

class FlyEyeOSSEventsListener : EventListener() {
    companion object {
        /**
         * A new listener for each call keeps the mutable fields below from mixing the steps of
         * calls that run at the same time.
         */
        val factory: EventListener.Factory = object : EventListener.Factory {
            override fun create(call: Call): EventListener = FlyEyeOSSEventsListener()
        }
    }

    /**
     * Baseline for callSpanTime, copied from the probe's start so that step times and the probe
     * share one origin; it stays 0 until callStart creates a probe.
     */
    private var callStartTime = 0L
    /**
     * Stays null when FlyEye was disabled at callStart, which turns every other callback into a
     * no-op for this call.
     */
    private var ossProbe: OSSProbe? = null

    /**
     * Elapsed time since the call began: with callStartTime 1_000_000 and AnchoredClock.nowNS
     * 1_250_000 it returns 250_000.
     */
    private fun callSpanTime(): Long {
        return AnchoredClock.nowNS - callStartTime
    }

    override fun callStart(call: Call) {
        if (!FlyEye.isEnable) {
            return
        }

        ossProbe = OSSProbe(
            call.request().url.toString(),
            call.request().method,
            call.request().headers.toMap()
        )

        callStartTime = ossProbe!!.start
        // The start step is fixed at 0 because it marks the origin that every later step time is
        // measured from.
        ossProbe!!.addProcess(OSSProbe.CallStart(0))
    }

    override fun dnsStart(call: Call, domainName: String) {
        ossProbe?.addProcess(OSSProbe.DNSStart(callSpanTime()))
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        ossProbe?.addProcess(OSSProbe.DNSEnd(callSpanTime()))
    }

    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        ossProbe?.addProcess(
            OSSProbe.ConnectStart(
                callSpanTime(),
                inetSocketAddress.toString(),
                proxy.toString()
            )
        )
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        ossProbe?.addProcess(OSSProbe.ConnectEnd(callSpanTime()))
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        ossProbe?.addProcess(OSSProbe.ConnectFailed(callSpanTime(), ioe.toString()))
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        ossProbe?.addProcess(OSSProbe.ConnectionAcquired(callSpanTime()))
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        ossProbe?.addProcess(OSSProbe.ConnectionReleased(callSpanTime()))
    }

    override fun requestHeadersStart(call: Call) {
        ossProbe?.addProcess(OSSProbe.RequestHeadersStart(callSpanTime()))
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        ossProbe?.addProcess(OSSProbe.RequestHeadersEnd(callSpanTime()))
    }

    override fun requestBodyStart(call: Call) {
        ossProbe?.addProcess(OSSProbe.RequestBodyStart(callSpanTime()))
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        ossProbe?.addProcess(OSSProbe.RequestBodyEnd(callSpanTime(), byteCount))
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        ossProbe?.addProcess(OSSProbe.RequestFailed(callSpanTime(), ioe.toString()))
    }

    override fun responseHeadersStart(call: Call) {
        ossProbe?.addProcess(OSSProbe.ResponseHeadersStart(callSpanTime()))
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        // Only the status code of the response is kept for this step, not its headers or body.
        ossProbe?.addProcess(OSSProbe.ResponseHeadersEnd(callSpanTime(), response.code))
    }

    override fun responseBodyStart(call: Call) {
        ossProbe?.addProcess(OSSProbe.ResponseBodyStart(callSpanTime()))
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        ossProbe?.addProcess(OSSProbe.ResponseBodyEnd(callSpanTime(), byteCount))
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        ossProbe?.addProcess(OSSProbe.ResponseFailed(callSpanTime(), ioe.toString()))
    }

    override fun callEnd(call: Call) {
        // Reading the field once into a local lets the lambda hand FlyEye this exact probe
        // instance.
        val probe = ossProbe
        if (probe != null) {
            probe.addProcess(OSSProbe.CallEnd(callSpanTime()))
            FlyEye.sendProbeAsync { probe }
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // A failed call gets its own final step and is passed to sendProbe, while a normal end in
        // callEnd uses sendProbeAsync.
        ossProbe?.addProcess(OSSProbe.CallFailed(callSpanTime(), ioe.toString()))
        ossProbe?.let {
            FlyEye.sendProbe { it }
        }
    }

    override fun secureConnectStart(call: Call) {

    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {

    }

}
