/*
 * Checks date arithmetic in DateUtil and WeekHelper using calendar values built in the default
 * zone.
 */
package com.ixrenix.apaas.widget.view

import com.ixrenix.apaas.widget.view.date.DateUtil
import com.ixrenix.apaas.widget.view.date.WeekHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class DateLogicTest {
    /**
     * Takes a 1-based month and turns it into Calendar's 0-based month.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int = 0, min: Int = 0) = GregorianCalendar(y, m - 1, d, h, min).timeInMillis

    @Test
    fun beginOfAPeriodCountsIntervalsFromNow() {
        val now = at(2024, 3, 15, 10, 30)
        // Results are truncated to whole seconds before comparing, so leftover milliseconds don't
        // matter. The offsets count whole periods from now: 0 years, +1 month and -1 day.
        assertEquals(at(2024, 1, 1), DateUtil.getBeginTime(now, "year", 0) / 1000 * 1000)
        assertEquals(at(2024, 4, 1), DateUtil.getBeginTime(now, "month", 1) / 1000 * 1000)
        assertEquals(at(2024, 3, 14), DateUtil.getBeginTime(now, "day", -1) / 1000 * 1000)
    }

    @Test
    fun timeStampFromNowStaysInTheDeviceZone() {
        val zone = TimeZone.getDefault()
        // The zone is forced to UTC for this check and restored in finally, so later tests see the
        // original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // One day after 2024-03-15 10:30 keeps the time of day, giving 2024-03-16 10:30.
            assertEquals(at(2024, 3, 16, 10, 30), DateUtil.getTimeStampWithCurTime(at(2024, 3, 15, 10, 30), "day", 1))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun weeksAreIsoWeeksOfTheWeekYear() {
        // 30 December 2024 is a Monday in ISO week 1 of the 2025 week year.
        val lastDays = GregorianCalendar(2024, Calendar.DECEMBER, 30)
        assertEquals(2025, WeekHelper.getSelectYear(lastDays))
        val weeks = WeekHelper.getWeeksByYear(2025)
        // 2025 has 52 ISO weeks, and the first runs Monday to Sunday across the year change.
        assertEquals(52, weeks.size)
        assertEquals("2024/12/30~2025/01/05(第1周)", weeks[0].toString())
        // Calendar month 2 is March; 15 March 2024 falls in the week from Monday the 11th to
        // Sunday the 17th.
        assertEquals(listOf("2024/03/11", "2024/03/17"), WeekHelper.getWeekStartAndEndDay(GregorianCalendar(2024, 2, 15).time).toList())
    }
}
