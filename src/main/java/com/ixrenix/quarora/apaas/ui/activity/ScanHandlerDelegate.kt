package com.ixrenix.quarora.apaas.ui.activity

/** Told the outcome of each decoded preview frame. */
interface ScanHandlerDelegate {
    fun decodeSuccess(text: String)

    fun decodeFinish()

    fun decodeFailure(e: Exception)
}
