/*
 * Turns a stored periodic-picker value into display text, either a translated template phrase
 * (AUTO) or a compact numeric string (BRIEF). formatDateValueToText clears four shared fields and
 * then hands off to formatValueToAutoOrBrief. That method checks the raw value against the
 * requested combined unit and fills the fields, either directly or through a build helper. One of
 * two formatters then reads the fields back. The fields live on the object and are shared by every
 * call, so initData must run before each parse or parts from an earlier value would leak into the
 * result.
 */
package com.ixrenix.apaas.widget.view.periodicpicker

import com.ixrenix.apaas.utils.monthAbbreviation
import com.ixrenix.apaas.utils.numberMLText
import com.ixrenix.apaas.utils.translate

object PeriodicPickerFormatValueUtil {

    /**
     * Scratch parts of the value being formatted; an empty string means the part is unset or
     * failed validation, and both formatters treat it that way.
     */
    private var monthValue = ""
    private var dayValue = ""
    private var hourValue = ""
    private var minuteValue = ""

    fun formatDateValueToText(
        dateValue: String,
        combinedUnit: String,
        format: String
    ): String {
        // Returns before initData, so the shared fields are left as they were for empty input.
        if (dateValue.isEmpty()) {
            return ""
        }

        initData()
        // The when has no else branch, so match must return one of these two entries for this
        // expression to compile.
        return when (PeriodicPickerFormat.match(format)) {
            PeriodicPickerFormat.AUTO -> formatValueToAutoOrBrief(dateValue, combinedUnit, true)
            PeriodicPickerFormat.BRIEF -> formatValueToAutoOrBrief(dateValue, combinedUnit, false)
        }
    }

    /**
     * 处理包含Auto/Brief的格式化服务
     */
    private fun formatValueToAutoOrBrief(
        dateValue: String,
        combinedUnit: String,
        isAuto: Boolean
    ): String {
        // Single units are stored only when in range, and composite units are split by the build
        // helpers. An unrecognised unit leaves every field empty, so both formatters fall through
        // to an empty result.
        when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
            PeriodicPickerCombinedUnit.MONTH -> {
                if (isSafeMonth(dateValue)) {
                    monthValue = dateValue
                }
            }
            PeriodicPickerCombinedUnit.DAY -> {
                if (isSafeDay(dateValue)) {
                    dayValue = dateValue
                }
            }
            PeriodicPickerCombinedUnit.HOUR -> {
                if (isSafeHour(dateValue)) {
                    hourValue = dateValue
                }
            }
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> {
                if (isSafeMMddHHmm(dateValue)) {
                    buildMMddHHmm(dateValue)
                }
            }
            PeriodicPickerCombinedUnit.DAY_MINUTE -> {
                if (isSafeDDhhMM(dateValue)) {
                    buildDDhhMM(dateValue)
                }
            }
            PeriodicPickerCombinedUnit.HOUR_MINUTE -> {
                if (isSafeHHmm(dateValue)) {
                    buildHHmm(dateValue)
                }
            }
            else -> {

            }
        }

