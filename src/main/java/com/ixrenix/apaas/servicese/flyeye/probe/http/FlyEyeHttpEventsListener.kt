/*
 * Records the timeline of each OkHttp call as a probe and hands it to FlyEye once the call ends or
 * fails. The factory creates a new listener for each call, so the start time and probe fields
 * belong to a single call. callStart builds the probe only when FlyEye is enabled. Each later
 * recording callback appends a step stamped with the nanoseconds elapsed since that start, and
 * does nothing while the probe is null. callEnd passes the finished probe to the async sender,
 * while callFailed uses sendProbe.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.http

import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.servicese.flyeye.FlyEye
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

internal class FlyEyeHttpEventsListener : EventListener() {
  /**
   * Call start time in AnchoredClock nanoseconds, copied from the probe's own start so that all
   * offsets share one base.
   */
  private var callStartTime = 0L

  /**
   * Stays null if FlyEye was disabled at callStart, which turns every recording callback after it
   * into a no-op.
   */
  private var httpProbe: HttpProbe? = null

  /**
   * Elapsed nanoseconds since callStart; for example, a start of 1_000 and a current reading of
   * 4_500 give 3_500.
   */
  private fun callSpanTime(): Long {
    return AnchoredClock.nowNS - callStartTime
  }

  companion object {
    /**
     * Returns a fresh listener for every call, so the per-call fields are never shared between
     * calls.
     */
    val factory = object : EventListener.Factory {
      override fun create(call: Call): EventListener {
        return FlyEyeHttpEventsListener()
      }
    }
  }

  override fun callStart(call: Call) {
    if (!FlyEye.isEnable) {
      return
    }
    val url = call.request().url.toString()
    val header = call.request().headers.toMap()
    val method = call.request().method
    // The CallStart step is stamped 0 because every offset is measured from this probe's start.
    httpProbe = HttpProbe(url, method, header).also {
      callStartTime = it.start
      it.addProcess(HttpProbe.CallStart(0L))
    }
  }

  override fun dnsStart(call: Call, domainName: String) {
    httpProbe?.also {
      it.addProcess(HttpProbe.DNSStart(callSpanTime()))
    }
  }

  override fun dnsEnd(
    call: Call,
    domainName: String,
    inetAddressList: List<InetAddress>
  ) {
    httpProbe?.also {
      it.addProcess(HttpProbe.DNSEnd(callSpanTime()))
    }
  }

  override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
    httpProbe?.also {
      it.addProcess(
        HttpProbe.ConnectStart(
          callSpanTime(),
          inetSocketAddress.toString(),
          proxy.toString()
        )
      )
    }
  }

  /**
   * TLS handshake events are not recorded, so a secure connection shows only its ConnectStart and
   * ConnectEnd steps.
   */
  override fun secureConnectStart(call: Call) {
  }

  override fun secureConnectEnd(call: Call, handshake: Handshake?) {
  }

  override fun connectEnd(
    call: Call,
    inetSocketAddress: InetSocketAddress,
    proxy: Proxy,
    protocol: Protocol?
  ) {
    httpProbe?.also {
      it.addProcess(HttpProbe.ConnectEnd(callSpanTime()))
    }
  }

  override fun connectFailed(
    call: Call,
    inetSocketAddress: InetSocketAddress,
    proxy: Proxy,
    protocol: Protocol?,
    ioe: IOException
  ) {
    // OkHttp may try further routes after a failed connect, so one probe can hold several
    // ConnectStart and ConnectFailed pairs.
    httpProbe?.also {
      it.addProcess(HttpProbe.ConnectFailed(callSpanTime(), ioe.toString()))
    }
  }

  override fun connectionAcquired(call: Call, connection: Connection) {
    httpProbe?.also {
      it.addProcess(HttpProbe.ConnectionAcquired(callSpanTime()))
    }
  }

  override fun connectionReleased(call: Call, connection: Connection) {
    httpProbe?.also {
      it.addProcess(HttpProbe.ConnectionReleased(callSpanTime()))
    }
  }

  override fun requestHeadersStart(call: Call) {
    httpProbe?.also {
      it.addProcess(HttpProbe.RequestHeadersStart(callSpanTime()))
    }
  }

  override fun requestHeadersEnd(call: Call, request: Request) {
    httpProbe?.also {
      it.addProcess(HttpProbe.RequestHeadersEnd(callSpanTime()))
    }
  }

  override fun requestBodyStart(call: Call) {
    httpProbe?.also {
      it.addProcess(HttpProbe.RequestBodyStart(callSpanTime()))
    }
  }

  override fun requestBodyEnd(call: Call, byteCount: Long) {
    httpProbe?.also {
      it.addProcess(HttpProbe.RequestBodyEnd(callSpanTime(), byteCount))
    }
  }

  override fun requestFailed(call: Call, ioe: IOException) {
    httpProbe?.also {
      it.addProcess(HttpProbe.RequestFailed(callSpanTime(), ioe.toString()))
    }
  }

  override fun responseHeadersStart(call: Call) {
    httpProbe?.also {
      it.addProcess(HttpProbe.ResponseHeadersStart(callSpanTime()))
    }
  }

  override fun responseHeadersEnd(call: Call, response: Response) {
    httpProbe?.also {
      // Only the status code is kept from the response headers.
      it.addProcess(HttpProbe.ResponseHeadersEnd(callSpanTime(), response.code))
    }
  }

  override fun responseBodyStart(call: Call) {
    httpProbe?.also {
      it.addProcess(HttpProbe.ResponseBodyStart(callSpanTime()))
    }
  }

  override fun responseBodyEnd(call: Call, byteCount: Long) {
    httpProbe?.also {
      it.addProcess(HttpProbe.ResponseBodyEnd(callSpanTime(), byteCount))
    }
  }

  override fun responseFailed(call: Call, ioe: IOException) {
    httpProbe?.also {
      it.addProcess(HttpProbe.ResponseFailed(callSpanTime(), ioe.toString()))
    }
  }

  override fun callEnd(call: Call) {
    httpProbe?.also {
      it.addProcess(HttpProbe.CallEnd(callSpanTime()))
      // The probe is queued for asynchronous sending once the whole call, including reading the
      // response body, has ended.
      FlyEye.sendProbeAsync { it }
    }
  }

  override fun callFailed(call: Call, ioe: IOException) {
    httpProbe?.also {
      it.addProcess(HttpProbe.CallFailed(callSpanTime(), ioe.toString()))
      // On failure the probe goes through sendProbe rather than sendProbeAsync. OkHttp reports
      // either callEnd or callFailed for a call, so each probe is sent from only one of these two
      // callbacks.
      FlyEye.sendProbe { it }
    }
  }
}
