package com.ixrenix.apaas.servicese.truetime

/** Receives the server time in ms, or errorServiceTime with the exception when it failed. */
interface ServiceTimeDelegate {
    fun currentServiceTime(time: Long, e: Exception?)
}