        return if (isAuto) {
            formatValueByCombinedUnitAndAuto(monthValue, dayValue, hourValue, minuteValue, combinedUnit)
        } else {
            formatValueByCombinedUnitAndBrief(monthValue, dayValue, hourValue, minuteValue, combinedUnit)
        }

    }



    /**
     * Returns true only for strings that parse as a non-negative Int; anything unparsable returns
     * false after printing the stack trace.
     */
    fun isSafeInt(value: String): Boolean {
        return try {
            return value.toInt() >= 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Leading zeros parse normally, so "07" passes as 7 while "13" or "abc" fail.
     */
    fun isSafeMonth(month: String): Boolean {
        return try {
            month.toInt() >= 0 && month.toInt() in 1..12
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun isSafeDay(day: String): Boolean {
        return try {
            return day.toInt() >= 0 && day.toInt() in 1..31
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun isSafeHour(hour: String): Boolean {
        return try {
            return hour.toInt() >= 0 && hour.toInt() in 0..23
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }

    fun isSafeMinute(minute: String): Boolean {
        return try {
            return minute.toInt() >= 0 && minute.toInt() in 0..59
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Classifies by separators alone, with no numeric checks. Together with the next two checks,
     * the presence of "-" and " " makes the three shapes mutually exclusive, e.g. "3-15 08:05" is
     * month-minute, "15 08:05" is day-minute and "08:05" is hour-minute.
     */
    fun isSafeMMddHHmm(value: String): Boolean {
        return value.contains(":")
                && value.contains(" ")
                && value.contains("-")
    }


    fun isSafeDDhhMM(value: String): Boolean {
        return value.contains(":")
                && value.contains(" ")
                && !value.contains("-")
    }


    fun isSafeHHmm(value: String): Boolean {
        return value.contains(":")
                && !value.contains(" ")
                && !value.contains("-")
    }

    /**
     * For "3-15 08:05" the date half gives month "3" and day "15", and the time half gives hour
     * "8" and minute "5" after formatText strips the leading zero.
     */
    private fun buildMMddHHmm(value: String) {
        val arr = value.split(Regex(" ")).toTypedArray()
        if (arr[0].isNotEmpty() && arr[0].contains("-")) {
            val month = arr[0].substring(0, arr[0].indexOf("-", 0))
            val day = arr[0].substring(arr[0].indexOf("-", 0) + 1, arr[0].length)
            monthValue = when {
                !isSafeMonth(month) -> ""
                else -> month
            }
            dayValue = when {
                !isSafeDay(day) -> ""
                else -> day
            }
        }

        // The time half is read only when splitting on a single space produced exactly two parts.
        if (arr.size == 2) {
            val arrT = arr[1].split(Regex(":")).toTypedArray()
            hourValue = when {
                isSafeHour(formatText(arrT[0])) -> formatText(arrT[0])
                else -> ""
            }
            minuteValue = when {
                isSafeMinute(formatText(arrT[1])) -> formatText(arrT[1])
                else -> ""
            }
        }
    }

    /**
     * For "15 08:30", day becomes "15", hour "8" and minute "30"; an out-of-range day such as "40"
     * is stored as empty.
     */
    private fun buildDDhhMM(value: String) {
        val arr = value.split(Regex(" ")).toTypedArray()
        when {
            arr[0].isNotEmpty() -> dayValue = if (isSafeDay(arr[0]))  arr[0] else ""
        }

        if (arr.size == 2) {
            val arrT = arr[1].split(Regex(":")).toTypedArray()
            hourValue = when {
                isSafeHour(formatText(arrT[0])) -> formatText(arrT[0])
                else -> ""
            }
            minuteValue = when {
                isSafeMinute(formatText(arrT[1])) -> formatText(arrT[1])
                else -> ""
            }
        }
    }

    /**
     * Splits at the first colon, so "08:05" yields hour "8" and minute "5", each kept only if in
     * range.
     */
    private fun buildHHmm(value: String) {
        val hour = value.substring(0, value.indexOf(":", 0))
        val format1 = formatText(hour)

        val minute = value.substring(value.indexOf(":", 0) + 1, value.length)
        val format2 = formatText(minute)

        hourValue = when {
            isSafeHour(format1) -> format1
            else -> ""
        }

        minuteValue = when {
            isSafeMinute(format2) -> format2
            else -> ""
        }
    }


    /**
     * Returns the stored parts joined with separators, and only the minute is re-padded. For
     * example, "3-15 08:05" with MONTH_MINUTE yields "3-15 8:05". Any required part that is empty
     * gives "".
     */
    private fun formatValueByCombinedUnitAndBrief(
        month: String,
        day: String,
        hour: String,
        minute: String,
        combinedUnit: String
    ): String {

        when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
            PeriodicPickerCombinedUnit.MONTH -> {
                if (month.isNotEmpty()) {
                    return month
                }
            }
            PeriodicPickerCombinedUnit.DAY -> {
                if (day.isNotEmpty()) {
                    return day
                }
            }
            PeriodicPickerCombinedUnit.HOUR -> {
                if (hour.isNotEmpty()) {
                    return hour
                }
            }
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> {
                if (month.isNotEmpty() && day.isNotEmpty() && hour.isNotEmpty() && minute.isNotEmpty()) {
                    // Minute is non-empty only after passing isSafeMinute, so toInt cannot fail
                    // here.
                    return "${month}-${day} ${hour}:${minute.toInt().formatTextUnit()}"
                }
            }
            PeriodicPickerCombinedUnit.DAY_MINUTE -> {
                if (day.isNotEmpty() && hour.isNotEmpty() && minute.isNotEmpty()) {
                    return "${day} ${hour}:${minute.toInt().formatTextUnit()}"
                }
            }
            PeriodicPickerCombinedUnit.HOUR_MINUTE -> {
                if (hour.isNotEmpty() && minute.isNotEmpty()) {
                    return "${hour}:${minute.toInt().formatTextUnit()}"
                }
            }
        }
        return ""
    }


    /**
     * Re-validates every part, then fills the \(var) placeholders of a template via translate in
     * argument order. Month goes through monthAbbreviation and day through numberMLText, the hour
     * is passed as stored, and the minute is padded to two digits. If any required part fails
     * validation, the result is empty.
     */
    private fun formatValueByCombinedUnitAndAuto(
        month: String,
        day: String,
        hour: String,
        minute: String,
        combinedUnit: String
    ): String {
        var valueView = ""

        when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
            PeriodicPickerCombinedUnit.MONTH -> {
                if (isSafeMonth(month)) {
                    valueView =
                        "每年\\(var)月".translate(month.monthAbbreviation())
                }
            }
            PeriodicPickerCombinedUnit.DAY -> {
                if (isSafeDay(day)) {
                    valueView =
                        "每月\\(var)号".translate(day.numberMLText())
                }
            }
            PeriodicPickerCombinedUnit.HOUR -> {
                if (isSafeHour(hour)) {
                    // A single-hour value always shows ":00" minutes from the template itself.
                    valueView = "每天\\(var):00".translate(hour)
                }
            }
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> {
                if (isSafeMonth(month) && isSafeDay(day) && isSafeHour(hour) && isSafeMinute(minute)) {
                    valueView = "每年\\(var)月\\(var)号\\(var):\\(var)".translate(
                        month.monthAbbreviation(),
                        day.numberMLText(),
                        hour,
                        minute.toInt().formatTextUnit()
                    )
                }
            }
            PeriodicPickerCombinedUnit.DAY_MINUTE -> {
                if (isSafeDay(day) && isSafeHour(hour) && isSafeMinute(minute)) {
                    valueView = "每月\\(var)号\\(var):\\(var)".translate(
                        day.numberMLText(),
                        hour,
                        minute.toInt().formatTextUnit()
                    )
                }
            }
            PeriodicPickerCombinedUnit.HOUR_MINUTE -> {
                if (isSafeHour(hour) && isSafeMinute(minute)) {

                    valueView = "每天\\(var):\\(var)".translate(
                        hour,
                        minute.toInt().formatTextUnit()
                    )
                }
            }
        }
        return valueView
    }

    /**
     * Called at the start of every public format call, so each result depends only on its own
     * input.
     */
    private fun initData() {
        monthValue = ""
        dayValue = ""
        hourValue = ""
        minuteValue = ""
    }
}
