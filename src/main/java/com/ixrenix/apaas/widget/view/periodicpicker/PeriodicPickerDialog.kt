/*
 * Builds a centred modal dialog with up to four NumberPicker wheels (month, day, hour, minute) for
 * choosing a periodic value in a PeriodicPickerCombinedUnit layout. The constructor creates the
 * dialog, binds its views, sets translated labels and hides the wheels the unit does not use.
 * show() then parses the current string into the selected fields, fills the option lists,
 * configures each wheel from them and displays the dialog. Wheel changes write straight to the
 * selected fields, and a month change rebuilds the day list. Confirm assembles those fields back
 * into a string for the unit and hands it to ResultHandler.
 */
package com.ixrenix.apaas.widget.view.periodicpicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil.isSafeDDhhMM
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil.isSafeDay
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil.isSafeHHmm
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil.isSafeHour
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil.isSafeMMddHHmm
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil.isSafeMinute
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil.isSafeMonth
import java.lang.reflect.Field

// Drops the leading zero of a two-digit value, e.g. "05" -> "5"
internal fun String.formatText(): String {
    // Only two-character strings change: "05" becomes "5" and "00" becomes "0", while "5", "10"
    // and "007" are returned as they are.
    if (this.startsWith("0") && this.length == 2) {
        return this.substring(1, this.length)
    }
    return this
}

