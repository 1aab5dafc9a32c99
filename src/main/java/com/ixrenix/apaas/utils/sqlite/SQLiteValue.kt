package com.ixrenix.apaas.utils.sqlite

/** Reads a value of a row that SQLiteMaster selected (String, Long, Double or null) as text or number. */
object SQLiteValue {
    fun toString(value: Any?): String = value?.toString() ?: ""

    fun toInt(value: Any?): Int = when (value) {
        is Number -> value.toInt()
        else -> value?.toString()?.trim()?.toIntOrNull() ?: 0
    }

    fun toLong(value: Any?): Long = when (value) {
        is Number -> value.toLong()
        else -> value?.toString()?.trim()?.toLongOrNull() ?: 0L
    }
}
