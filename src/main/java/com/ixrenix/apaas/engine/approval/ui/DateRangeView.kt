/*
 * A compound view for picking a date range: two NewDateRangeTextView fields show the begin and end
 * dates. An icon slot switches between a calendar button that opens the picker and a clear button
 * that empties both fields. Both text views report picks to this view through onNewDateSelected,
 * which expects a two-element list, rejects an end before the begin with a tip dialog, formats
 * both values by day and writes them into each text view. The registered Callback then receives
 * the two fields' current text. It is also called, with both texts empty, after a clear.
 */
package com.ixrenix.apaas.engine.approval.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixrenix.apaas.engine.approval.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.date.NewDateRangeTextView
import com.ixrenix.apaas.widget.view.date.NewDateRangeTextView.OnNewDateSelectedListener

/**
 * 区间选择查询的view
 *
 */
class DateRangeView : LinearLayout, OnNewDateSelectedListener {

    private val beginTv: NewDateRangeTextView
    private val endTv: NewDateRangeTextView
    private val deleteImageViewContainer: ViewGroup
    private val calendarImageViewContainer: ViewGroup
    private var beginTime: DateValue? = null //开始时间
    private var endTime: DateValue? = null //结束时间
    /**
     * Passed to setFormatByUnit on both values before their text is shown, so the fields always
     * use day granularity.
     */
    private val unit: String = "day"
    /**
     * Decides which icon is visible: true shows the clear icon, false shows the calendar icon.
     */
    private var showClearBtn: Boolean = false

    var callback: Callback? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_data_range, this, true)

        beginTv = findViewById(R.id.daterange_begin)
        endTv = findViewById(R.id.daterange_end)
        deleteImageViewContainer = findViewById(R.id.new_daterange_del_container)
        calendarImageViewContainer = findViewById(R.id.new_daterange_enable_container)

        // The begin/end tag tells each text view which end of the range it edits. The calendar
        // icon opens the picker from the begin field.
        beginTv.setBeginOrEnd("begin") // 标识是begin
        beginTv.setOnNewDateSelectedListener(this)

        endTv.setBeginOrEnd("end") // 标识是end
        endTv.setOnNewDateSelectedListener(this)

        setImageViewVibility(showClearBtn)
        calendarImageViewContainer.setOnClickListener {
            beginTv.showDialog()
        }

        deleteImageViewContainer.setOnClickListener {
            clearDate()
            if (callback != null) {
                callback!!.onDateSelected(beginDate, endDate)
            }
            // This listener can only be clicked while the clear icon is showing, so the flag is
            // true here and toggling switches back to the calendar icon.
            showClearBtn = !showClearBtn
            setImageViewVibility(showClearBtn)
        }

    }

    /**
     * 清空所有选择
     */
    private fun clearDate() {
        beginTv.text = ""
        endTv.text = ""
        beginTime = null
        endTime = null
    }

    /**
     * 显示日历或清空icon
     * @param showClearBtn boolean
     */
    private fun setImageViewVibility(showClearBtn: Boolean) {
        if (showClearBtn) {
            deleteImageViewContainer.visibility = View.VISIBLE
            calendarImageViewContainer.visibility = View.GONE
        } else {
            deleteImageViewContainer.visibility = View.GONE
            calendarImageViewContainer.visibility = View.VISIBLE
        }
    }


    override fun onNewDateSelected(beginOrEnd: String, dateValues: List<DateValue>) {
        showClearBtn = true
        setImageViewVibility(showClearBtn)

        // Anything other than exactly a begin and an end value is ignored, leaving the fields and
        // the callback untouched.
        if (dateValues.size != 2)
            return

        beginTime = dateValues[0]
        endTime = dateValues[1]

        // An end equal to the begin is accepted. Only an end that is before the begin and not
        // equal to it is rejected, which clears both fields and returns without notifying the
        // callback.
        if (endTime!!.before(beginTime) && !endTime!!.equalsDateValue(beginTime)) {
            TipDialog.showInfo(context as Activity, "结束时间不能小于开始时间")
            clearDate()
            return
        }

        beginTime!!.setFormatByUnit(unit)
        endTime!!.setFormatByUnit(unit)

        beginTv.text = beginTime!!.getTextValue()
        // Both text views receive both ends of the range, so either one holds the full current
        // selection.
        beginTv.setBeginDateValue(beginTime)
        beginTv.setEndDateValue(endTime)

        endTv.text = endTime!!.getTextValue()
        endTv.setBeginDateValue(beginTime)
        endTv.setEndDateValue(endTime)


        // The callback gets the text just written into the fields, not the DateValue objects.
        if (callback != null) {
            callback!!.onDateSelected(beginDate,endDate)
        }
    }

    interface Callback{
        fun onDateSelected(beginDate: String, endDate: String)
    }

    /**
     * 获取时间
     * @return String
     */
    private val beginDate: String
        get() {
            return beginTv.text.toString()
        }

    private val endDate: String
        get() {
            return endTv.text.toString()
        }


}
