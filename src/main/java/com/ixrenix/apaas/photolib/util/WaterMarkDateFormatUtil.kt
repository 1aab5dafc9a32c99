/*
 * Date helpers for watermarks. Each call builds its own SimpleDateFormat in the default locale, so
 * no formatter is shared between callers.
 */
package com.ixrenix.apaas.photolib.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 水印日期格式化：时间戳按格式转文字，日期（yyyy-MM-dd）转星期几。
 */
object WaterMarkDateFormatUtil {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1 and so maps to index 0.
     */
    private val WEEK_DAYS = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    @JvmStatic
    fun parseStamp2Date(stamp: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(stamp))

    /** "2024-05-20" gives "星期一"; an unreadable date gives "". */
    @JvmStatic
    fun getDayOfWeek(date: String): String {
        // A ParseException becomes null, and the elvis then returns "".
        val parsed = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
        } catch (e: Exception) {
            null
        } ?: return ""
        // Day of week in the default time zone; for example, 2024-05-19 is a Sunday, giving 1 - 1
        // = index 0.
        return WEEK_DAYS[Calendar.getInstance().apply { time = parsed }.get(Calendar.DAY_OF_WEEK) - 1]
    }
}
