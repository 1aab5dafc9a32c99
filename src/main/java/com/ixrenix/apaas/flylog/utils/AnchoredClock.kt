package com.ixrenix.apaas.flylog.utils

import android.os.SystemClock

/**
 * Wall-clock time that does not jump: the wall clock is read once and later readings advance it
 * by the monotonic elapsed-realtime clock.
 */
object AnchoredClock {
    private val anchorWallNS = System.currentTimeMillis() * 1_000_000L
    private val anchorElapsedNS = SystemClock.elapsedRealtimeNanos()

    /** Now, in ns since the epoch. */
    val nowNS: Long
        @JvmName("nowNSValue") get() = getNowNS()

    /** Now, in ms since the epoch. */
    val now: Long
        get() = getNowNS() / 1_000_000L

    @JvmStatic
    fun getNowNS(): Long = anchorWallNS + (SystemClock.elapsedRealtimeNanos() - anchorElapsedNS)
}