class PeriodicPickerDialog(
    private val context: Context,
    curDate: String,
    private val combinedUnit: String,
    private val resultHandler: ResultHandler
) {
    /**
     * Created once in initDialog; every view is looked up from it.
     */
    private var periodicPickerDialog: Dialog? = null

    /**
     * dateValue is what the confirm button hands out, and backupValue keeps the opening value for
     * cancel.
     */
    private var dateValue = curDate
    private var backupValue = curDate

    /**
     * Option labels for each wheel, refilled by initTimer on every show; the day list also changes
     * with the selected month.
     */
    private val month: MutableList<String> = ArrayList()
    private val day: MutableList<String> = ArrayList()
    private val hour: MutableList<String> = ArrayList()
    private val minute: MutableList<String> = ArrayList()

    /**
     * Current selection as unpadded decimal strings; these seed the wheels and are assembled into
     * the result on confirm, and their defaults match setSelectedViewWithoutValue.
     */
    private var selectedMonth: String = "1"
    private var selectedDay: String = "1"
    private var selectedHour: String = "0"
    private var selectedMinute: String = "0"

    private var monthView: NumberPicker? = null
    private var dayView: NumberPicker? = null
    private var hourView: NumberPicker? = null
    private var minuteView: NumberPicker? = null

    private var monthText: TextView? = null
    private var dayText: TextView? = null
    private var hourText: TextView? = null
    private var minuteText: TextView? = null

    private var okBtn: TextView? = null
    private var cancelBtn: TextView? = null


    init {
        // The order matters: views exist only after setContentView in initDialog, and the labels
        // and visibility need those views. Every later view access is a safe call, so a null
        // lookup just skips that view.
        initDialog()
        initView()
        initViewText()
        updateViewStatus()
    }

    /**
     * The window width is 90% of the screen width, e.g. 972 px on a 1080 px-wide display, with a
     * strong dim behind it.
     */
    private fun initDialog() {
        try {
            if (periodicPickerDialog == null) {
                periodicPickerDialog = Dialog(context, R.style.time_dialog)
                periodicPickerDialog?.setContentView(R.layout.periodic_picker_dialog)
                periodicPickerDialog?.setCancelable(false)
                val periodicWindow = periodicPickerDialog?.window
                periodicWindow?.setGravity(Gravity.CENTER)
                periodicPickerDialog?.setCanceledOnTouchOutside(true)
                val systemService = context.getSystemService(Context.WINDOW_SERVICE)
                val windowManager = systemService as WindowManager
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val attributes = periodicWindow?.attributes
                val screenWidth = displayMetrics.widthPixels
                attributes?.width = (screenWidth * 0.9).toInt()
                attributes?.dimAmount = 0.9f
                periodicWindow?.attributes = attributes
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        monthView = periodicPickerDialog?.findViewById(R.id.periodic_picker_month)
        dayView = periodicPickerDialog?.findViewById(R.id.periodic_picker_day)
        hourView = periodicPickerDialog?.findViewById(R.id.periodic_picker_hour)
        minuteView = periodicPickerDialog?.findViewById(R.id.periodic_picker_minute)
        monthText = periodicPickerDialog?.findViewById(R.id.month_text)
        dayText = periodicPickerDialog?.findViewById(R.id.day_text)
        hourText = periodicPickerDialog?.findViewById(R.id.hour_text)
        minuteText = periodicPickerDialog?.findViewById(R.id.minute_text)
        okBtn = periodicPickerDialog?.findViewById(R.id.periodic_ok_btn)
        cancelBtn = periodicPickerDialog?.findViewById(R.id.periodic_cancel_btn)

        // Confirm first rebuilds dateValue from the selected fields, then reports it and dismisses
        // the dialog.
        okBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                invalidatePickerTime()
                resultHandler.handle(dateValue)
                periodicPickerDialog?.dismiss()
            }
        })
        cancelBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Restores the opening value, so a later show() on this instance starts from it
                // again.
                dateValue = backupValue
                periodicPickerDialog?.dismiss()
            }
        })
    }

    private fun initViewText() {
        monthText?.text = translate("月")
        dayText?.text = translate("日")
        hourText?.text = translate("时")
        minuteText?.text = translate("分")

        okBtn?.text = translate("确定")
        cancelBtn?.text = translate("取消")
    }

    /**
     * Hides the wheels and labels the unit does not use; MONTH_MINUTE keeps all four. Hidden
     * wheels are still filled by show().
     */
    private fun updateViewStatus() {
        val combinedUnitType = PeriodicPickerCombinedUnit.match(combinedUnit)
        when (combinedUnitType) {
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> {
                // DO NOTHING
            }

            PeriodicPickerCombinedUnit.DAY_MINUTE -> {
                monthView?.visibility = View.GONE
                monthText?.visibility = View.GONE
            }

            PeriodicPickerCombinedUnit.HOUR_MINUTE -> {
                monthView?.visibility = View.GONE
                monthText?.visibility = View.GONE
                dayView?.visibility = View.GONE
                dayText?.visibility = View.GONE
            }

            PeriodicPickerCombinedUnit.MONTH -> {
                dayView?.visibility = View.GONE
                dayText?.visibility = View.GONE
                hourView?.visibility = View.GONE
                hourText?.visibility = View.GONE
                minuteView?.visibility = View.GONE
                minuteText?.visibility = View.GONE
            }

            PeriodicPickerCombinedUnit.DAY -> {
                monthView?.visibility = View.GONE
                monthText?.visibility = View.GONE
                hourView?.visibility = View.GONE
                hourText?.visibility = View.GONE
                minuteView?.visibility = View.GONE
                minuteText?.visibility = View.GONE
            }

            PeriodicPickerCombinedUnit.HOUR -> {
                monthView?.visibility = View.GONE
                monthText?.visibility = View.GONE
                dayView?.visibility = View.GONE
                dayText?.visibility = View.GONE
                minuteView?.visibility = View.GONE
                minuteText?.visibility = View.GONE
            }
        }
    }

    fun show() {
        // setSelectedTime must run before initTimer, because the day list length depends on
        // selectedMonth. Both must run before initData, which positions the wheels from the
        // selected fields.
        setSelectedTime(dateValue)
        initTimer()
        initData()
        periodicPickerDialog?.show()
    }

    /**
     * The day count follows the selected month: 29 for "2", 30 for "4", "6", "9" and "11", and 31
     * otherwise; months run 1..12, hours 0..23 and minutes 0..59.
     */
    private fun initTimer() {
        month.clear()
        day.clear()
        hour.clear()
        minute.clear()
        when (selectedMonth) {
            "2" -> {
                for (i in 1..29) {
                    day.add(i.toString())
                }
            }
            "4", "6", "9", "11" -> {
                for (i in 1..30) {
                    day.add(i.toString())
                }
            }
            else -> {
                for (i in 1..MAX_DAY) {
                    day.add(i.toString())
                }
            }
        }
        for (i in 1..MAX_MONTH) {
            month.add(i.toString())
        }
        for (i in 0..MAX_HOUR) {
            hour.add(i.toString())
        }
        for (i in 0..MAX_MINUTE) {
            minute.add(i.toString())
        }
    }

    private fun initData() {
        initMonthDataAndView()
        initDayDataAndView()
        initHourDataAndView()
        initMinuteDataAndView()
    }

    private fun initMonthDataAndView() {
        // Labels are set before the range; NumberPicker shows label index value minus minValue, so
        // value 1 shows "1". selectedMonth must parse as an Int here.
        monthView?.displayedValues = month.toTypedArray()
        monthView?.minValue = 1
        monthView?.maxValue = month.size
        monthView?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        monthView?.value = selectedMonth.toInt()
        monthView?.wrapSelectorWheel = false
        setNumberPickerDividerColor(monthView)
        // Rebuilds the day list for the new month and reconfigures the day wheel, which clamps the
        // day, e.g. day 31 becomes 30 after switching to "4".
        monthView?.setOnValueChangedListener { _/*picker*/, _/* oldVal*/, newVal ->
            selectedMonth = newVal.toString()
            if (selectedMonth == "2") {
                day.clear()
                for (i in 1..29) {
                    day.add(i.toString())
                }
            } else if (selectedMonth == "4" ||
                selectedMonth == "6" ||
                selectedMonth == "9" ||
                selectedMonth == "11"
            ) {
                day.clear()
                for (i in 1..30) {
                    day.add(i.toString())
                }
            } else {
                day.clear()
                for (i in 1..MAX_DAY) {
                    day.add(i.toString())
                }
            }
            try {
                initDayDataAndView()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initDayDataAndView() {
        // Labels are cleared before maxValue changes, so the range can grow from 29 to 31 without
        // the picker indexing the old, shorter label array. They are set again once the range and
        // value are in place.
        dayView?.displayedValues = null
        dayView?.minValue = 1
        dayView?.maxValue = day.size
        dayView?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // An out-of-range day is clamped to the month's last day and written back, e.g. "31" with
        // a 29-entry list becomes "29".
        val start = if (selectedDay.toInt() > day.size) {
            day.size
        } else {
            selectedDay.toInt()
        }

        selectedDay = start.toString()
        dayView?.value = start
        dayView?.displayedValues = day.toTypedArray()
        dayView?.wrapSelectorWheel = false
        setNumberPickerDividerColor(dayView)
        dayView?.setOnValueChangedListener { _/*picker*/, _/*oldVal*/, newVal ->
            selectedDay = newVal.toString()
        }
    }

    private fun initHourDataAndView() {
        // A range of 0 to size - 1 (0..23) lines up with the 24 labels, so value v shows label v.
        hourView?.displayedValues = hour.toTypedArray()
        hourView?.minValue = 0
        hourView?.maxValue = hour.size - 1
        hourView?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        hourView?.value = selectedHour.toInt()
        hourView?.wrapSelectorWheel = false
        setNumberPickerDividerColor(hourView)
        hourView?.setOnValueChangedListener { _/*picker*/, _/*oldVal*/, newVal ->
            selectedHour = newVal.toString()
        }
    }

    private fun initMinuteDataAndView() {
        // A range of 0..59 lines up with the 60 labels, so value v shows label v.
        minuteView?.displayedValues = minute.toTypedArray()
        minuteView?.minValue = 0
        minuteView?.maxValue = minute.size - 1
        minuteView?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        minuteView?.value = selectedMinute.toInt()
        minuteView?.wrapSelectorWheel = false
        setNumberPickerDividerColor(minuteView)
        minuteView?.setOnValueChangedListener { _/*picker*/, _/*oldVal*/, newVal ->
            selectedMinute = newVal.toString()
        }
    }

    /**
     * Assembles the string without zero padding. For example, month 2, day 29, hour 8 and minute 5
     * give "2-29 8:5" for MONTH_MINUTE, "29 8:5" for DAY_MINUTE and "8:5" for HOUR_MINUTE.
     */
    private fun invalidatePickerTime() {
        val combinedUnitType = PeriodicPickerCombinedUnit.match(combinedUnit)
        dateValue = when (combinedUnitType) {
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> {
                "$selectedMonth-$selectedDay $selectedHour:$selectedMinute"
            }
            PeriodicPickerCombinedUnit.DAY_MINUTE -> {
                "$selectedDay $selectedHour:$selectedMinute"
            }
            PeriodicPickerCombinedUnit.HOUR_MINUTE -> {
                "$selectedHour:$selectedMinute"
            }
            PeriodicPickerCombinedUnit.MONTH -> {
                selectedMonth
            }
            PeriodicPickerCombinedUnit.DAY -> {
                selectedDay
            }
            PeriodicPickerCombinedUnit.HOUR -> {
                selectedHour
            }
        }
    }

    private fun setSelectedTime(time: String) {
        // Empty input resets all four fields to 1/1/0/0. Composite units are parsed only after
        // their isSafe check passes, and a failed check resets all fields. Single units fall back
        // only the one field they set.
        if (time.isEmpty()) {
            setSelectedViewWithoutValue()
            return
        }
        val combinedUnitType = PeriodicPickerCombinedUnit.match(combinedUnit)
        when (combinedUnitType) {
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> {
                if (!isSafeMMddHHmm(time)) {
                    setSelectedViewWithoutValue()
                    return
                }
                buildMMddHHmm(time)
            }
            PeriodicPickerCombinedUnit.DAY_MINUTE -> {
                if (!isSafeDDhhMM(time)) {
                    setSelectedViewWithoutValue()
                    return
                }
                buildDDhhMM(time)
            }
            PeriodicPickerCombinedUnit.HOUR_MINUTE -> {
                if (!isSafeHHmm(time)) {
                    setSelectedViewWithoutValue()
                    return
                }
                buildHHmm(time)
            }
            PeriodicPickerCombinedUnit.MONTH -> {
                selectedMonth = if (!isSafeMonth(time)) "1" else time
            }
            PeriodicPickerCombinedUnit.DAY -> {
                selectedDay = if (!isSafeDay(time)) "1" else time
            }
            PeriodicPickerCombinedUnit.HOUR -> {
                selectedHour = if (!isSafeHour(time)) "0" else formatText(time)
            }
        }
    }

    /**
     * For example, "3-15 08:05" splits on the space into "3-15" and "08:05", giving month "3", day
     * "15", hour "8" and minute "5". All four must pass their checks, or every field is reset.
     */
    private fun buildMMddHHmm(time: String) {
        val list = time.split(" ".toRegex())
        val dateText = list[0]
        var selectedMonthTmp: String = ""
        var selectedDayTmp: String = ""
        var selectedHourTmp: String = ""
        var selectedMinuteTmp: String = ""

        selectedMonthTmp =
            if (dateText.contains("-")) dateText.substring(0, dateText.indexOf("-")) else ""
        selectedDayTmp = if (dateText.contains("-")) {
            dateText.substring(dateText.indexOf("-") + 1, dateText.length)
        } else ""

        // Without a time part, hour and minute stay "" and are checked as such.
        if (list.size == 2) {
            val timeText = list[1].split(":".toRegex())
            selectedHourTmp = formatText(timeText[0])
            selectedMinuteTmp = formatText(timeText[1])
        }
        if (isSafeMonth(selectedMonthTmp) &&
            isSafeDay(selectedDayTmp) &&
            isSafeHour(selectedHourTmp) &&
            isSafeMinute(selectedMinuteTmp)
        ) {
            selectedMonth = selectedMonthTmp
            selectedDay = selectedDayTmp
            selectedHour = selectedHourTmp
            selectedMinute = selectedMinuteTmp
        } else {
            setSelectedViewWithoutValue()
        }
    }

    /**
     * The text before the space is the day, e.g. "15 08:05" gives day "15", hour "8" and minute
     * "5"; a failed check resets every field.
     */
    private fun buildDDhhMM(time: String) {
        val list = time.split(" ".toRegex())
        val dateText = list[0]
        var selectedDayTmp: String = ""
        var selectedHourTmp: String = ""
        var selectedMinuteTmp: String = ""
        selectedDayTmp = dateText
        if (list.size == 2) {
            val timeText = list[1].split(":".toRegex())
            selectedHourTmp = formatText(timeText[0])
            selectedMinuteTmp = formatText(timeText[1])
        }
        if (isSafeDay(selectedDayTmp) &&
            isSafeHour(selectedHourTmp) &&
            isSafeMinute(selectedMinuteTmp)
        ) {
            selectedDay = selectedDayTmp
            selectedHour = selectedHourTmp
            selectedMinute = selectedMinuteTmp
        } else {
            setSelectedViewWithoutValue()
        }
    }

    private fun buildHHmm(time: String) {
        // Splits at the first ":", e.g. "08:30" gives hour "8" and minute "30"; both must pass
        // their checks, or all fields are reset.
        val h = time.substring(0, time.indexOf(":"))
        val hour = formatText(h)
        val m = time.substring(time.indexOf(":") + 1, time.length)
        val minute = formatText(m)
        if (isSafeHour(hour) && isSafeMinute(minute)) {
            selectedHour = hour
            selectedMinute = minute
        } else {
            setSelectedViewWithoutValue()
        }
    }

    /**
     * Defaults are the first month, the first day and 0:0.
     */
    private fun setSelectedViewWithoutValue() {
        selectedMonth = "1"
        selectedDay = "1"
        selectedHour = "0"
        selectedMinute = "0"
    }

    /**
     * Method to set NumberPicker divider color
     *
     * @param n pass your NumberPicker variable as parameter
     */
    private fun setNumberPickerDividerColor(n: NumberPicker?) {
        // Finds the private mSelectionDivider field by reflection and replaces it with a solid
        // colour drawable. If no field has that name nothing changes, and a failing set is only
        // printed.
        if (n == null) {
            return
        }
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDivider") {
                pf.isAccessible = true
                try {
                    pf.set(n, ColorDrawable(Color.parseColor("#D3D3D3")))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sets the wheel's private mInputText EditText to text size 20 (in sp, through the textSize
     * property). A missing field throws NoSuchFieldException from getDeclaredField, outside the
     * try, so the exception is declared here.
     */
    @Throws(NoSuchFieldException::class)
    private fun setCurrentTextSize(n: NumberPicker?) {
        if (n == null) {
            return;
        }
        val selectorWheelPaintField: Field =
            NumberPicker::class.java.getDeclaredField("mInputText")
        selectorWheelPaintField.isAccessible = true
        try {
            if (selectorWheelPaintField.get(n) is EditText) {
                ((selectorWheelPaintField[n] ?: throw NullPointerException(
                    "null cannot be cast to non-null type android.widget.EditText"
                )) as EditText)
                    .textSize = 20.0F
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives the assembled string only when the user confirms.
     */
    interface ResultHandler {
        fun handle(text: String)
    }

    /**
     * Inclusive upper bounds for the option lists; months and days start at 1, hours and minutes
     * at 0.
     */
    companion object {
        private const val MAX_MONTH = 12
        private const val MAX_DAY = 31
        private const val MAX_HOUR = 23
        private const val MAX_MINUTE = 59
    }
}
