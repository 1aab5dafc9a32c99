/*
 * Named date-time patterns; s holds each pattern and the name lists its fields.
 */
package com.ixrenix.apaas.utils

enum class DateFormat(val s: String) {
    yMdHmsS("yyyy-MM-dd HH:mm:ss.SSS"),
    yMdHms("yyyy-MM-dd HH:mm:ss"),
    yMdHm("yyyy-MM-dd HH:mm"),
    MdHm("MM-dd HH:mm"),
    yMd("yyyy-MM-dd"),
    Md("MM-dd"),
    Hm("HH:mm"),
    Hms("HH:mm:ss"),
    y("yyyy"),
    yM("yyyy-MM")
}
