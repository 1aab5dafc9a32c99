/*
 * Runs a centered modal dialog of scroll wheels for year, month, day, hour, minute and an optional
 * custom-unit column, hiding the columns finer than the chosen DateUnit. The constructor pins the
 * working Calendar to the unit's precision, builds the dialog once and hides columns. Each show()
 * call then refills the wheel lists, attaches selection listeners and preselects the wheels from
 * the DateValue's text. Every wheel change writes into selectedCalender and mirrors it into
 * dateValue, so setDateParam must be called before show() for preselection and live updates to
 * take effect. OK hands dateValue to the listener.
 */
package com.ixrenix.apaas.widget.view.date

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.CustomOption
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Holds the wheel views, their string lists and one shared Calendar that every listener mutates.
 */
@Deprecated("暂时废弃")
class DatePickerDialog(
    context: Context, strDate: Calendar?, private val customUnits: List<CustomOption>, unit: DateUnit,
    mDates: MutableList<String>, onDateTimeSetListener: OnDateTimeSetListener) {
    private var yearView: NewDateRangePickerView? = null
    private var monthView: NewDateRangePickerView? = null
    private var dayView: NewDateRangePickerView? = null
    private var hourView: NewDateRangePickerView? = null
    private var minuteView: NewDateRangePickerView? = null
    private var cusUnitView: NewDateRangePickerView? = null

    private var cancelBtn: TextView? = null
    private var okBtn: TextView? = null

    private val mContext: Context
    private var datePickerDialog: Dialog? = null
    /**
     * Date pattern matching the unit's precision; initFormat sets it in init before it is used.
     */
    private var format: String = ""
    private var dateValue: DateValue? = null
    /**
     * Same object as dateValue after setDateParam; the cancel button reads its calendar time back
     * into dateValue.
     */
    private var backupValue: DateValue? = null
    private var unit = DateUnit.Day
    private val year: MutableList<String> = ArrayList()
    private val month: MutableList<String> = ArrayList()
    private val day: MutableList<String> = ArrayList()
    private val hour: MutableList<String> = ArrayList()
    private val minute: MutableList<String> = ArrayList()
    /**
     * Text of the chosen CustomOption; stays empty until the custom wheel or a matching key sets
     * it.
     */
    private var selectedCustomUnit: String = ""
    /**
     * The Calendar every wheel writes to; when strDate is given it is that caller-owned instance,
     * so picking values changes the caller's Calendar too.
     */
    private var selectedCalender: Calendar
    private var minTime: String? = null
    private var maxTime: String? = null
    private val onDateTimeSetListener: OnDateTimeSetListener
    /**
     * Any other unit falls back to day precision.
     */
    private fun initFormat(unit: DateUnit) {
        format = when (unit) {
            DateUnit.Year -> "yyyy"
            DateUnit.Month -> "yyyy-MM"
            DateUnit.Day -> "yyyy-MM-dd"
            DateUnit.Hour -> "yyyy-MM-dd HH"
            DateUnit.Minute -> "yyyy-MM-dd HH:mm"
            else -> "yyyy-MM-dd"
        }
    }

    /**
     * Builds the dialog only on the first call and sizes it to 90% of the screen width, e.g. 1080
     * px wide gives 972 px; errors are printed and leave datePickerDialog possibly null, which
     * every later `?.` call tolerates.
     */
    private fun initDialog() {
        try {
            if (datePickerDialog == null) {
                datePickerDialog = Dialog(mContext, R.style.time_dialog)
                datePickerDialog?.setContentView(R.layout.date_picker_dialog)
                datePickerDialog?.setCancelable(false)
                val window = datePickerDialog?.window
                window?.setGravity(Gravity.CENTER)
                // Touches outside cancel the dialog, which runs neither button handler.
                datePickerDialog?.setCanceledOnTouchOutside(true)
                val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metrics)
                val params = window?.attributes
                params?.width = (metrics.widthPixels * 0.9).toInt()
                window?.attributes = params
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds views from the dialog's layout; a null dialog leaves every view null, so later calls
     * silently do nothing.
     */
    private fun initView() {
        yearView = datePickerDialog?.findViewById(R.id.year_view)
        monthView = datePickerDialog?.findViewById(R.id.month_view)
        dayView = datePickerDialog?.findViewById(R.id.day_view)
        hourView = datePickerDialog?.findViewById(R.id.hour_view)
        minuteView = datePickerDialog?.findViewById(R.id.minute_view)
        cusUnitView = datePickerDialog?.findViewById(R.id.custom_unit_view)

        cancelBtn = datePickerDialog?.findViewById(R.id.cancel_btn)
        okBtn = datePickerDialog?.findViewById(R.id.ok_btn)
        cancelBtn?.setOnClickListener {
            dateValue?.setValue(backupValue?.calendar?.time)
            datePickerDialog?.dismiss()
        }

        // Syncs the wheels into dateValue first, then reports it; with no DateValue set the
        // listener gets a new DateValue for the current moment.
        okBtn?.setOnClickListener {
            resetDateValue()
            onDateTimeSetListener.onDateSet(dateValue?:DateValue(Date()))
            datePickerDialog?.dismiss()
        }
    }

    /**
     * Hides every column finer than the unit; Minute hides nothing.
     */
    private fun initUnit(unit: DateUnit) {
        when (unit) {
            DateUnit.Year -> {
                monthView?.visibility = View.GONE
                dayView?.visibility = View.GONE
                hourView?.visibility = View.GONE
                minuteView?.visibility = View.GONE
            }
            DateUnit.Month -> {
                dayView?.visibility = View.GONE
                hourView?.visibility = View.GONE
                minuteView?.visibility = View.GONE
            }
            DateUnit.Hour -> minuteView?.visibility = View.GONE
            DateUnit.Day -> {
                hourView?.visibility = View.GONE
                minuteView?.visibility = View.GONE
            }
            else -> {
            }
        }
        // The custom-unit column is only toggled for Year, Month and Day; for Hour and Minute it
        // keeps the layout's visibility.
        if (unit == DateUnit.Year || unit == DateUnit.Month || unit == DateUnit.Day) {
            if (customUnits.isEmpty()) {
                cusUnitView?.visibility = View.GONE
            } else {
                cusUnitView?.visibility = View.VISIBLE
            }
        }
    }

    fun show() {
        initTimer()
        addSelectedListener()
        setSelectedTime(dateValue, customUnits)
        datePickerDialog?.show()
    }

    /**
     * Rebuilds all wheel lists from selectedCalender on each show(), so reopening reflects the
     * latest selection.
     */
    private fun initTimer() {
        year.clear()
        month.clear()
        day.clear()
        hour.clear()
        minute.clear()
        /**
         * 年数据
         */
        for (i in 0..49) {
            // Fifty years centered on the selected one: 2024 yields 1999 through 2048.
            year.add((selectedCalender.get(Calendar.YEAR) - 25 + i).toString())
        }
        /**
         * 月份数据
         */
        for (i in 1..12) {
            month.add(formatTimerUnit(i))
        }
        /**
         * 日期数据
         */
        val dayCount = selectedCalender.getActualMaximum(Calendar.DATE)
        for (i in 1..dayCount) {
            day.add(formatTimerUnit(i))
        }
        /**
         * 小时数据
         */
        for (i in 0..23) {
            hour.add(formatTimerUnit(i))
        }
        /**
         * 分钟数据
         */
        for (i in 0..59) {
            minute.add(formatTimerUnit(i))
        }
        loadTimerData()
    }

    private fun addSelectedListener() {
        yearView?.setOnSelectListener { text ->
            selectedCalender[Calendar.YEAR] = text.toInt()
            resetDateValue()
        }
        // Month changes rebuild the day list and clamp the day, because month lengths differ.
        monthView?.setOnSelectListener { text ->
            val m = text.toInt()
            var day = selectedCalender[Calendar.DATE]
            val year = selectedCalender[Calendar.YEAR]
            val hour = selectedCalender[Calendar.HOUR_OF_DAY]
            val minute = selectedCalender[Calendar.MINUTE]
            // Clearing before setting the month keeps a stale day such as 31 from rolling the
            // lenient Calendar into the next month while the new maximum is read; hour and minute
            // are restored afterwards.
            selectedCalender.clear()
            selectedCalender[Calendar.YEAR] = year
            selectedCalender[Calendar.MONTH] = m - 1

            //修改月份后，获取当月最大天数，因为天数是随着闰年平年和月份改变而改变
            this@DatePickerDialog.day.clear()
            val dayCount = selectedCalender.getActualMaximum(Calendar.DATE)
            for (j in 1..dayCount) {
                this@DatePickerDialog.day.add(formatTimerUnit(j))
            }

            //比如，从01/31 ---> 02，新的月份没有31天，就选中最后一天
            if (day > selectedCalender.getActualMaximum(Calendar.DATE)) {
                day = selectedCalender.getActualMaximum(Calendar.DATE)
            }
            dayView?.setData(this@DatePickerDialog.day)
            dayView?.setSelected(formatTimerUnit(day))
            selectedCalender[Calendar.DATE] = formatTimerUnit(day).toInt()
            selectedCalender[Calendar.HOUR_OF_DAY] = formatTimerUnit(hour).toInt()
            selectedCalender[Calendar.MINUTE] = formatTimerUnit(minute).toInt()
            resetDateValue()
        }
        dayView?.setOnSelectListener { text ->
            selectedCalender[Calendar.DATE] = text.toInt()
            resetDateValue()
        }
        hourView?.setOnSelectListener { text ->
            selectedCalender[Calendar.HOUR_OF_DAY] = text.toInt()
            resetDateValue()
        }
        minuteView?.setOnSelectListener { text ->
            selectedCalender[Calendar.MINUTE] = text.toInt()
            resetDateValue()
        }
        cusUnitView?.setOnSelectListener { text ->
            selectedCustomUnit = text
            resetDateValue()
        }
    }

    /**
     * Pads to two digits so values match the wheel strings: 7 becomes "07", 12 stays "12".
     */
    private fun formatTimerUnit(timerNumber: Int): String {
        return if (timerNumber < 10) "0$timerNumber" else timerNumber.toString()
    }

    private fun loadTimerData() {
        yearView?.setData(year)
        monthView?.setData(month)
        dayView?.setData(day)
        hourView?.setData(hour)
        minuteView?.setData(minute)
        if (customUnits.isNotEmpty()) {
            val dates: MutableList<String> = ArrayList()
            for (c in customUnits) {
                dates.add(c.text)
            }
            cusUnitView?.setData(dates)
        }
        executeScroll()
    }

    /**
     * A wheel scrolls only when it has more than one entry.
     */
    private fun executeScroll() {
        yearView?.setCanScroll(year.size > 1)
        monthView?.setCanScroll(month.size > 1)
        dayView?.setCanScroll(day.size > 1)
        hourView?.setCanScroll(hour.size > 1)
        minuteView?.setCanScroll(minute.size > 1)
    }

    /**
     * Copies the calendar time and custom unit into dateValue; without setDateParam it does
     * nothing.
     */
    private fun resetDateValue() {
        dateValue?.setValue(selectedCalender.time)
        dateValue?.customUnit = selectedCustomUnit
    }

    /**
     * Reads dateValue.text by fixed positions of "yyyy-MM-dd HH:mm", selecting wheels and updating
     * selectedCalender field by field.
     */
    private fun setSelectedTime(dateValue: DateValue?, customUnits: List<CustomOption>) {
        if (dateValue == null || dateValue.text == null) {
            return
        }
        val timeStr = dateValue.text!!
        val times = timeStr.split(" ")
        val dateStr = times[0]
        if (dateStr.isEmpty()) return
        // Example "2024-02-15 09:30": year "2024", month "02" stored as Calendar.MONTH 1; a bare
        // "2024" only selects the year.
        if (dateStr.length > 4) {
            val year = dateStr.substring(0, 4)
            yearView?.setSelected(year)
            selectedCalender[Calendar.YEAR] = SafeParser.safeToInt(year)
            month.clear()
            for (i in 1..12) {
                month.add(formatTimerUnit(i))
            }
            monthView?.setData(month)
            val month = dateStr.substring(5, 7)
            monthView?.setSelected(month)
            selectedCalender[Calendar.MONTH] = SafeParser.safeToInt(month) - 1
        } else {
            yearView?.setSelected(dateStr)
        }
        // Month is set before this, so the day list uses that month's length; the day is
        // everything after index 8, e.g. "15".
        if (dateStr.length > 8) {
            day.clear()
            val dayCount = selectedCalender.getActualMaximum(Calendar.DATE)
            for (i in 1..dayCount) {
                day.add(formatTimerUnit(i))
            }
            dayView?.setData(day)
            val day = dateStr.substring(8, dateStr.length)
            dayView?.setSelected(day)
            selectedCalender[Calendar.DATE] = SafeParser.safeToInt(day)
        }
        // A time part exists only after a single space; "09:30" selects hour "09" and minute "30",
        // while "09" alone sets just the hour.
        if (times.size == 2) {
            val hourMinStr = times[1]
            val hourMins = hourMinStr.split(":")
            hour.clear()
            for (i in 0..23) {
                hour.add(formatTimerUnit(i))
            }
            hourView?.setData(hour)
            hourView?.setSelected(hourMins[0])
            selectedCalender[Calendar.HOUR_OF_DAY] = SafeParser.safeToInt(hourMins[0])
            if (hourMins.size > 1) {
                minute.clear()
                for (i in 0..59) {
                    minute.add(formatTimerUnit(i))
                }
                minuteView?.setData(minute)
                minuteView?.setSelected(hourMins[1])
                selectedCalender[Calendar.MINUTE] = SafeParser.safeToInt(hourMins[1])
            }
        }
        // Every option whose key matches the value is selected in turn, so the last match wins;
        // its text must be non-null.
        if (customUnits.isNotEmpty()) {
            for (i in customUnits.indices) {
                if (DateUtil.isMatchExpressionTime(dateValue, customUnits[i].key)) {
                    cusUnitView?.setSelected(customUnits[i].text)
                    selectedCustomUnit = customUnits[i].text!!
                }
            }
        }
        // Rescroll flags are recomputed since the day, hour and minute lists may have been
        // replaced.
        executeScroll()
    }

    /**
     * Both fields point to the same object, which the wheels then update in place.
     */
    fun setDateParam(value: DateValue) {
        backupValue = value
        dateValue = value
    }

    /**
     * Called once per OK press with the DateValue that resetDateValue just refreshed.
     */
    interface OnDateTimeSetListener {
        fun onDateSet(dateValue: DateValue)
    }

    companion object {
        private val MAX_MONTH = 12
        private val MAX_HOUR = 23
        private val MAX_MINUTE = 59
    }

    init {
        this.onDateTimeSetListener = onDateTimeSetListener
        mContext = context
        this.unit = unit
        // Falls back to the current moment when no Calendar is given.
        selectedCalender = strDate ?: Calendar.getInstance()
        // A non-empty mDates needs at least two entries: index 0 is taken as the maximum and index
        // 1 as the minimum.
        maxTime = if (mDates.isNotEmpty()) mDates[0] else null
        minTime = if (mDates.isNotEmpty()) mDates[1] else null
        initFormat(unit)
        val sdf = SimpleDateFormat(format)
        try {
            // Formatting then parsing drops fields finer than the unit: with Month, 2021-03-17
            // 14:05 becomes "2021-03" and parses back to 2021-03-01 00:00.
            selectedCalender.time = sdf.parse(if (strDate?.time == null) sdf.format(Date()) else sdf.format(strDate.time)) ?: Date()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Dialog, views and column visibility are set up in that order because each step reads
        // what the previous one created.
        initDialog()
        initView()
        initUnit(unit)
    }
}
