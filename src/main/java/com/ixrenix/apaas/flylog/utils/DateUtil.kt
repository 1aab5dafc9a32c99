/*
 * Precompiled formatters and the zone offset, both filled only on API 26 and up where java.time
 * exists; older devices get an empty map and a null offset.
 */
package com.ixrenix.apaas.flylog.utils

import android.os.Build
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

internal object DateUtil {
    //cached date formatters
    internal val formatCache: Map<DateFormat, DateTimeFormatter> = if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) mapOf(
        DateFormat.yMdHmsS to DateTimeFormatter.ofPattern(DateFormat.yMdHmsS.s),
        DateFormat.yMdHms to DateTimeFormatter.ofPattern(DateFormat.yMdHms.s),
        DateFormat.yMdHm to DateTimeFormatter.ofPattern(DateFormat.yMdHm.s),
        DateFormat.MdHm to DateTimeFormatter.ofPattern(DateFormat.MdHm.s)
    ) else emptyMap()
    /**
     * The offset is read once at object initialization, so a later time-zone change on the device
     * is not reflected.
     */
    internal val zoneOffset : ZoneOffset? = if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) OffsetDateTime.now().offset else null

}
