package com.ixrenix.apaas.servicese.truetime

import com.ixrenix.apaas.utils.ServiceTime
import com.ixrenix.apaas.utils.ServiceTimeSource

/**
 * The server-corrected clock of the app (TrueTimeServiceInternal does the work): resume() starts
 * syncing on every return to the foreground, getTrueTime() gives the corrected time in ms.
 */
@ServiceTimeSource(from = "getTrueTime")
object TrueTimeService {
    private val internal = TrueTimeServiceInternal()

    init {
        ServiceTime.source(TrueTimeService::class.java)
    }

    @JvmStatic
    fun getErrorServiceTime(): Long = TrueTimeServiceInternal.errorServiceTime

    @JvmStatic
    fun resume() = internal.resume()

    @JvmStatic
    fun suspend() = internal.suspend()

    /** Corrected time in ms, as text. */
    @JvmStatic
    fun getTrueTime(): String = internal.getTrueTime()

    /** Corrected time in ms. */
    @JvmStatic
    fun getTime(): Long = getTrueTime().toLongOrNull() ?: System.currentTimeMillis()

    @JvmStatic
    fun adjustTime(time: Long) = internal.adjustTime(time)

    @JvmStatic
    @JvmOverloads
    fun syncServiceTime(delegate: ServiceTimeDelegate? = null) = internal.syncServiceTime(delegate)
}
