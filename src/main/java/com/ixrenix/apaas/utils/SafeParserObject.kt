package com.ixrenix.apaas.utils

/**
 * Static form of the parsers in SafeParser.kt: a value that is null or can not be parsed gives
 * defaultValue.
 */
object SafeParser {
    @JvmStatic
    @JvmOverloads
    fun safeToInt(value: Any?, defaultValue: Int = 0): Int =
        value?.toString()?.safeToInt(defaultValue) ?: defaultValue

    @JvmStatic
    @JvmOverloads
    fun safeToLong(value: Any?, defaultValue: Long = 0L): Long =
        value?.toString()?.safeToLong(defaultValue) ?: defaultValue

    @JvmStatic
    @JvmOverloads
    fun safeToFloat(value: Any?, defaultValue: Float = 0f): Float =
        value?.toString()?.safeToFloat(defaultValue) ?: defaultValue

    @JvmStatic
    @JvmOverloads
    fun safeToDouble(value: Any?, defaultValue: Double = 0.0): Double =
        value?.toString()?.safeToDouble(defaultValue) ?: defaultValue
}
