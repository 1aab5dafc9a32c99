/*
 * Runs a dedicated looper thread that builds a ScanHandler with the default QR scan parameters and
 * passes it the delegate. Callers start the thread and then read handler, which blocks on a
 * one-shot latch until run() has created it.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.os.Handler
import android.os.Looper

import java.util.concurrent.CountDownLatch

class DecodeThread constructor(
    var delegate: ScanHandlerDelegate? = null
) : Thread() {
    private val handlerInitLatch = CountDownLatch(1)

    private var scanHandler: ScanHandler? = null

    val handler: Handler?
        get() {
            try {
                handlerInitLatch.await()
            } catch (ie: InterruptedException) {
                // If the wait is interrupted, the failure goes to the delegate and the getter may
                // return null.
                delegate?.decodeFailure(ie)
            }

            return scanHandler
        }

    fun clean() {
        delegate = null
        scanHandler?.delegate = null
        scanHandler = null
    }

    override fun run() {
        Looper.prepare()
        scanHandler = ScanHandler(ScanParam.defaultQRScanParam()).apply {
            this.delegate = this@DecodeThread.delegate
        }
        handlerInitLatch.countDown()
        Looper.loop()
    }

}
