/*
 * A composite view for choosing a date range, with a begin field, an end field and one icon
 * button. Both date fields report their picks to this view as their shared listener, which passes
 * them to refreshData. refreshData keeps the two DateValue objects, writes their text back to both
 * fields, and then the change is passed on to callback as the two displayed strings. The
 * showClearBtn flag decides the icon and what a tap on the icon container does, so every path that
 * changes the fields also updates that flag.
 */
package com.ixrenix.apaas.engine.newapproval.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.date.DateUnit
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.date.NewDateRangeTextView

class DateRangeView : LinearLayout, NewDateRangeTextView.OnNewDateSelectedListener {
    private val beginTv: NewDateRangeTextView
    private val endTv: NewDateRangeTextView
    private val deleteImageViewContainer: ViewGroup
    private val clearBtn: ImageView

    /**
     * When true, the icon shows the delete action and a tap clears both dates; when false, a tap
     * opens the begin picker instead.
     */
    private var showClearBtn: Boolean = false

    private var beginTime: DateValue? = null
    private var endTime: DateValue? = null

    /**
     * The same unit sets both the icon lookup and the text format of the chosen dates.
     */
    private val unit = "day"


    /**
     * Receives the displayed texts, so after a clear it gets two empty strings.
     */
    var callback: Callback? = null

    interface Callback {
        fun onDateSelected(beginDate: String, endDate: String)
    }

    private fun getBeginDate(): String {
        return beginTv.text.toString()
    }
    private fun getEndDate(): String {
        return endTv.text.toString()
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.nu_layout_data_range, this, true)
        beginTv = findViewById(R.id.daterange_begin)
        endTv= findViewById(R.id.daterange_end)
        deleteImageViewContainer = findViewById(R.id.new_daterange_del_container)
        clearBtn = findViewById(R.id.new_daterange_del)

        beginTv.setBeginOrEnd("begin")
        beginTv.setOnNewDateSelectedListener(this)
        endTv.setBeginOrEnd("end")
        endTv.setOnNewDateSelectedListener(this)

        updateClearBtnIcon(showClearBtn)

        // The flag flips after every tap, whether or not a date is then picked from the opened
        // dialog.
        deleteImageViewContainer.setOnClickListener {
            if (showClearBtn) {
                clearDate()
                callback?.onDateSelected(getBeginDate(), getEndDate())
            } else {
                beginTv.showDialog()
            }
            showClearBtn = !showClearBtn
            updateClearBtnIcon(showClearBtn)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.nu_layout_data_range, this, true)
        beginTv = findViewById(R.id.daterange_begin)
        endTv= findViewById(R.id.daterange_end)
        deleteImageViewContainer = findViewById(R.id.new_daterange_del_container)
        clearBtn = findViewById(R.id.new_daterange_del)

        beginTv.setBeginOrEnd("begin")
        beginTv.setOnNewDateSelectedListener(this)
        endTv.setBeginOrEnd("end")
        endTv.setOnNewDateSelectedListener(this)

        updateClearBtnIcon(showClearBtn)

        // Same toggle as in the single-argument constructor: a tap in clear mode clears and
        // reports empty strings, otherwise it opens the begin dialog.
        deleteImageViewContainer.setOnClickListener {
            if (showClearBtn) {
                clearDate()
                callback?.onDateSelected(getBeginDate(), getEndDate())
            } else {
                beginTv.showDialog()
            }
            showClearBtn = !showClearBtn
            updateClearBtnIcon(showClearBtn)
        }
    }


    /**
     * 从外面清空日期然后恢复clear按钮
     */
    fun clearDateOutside() {
        // Unlike the clear tap, this does not notify callback.
        clearDate()
        showClearBtn = false
        updateClearBtnIcon(showClearBtn)
    }

    private fun clearDate() {
        beginTv.text = ""
        endTv.text = ""
        beginTime = null
        endTime = null
    }


    private fun updateClearBtnIcon(showClear: Boolean) {
        if (showClear) {
            val bitmap = DateUnit.getBitmapByUnit(context, "del",
                unit,
                ThemeColor.xpeClickableIconColor())
            clearBtn.setImageBitmap(bitmap)
        } else {
            val bitmap = DateUnit.getBitmapByUnit(context,unit,
                ThemeColor.xpeClickableIconColor())
            clearBtn.setImageBitmap(bitmap)
        }
    }
    /**
     * beginOrEnd is ignored, because both fields hand over the full begin/end list.
     */
    override fun onNewDateSelected(beginOrEnd: String, dateValues: MutableList<DateValue>) {
        refreshData(dateValues)
        callback?.onDateSelected(getBeginDate(), getEndDate())
    }

    fun refreshData(dateValues: List<DateValue>) {
        // The icon switches to clear mode before the size check, so a list without exactly two
        // values leaves the fields as they were but still shows the delete icon.
        showClearBtn = true
        updateClearBtnIcon(showClearBtn)
        if (dateValues.size != 2) {
            return
        }
        beginTime = dateValues[0]
        endTime = dateValues[1]

        // Only an end strictly before the begin is rejected. After the rejection the fields are
        // empty, showClearBtn stays true, and onNewDateSelected still reports two empty strings.
        if (endTime!!.before(beginTime) && !endTime!!.equalsDateValue(beginTime)) {
            //开始时间和结束时间相等时允许
            TipDialog.showInfo(context as Activity,"结束时间不能小于开始时间")
            clearDate()
            return
        }
        beginTime!!.setFormatByUnit(unit)
        endTime!!.setFormatByUnit(unit)
        beginTv.text = beginTime!!.getTextValue()
        // Each field is given both bounds, so either one holds the whole range.
        beginTv.setBeginDateValue(beginTime)
        beginTv.setEndDateValue(endTime)
        endTv.text = endTime!!.getTextValue()
        endTv.setBeginDateValue(beginTime)
        endTv.setEndDateValue(endTime)
    }

    fun getSelectionText(): Pair<String, String>? {
        // Returns null only when both sides are blank; a single filled side still yields a pair
        // with an empty string.
        return if (getBeginDate().isBlank()&& getEndDate().isBlank()) {
            null
        } else {
            Pair(getBeginDate(), getEndDate())
        }
    }

    fun getSelectionRaw(): List<DateValue> {
        // Holds zero, one or two values, begin first; after a clear or a rejected range it is
        // empty.
        var mutableList = mutableListOf<DateValue>()
        beginTime?.run {
            mutableList.add(this)
        }

        endTime?.run {
            mutableList.add(this)
        }
        return mutableList
    }

}
