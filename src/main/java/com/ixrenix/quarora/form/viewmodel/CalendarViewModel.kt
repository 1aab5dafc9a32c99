/*
 * Backs a calendar form control: it turns a CalendarBean's display mode, value, range and click
 * range into a selected date and date limits, then hands them to a day-mode or builder-made
 * calendar behavior. setModel must run before initView, because initView reads displayMode,
 * currentTime, rangeInt and clickRangeDates, which setModel fills. viewDidLoad then attaches click
 * listeners that store the picked date in currentTime before firing the "onclicked" event. The
 * fetch methods report the date as an epoch-millis string, and updateValue turns a list of hint
 * maps into marks on the view, keyed by day.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.calendar.CalendarUtil
import com.ixrenix.quarora.calendar.model.CalendarDate
import com.ixrenix.quarora.calendar.model.CalendarHintBean
import com.ixrenix.quarora.calendar.view.CalendarViewBehavior
import com.ixrenix.quarora.calendar.view.DayModeCalendarBehavior
import com.ixrenix.quarora.form.model.CalendarBean

class CalendarViewModel: FormControlViewModel(), ComplexValueProtocol, SimpleValueProtocol {

    /**
     * 日历模式：month(月模式)，day(日模式)，css表达式
     */
    private var displayMode: String? = null

    /**
     * 选择范围,如month(-12,12)，相对当前时间的选择范围
     */
    private var rangeInt:   IntArray? = null

    /**
     * 点击范围
     */
    private var clickRangeDates: Array<CalendarDate>? = null

    /**
     * 当前显示时间
     */
    private var currentTime: CalendarDate? = null

    /**
     * Set to true only after updateCurrentTime parses an explicit date; obtainInitTime then keeps
     * that date instead of resetting it to today plus the value offset, though range clamping
     * still applies.
     */
    private var hasSelectedDate = false
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    private val theModel: CalendarBean
        get() = model as CalendarBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val calendarBean = model as CalendarBean

        displayMode     = calendarBean.displayMode
        // rangeInt must be set before obtainInitTime runs, since that method clamps the initial
        // date with it.
        rangeInt        = calendarBean.obtainRange()

        if (TextUtils.isEmpty(displayMode)) {
            displayMode = "day"
        }

        obtainInitTime()
        obtainClickRange()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // Day mode gets only the date, range and dot flag; every other mode goes through the
        // builder, which also receives the click range and the cell view-model tree.
        if (displayMode == "day") {
            return DayModeCalendarBehavior(context, currentTime, rangeInt, "dot" == theModel.hintType)
        }
        val builder = CalendarViewBehavior.Builder(context)
        builder.setDisplayMode(displayMode)
                .setSelectedDate(currentTime)
                .setRange(rangeInt)
                .setClickRangeDates(clickRangeDates)
                .setFormViewModel(parseCells())
                .setHintTypeDot("dot" == theModel.hintType)

        return builder.build()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {

        // In both branches the listener assigns currentTime before running "onclicked", so
        // handlers that fetch the control value see the date just clicked.
        if (formViewBehavior is DayModeCalendarBehavior) {
            val dayBehavior = formViewBehavior
            dayBehavior.setOnDateChangeListener { calendarDate ->
                currentTime = calendarDate
                execEvent2(getEvent("onclicked"))
            }
            dayBehavior.viewObservable = this
        } else if (formViewBehavior is CalendarViewBehavior) {
            val behavior = formViewBehavior
            behavior.setDisplayMode(displayMode)
            behavior.setSelectedDate(currentTime)
            behavior.setRange(rangeInt)
            behavior.setClickRangeDates(clickRangeDates)
            behavior.setOnCalendarViewClick { calendarDate ->
                currentTime = calendarDate
                execEvent2(getEvent("onclicked"))
            }
            // A calendar that changes size marks the Yoga layout dirty so the form remeasures it.
            behavior.setOnCalendarViewSizeChangedListener { markYogaDirty() }

            behavior.setHintTypeDot("dot" == theModel.hintType)
            behavior.viewObservable = this
        }
        // The load event runs only after the listeners and observable are attached.
        execOnLoad2()
    }

    /**
     * 更新提示标签
     * @param value
     */
    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        // A missing setter key falls back to an empty key, and a null list becomes an empty list,
        // so updateView always receives a list.
        val keyName = setterMixture?.keyName ?: ""
        val dataSource = value.fetchMetaValue<Any>(keyName)
        val dataMap = UpdateValue(dataSource).convertToList()
        updateView(dataMap as List<Map<String, Any>>? ?: listOf())
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val keyName          = getterMixture?.keyName ?: ""
        val currentTimeStamp = currentTime?.let { CalendarUtil.toTimeMillis(it).toString() }
        // With no date selected, the entry holds an empty string instead of a timestamp.
        val jsonArray = listOf(mapOf("__calendar_date" to (currentTimeStamp?: "")))          // json格式{"__calendar_date":currentTimeStamp}

        // LIST getters receive the one-element list; any other data type receives just its single
        // map.
        return if (getterMixture?.dataType == GetterMixture.DataType.LIST) {
            FetchedValue(mapOf(keyName to jsonArray))
        }else {
            FetchedValue(mapOf(keyName to jsonArray.first()))
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        updateCurrentTime(value)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Returns null when no date is held, otherwise the same millis string that fetchValue puts
        // under "__calendar_date".
        return currentTime?.let { CalendarUtil.toTimeMillis(it).toString() }
    }

    override fun fetchControlValue(getter: FCGetter?): Any? {
        return currentTime?.let { CalendarUtil.toTimeMillis(it).toString() }
    }

    /**
     * 更新标签
     * @param dataSource 数据源，提示数据列表
     */
    private fun updateView(dataSource: List<Map<String, Any>>) {
        val hintMap = HashMap<String, CalendarHintBean>()
        // Each hint map is keyed by CalendarUtil.getHashStr of its time, so a later entry for the
        // same key replaces an earlier one.
        for (map in dataSource){
            val hintBean    = CalendarHintBean()
            hintBean.time   = SafeParser.safeToLong(map["__calendar_hint_date"] as? String)
            hintBean.hintColor = map["__calendar_hint_color"] as? String
            hintBean.hintText = map["__calendar_hint_text"] as? String

            // Entries whose parsed time is 0 are dropped and never reach the view.
            if (hintBean.time != 0L){
                val key: String = CalendarUtil.getHashStr(hintBean.time!!)
                hintMap[key] = hintBean
            }
        }

        (behavior as? CalendarViewBehavior)?.setData(hintMap)
        (behavior as? DayModeCalendarBehavior)?.setData(hintMap)
    }

    private fun updateCurrentTime(value: Any?){
        try {
            // A String is used as is and a Long is turned into text; any other type becomes an
            // empty string.
            val date    = value as? String ?: (value as? Long)?.toString() ?: ""

            val time    = DateUtil.paseStamp2Date(date, "yyyy-MM-dd")

            val curTime = CalendarDate()
            // The formatted text is sliced by fixed positions, and the month is stored zero-based,
            // so month text "03" becomes 2.
            curTime.year    = time.substring(0, 4).toInt()
            curTime.month   = time.substring(5, 7).toInt() - 1
            curTime.day     = time.substring(8, 10).toInt()

            currentTime     = curTime
            hasSelectedDate = true

        }catch (e: Exception){
            // On any failure (a bad format, a too-short string or a parse error), currentTime and
            // hasSelectedDate keep their earlier values.
            e.printStackTrace()
        }
    }

    /**
     * 获取初始显示时间
     */
    private fun obtainInitTime(){
        val value = theModel.value ?: ""
        var day = "0"

        // A value such as "day(-3)" yields "-3" here, placing the initial date three days before
        // today; any other value leaves the offset at 0, which means today.
        if (!TextUtils.isEmpty(value) && value.startsWith("day(")){
            day = value.substring(4, value.length - 1)
        }

        val dayOff      = SafeParser.safeToInt(day)
        val currentTime = CalendarUtil.getCurrentTime(context)

        if (!hasSelectedDate){
            this.currentTime = if (dayOff == 0) currentTime else CalendarUtil.addDays(currentTime, dayOff)
        }

        val rangeInt = rangeInt

        rangeInt?.let {
            // Int.MIN_VALUE is the marker obtainRange writes for a blank range, meaning no limit,
            // so clamping is skipped; this return also ends the method.
            if (it.isEmpty() || it[0] == Int.MIN_VALUE){
                return
            }

            val currentTime = CalendarUtil.getCurrentTime(context)
            // For month(-12,12), minDate is the first day of the month twelve months back and
            // maxDate is the last day of the month twelve months ahead.
            val minDate     = CalendarUtil.addMonth(currentTime, it[0])
            minDate.day     = 1
            val maxDate     = CalendarUtil.addMonth(currentTime, it[1])
            maxDate.day     = CalendarUtil.getMonthDays(maxDate.year, maxDate.month)

            val selectedTime = this.currentTime
            if (selectedTime == null){
                this.currentTime = minDate
            }
            else{
                // 将显示时间限制在选择范围内
                if (selectedTime.isBefore(minDate)){
                    this.currentTime = minDate
                }
                else if (selectedTime.isAfter(maxDate)){
                    this.currentTime = maxDate
                }
            }
        }

    }

    /**
     * 获取点击范围
     */
    private fun obtainClickRange(){
        // Only the "day(a,b)" form is read; a null or other clickRange leaves clickRangeDates as
        // it was.
        val rangeInt  = IntArray(2)
        var rangeStr  = theModel.clickRange

        if (rangeStr != null){

            rangeStr = rangeStr.replace(Regex(" "), "")

            if (rangeStr.startsWith("day(")){
                // After spaces are removed, "day(-7, 0)" gives parts "-7" and "0", so clicks are
                // limited to the days from seven days ago through today; a part that is not an
                // integer makes toInt throw.
                val range = rangeStr.substring(4, rangeStr.length - 1)
                val rangeArray = range.split(",").toTypedArray()
                rangeInt[0] = rangeArray[0].toInt()
                rangeInt[1] = rangeArray[1].toInt()

                val currentTime = CalendarUtil.getCurrentTime(context)
                val dateLeft    = CalendarUtil.addDays(currentTime, rangeInt[0])
                val dateRight   = CalendarUtil.addDays(currentTime, rangeInt[1])
                this.clickRangeDates = arrayOf(dateLeft, dateRight)
            }
        }
    }

    /**
     * 提示标签在滑动模式下与日期不一定处于同一行，所以在这里需要构建视图VM
     */
    private fun parseCells(): FormViewModel? {
        // The cell template becomes a separate view-model tree, which the builder receives for
        // rendering hint labels.
        val viewBean = theModel.cellBean
        return if (viewBean != null) ViewModelFactory.makeViewModelTree(viewBean) else null
    }

    override fun setProperty(property: String?, value: String?) {
        super.setProperty(property, value)
        // The new range is parsed first, and then obtainInitTime clamps the date into it, or
        // recomputes the date from the value if none was explicitly selected. Only a
        // CalendarViewBehavior is asked to redraw its range.
        if ("range" == property) {
            obtainRange(value)
            obtainInitTime()
            (behavior as? CalendarViewBehavior)?.refreshRange(rangeInt)
        }
    }

    private fun obtainRange(range: String?) {
        // A null range keeps the previous rangeInt untouched.
        if (range == null) {
            return
        }

        val rangeInt = IntArray(2)
        this.rangeInt = rangeInt
        var rangeStr = range.replace(Regex(" "), "")

        // A blank range writes the Int.MIN_VALUE marker. Text in any other form leaves the array
        // at [0,0], which obtainInitTime treats as the current month only.
        if (TextUtils.isEmpty(rangeStr)) {
            rangeInt[0] = Int.MIN_VALUE
        } else if (rangeStr.startsWith("month(")) {
            rangeStr = rangeStr.substring(6, rangeStr.length - 1)
            val rangeArray = rangeStr.split(",").toTypedArray()
            rangeInt[0] = rangeArray[0].toInt()
            rangeInt[1] = rangeArray[1].toInt()
        }

    }
}
