/*
 * Named date-time patterns; s holds the pattern string, which DateUtil compiles into formatters
 * for four entries.
 */
package com.ixrenix.apaas.flylog.utils

internal enum class DateFormat(s: String) {
    yMdHmsS("yyyy-MM-dd HH:mm:ss.SSS"),
    yMdHms("yyyy-MM-dd HH:mm:ss"),
    yMdHm("yyyy-MM-dd HH:mm"),
    MdHm("MM-dd HH:mm"),
    yMd("yyyy-MM-dd"),
    Md("MM-dd"),
    Hm("HH:mm"),
    Hms("HH:mm:ss"),
    y("yyyy"),
    yM("yyyy-MM");

    val s: String = s
}
