@file:JvmName("DateUtilExtKt")

package com.ixrenix.apaas.utils

/** Receiver form of formatTimestamp(timestamp, format). */
fun String?.formatTimestamp(format: DateFormat): String? = formatTimestamp(this, format)
