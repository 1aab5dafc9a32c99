package com.ixrenix.apaas.utils

// ----------------- 基本数据类型工具 -----------------
/**
 * Returns an integer value. If the value can not be parsed as an
 * integer, returns defaultValue.
 */
fun String.safeToInt(defaultValue: Int = 0): Int {
    var result = defaultValue
    try {
        // parseInt neither trims nor accepts decimals, so " 12", "1.5" and overflow such as
        // "2147483648" all yield defaultValue. A leading "+" or "-" is accepted.
        result = Integer.parseInt(this)
    } catch (e: Exception) {
    }
    return result
}

/**
 * Parses the value as an integer and passes it to block. Does nothing if the
 * value can not be parsed as an integer; exceptions are ignored.
 */
inline fun String.safeToInt(block: (Int) -> Unit) {
    try {
        // block runs inside the try, so an exception that block itself throws is swallowed as
        // well.
        block(Integer.parseInt(this))
    } catch (e: Exception) {
    }
}

/**
 * Returns an double value. If the value can not be parsed as an
 * double, returns defaultValue.
 */
fun String.safeToDouble(defaultValue: Double = 0.0): Double {
    var result = defaultValue
    try {
        // Unlike the integer parsers, parseDouble trims whitespace and accepts "NaN", "Infinity"
        // and "1e3". "1e400" yields Infinity, not defaultValue.
        result = java.lang.Double.parseDouble(this)
    } catch (e: Exception) {
    }
    return result
}

/**
 * Parses the value as an double and passes it to block. Does nothing if the
 * value can not be parsed as an double; exceptions are ignored.
 */
inline fun String.safeToDouble(block: (Double) -> Unit) {
    try {
        block(java.lang.Double.parseDouble(this))
    } catch (e: Exception) {
    }
}

/**
 * Returns an float value. If the value can not be parsed as an
 * float, returns defaultValue.
 */
fun String.safeToFloat(defaultValue: Float = 0f): Float {
    var result = defaultValue
    try {
        // "1e40" is beyond the float range and yields Infinity, not defaultValue.
        result = java.lang.Float.parseFloat(this)
    } catch (e: Exception) {
    }
    return result
}

/**
 * Parses the value as an float and passes it to block. Does nothing if the
 * value can not be parsed as an float; exceptions are ignored.
 */
inline fun String.safeToFloat(block: (Float) -> Unit) {
    try {
        block(java.lang.Float.parseFloat(this))
    } catch (e: Exception) {
    }
}

/**
 * Returns an long value. If the value can not be parsed as an
 * long, returns defaultValue.
 */
fun String.safeToLong(defaultValue: Long = 0L): Long {
    var result = defaultValue
    try {
        result = java.lang.Long.parseLong(this)
    } catch (e: Exception) {
    }
    return result
}

/**
 * Parses the value as an long and passes it to block. Does nothing if the
 * value can not be parsed as an long; exceptions are ignored.
 */
inline fun String.safeToLong(block: (Long) -> Unit) {
    try {
        block(java.lang.Long.parseLong(this))
    } catch (e: Exception) {
    }
}

/**
 * Returns an short value. If the value can not be parsed as an
 * short, returns defaultValue.
 */
fun String.safeToShort(defaultValue: Short = 0): Short {
    var result = defaultValue
    try {
        // The range is -32768..32767, so "40000" yields defaultValue.
        result = java.lang.Short.parseShort(this)
    } catch (e: Exception) {
    }
    return result
}

/**
 * Parses the value as an short and passes it to block. Does nothing if the
 * value can not be parsed as an short; exceptions are ignored.
 */
inline fun String.safeToShort(block: (Short) -> Unit) {
    try {
        block(java.lang.Short.parseShort(this))
    } catch (e: Exception) {
    }
}

/**
 * Returns an byte value. If the value can not be parsed as an
 * byte, returns defaultValue.
 */
fun String.safeToByte(defaultValue: Byte = 0): Byte {
    var result = defaultValue
    try {
        // The range is -128..127, so "200" yields defaultValue.
        result = java.lang.Byte.parseByte(this)
    } catch (e: Exception) {
    }
    return result
}

/**
 * Parses the value as an byte and passes it to block. Does nothing if the
 * value can not be parsed as an byte; exceptions are ignored.
 */
inline fun String.safeToByte(block: (Byte) -> Unit) {
    try {
        block(java.lang.Byte.parseByte(this))
    } catch (e: Exception) {
    }
}

/**
 * Returns null when any param is null or an empty String, and also when block itself returns null.
 * With no params, block always runs.
 */
inline fun <T, R> safeMultiLet(vararg params: T, block: () -> R): R? {

    val isNull = params.any { value ->
        (value == null || value.isEmptyStr())
    }
    if (isNull) return null
    return block()
}

/**
 * Only an empty String counts. " " and values of other types are not empty.
 */
fun Any.isEmptyStr() = this.let { (this is String && this.isEmpty()) }

fun <T> List<T>.safeGet(position: Int): T? {

    // A null result means either an out-of-range position or a stored null element.
    if (position < 0 || position >= this.size) return null

    return this[position]
}

fun <T> Array<T>.safeGet(position: Int): T? {

    if (position < 0 || position >= this.size) return null

    return this[position]
}

/**
 * The parsers above for any value: null gives defaultValue, anything else is parsed as its text.
 */
object SafeParser {
    @JvmStatic
    @JvmOverloads
    fun safeToInt(value: Any?, defaultValue: Int = 0): Int = value?.toString()?.safeToInt(defaultValue) ?: defaultValue

    @JvmStatic
    @JvmOverloads
    fun safeToLong(value: Any?, defaultValue: Long = 0L): Long = value?.toString()?.safeToLong(defaultValue) ?: defaultValue

    @JvmStatic
    @JvmOverloads
    fun safeToFloat(value: Any?, defaultValue: Float = 0f): Float = value?.toString()?.safeToFloat(defaultValue) ?: defaultValue

    @JvmStatic
    @JvmOverloads
    fun safeToDouble(value: Any?, defaultValue: Double = 0.0): Double = value?.toString()?.safeToDouble(defaultValue) ?: defaultValue
}
@JvmName("safeGetIn")
fun <T> safeGet(list: List<T>?, position: Int): T? = list?.safeGet(position)
