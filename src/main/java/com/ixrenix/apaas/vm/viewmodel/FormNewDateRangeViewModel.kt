/*
 * Backs a date-range form or filter control, and holds the picked begin and end dates in a
 * two-slot array that a NewDateRangeView shows and edits. setModel copies the bean's settings and
 * evaluates the limit and value expressions, so it must run before viewDidLoad, which reads those
 * fields and pushes them into the view. The view's select listener writes the picked dates back,
 * validates them with ctrlConstraintCheck and reports a value change only when the check passes.
 * updateValue and fetchValue read and write by component key ("start", "end", "starttext",
 * "endtext" or none). originBeginDate and originEndDate keep the last raw values set from outside;
 * fetches return them until the user picks, and emptyValue restores them.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.widget.FormDateRangeBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.bean.CustomOption
import com.ixrenix.apaas.widget.bean.DefRangesOption
import com.ixrenix.apaas.widget.view.NewDateRangeView
import com.ixrenix.apaas.widget.view.date.DateUnit
import com.ixrenix.apaas.widget.view.date.DateUtil
import com.ixrenix.apaas.widget.view.date.DateValue

class FormNewDateRangeViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol, FilterContentCtrl {
    @Expose
    private var displaystyle: String? = null
    @Expose
    private var lowerlimit: String? = null
    @Expose
    private var upperlimit: String? = null
    @Expose
    private var max: String? = null
    @Expose
    private var min: String? = null
    @Expose
    private var mindiff: String? = null
    @Expose
    private var maxdiff: String? = null
    @Expose
    private var unit: String? = null //最小颗粒度
    @Expose
    private var format: String? = null //格式
    @Expose
    private var customOptions: ArrayList<CustomOption>? = null
    @Expose
    private var defRangesOption: List<DefRangesOption>? = null
    @Expose
    private var hiddenclearbtn: String? = null
    /**
     * Slot 0 is the begin date and slot 1 the end date. Every assignment in this class keeps the
     * array at two slots, and either slot may be null when that side is unset.
     */
    private var selectDateValues: Array<DateValue?> = arrayOfNulls(2)
    /**
     * Built from lowerlimit in setModel using the start of the evaluated period;
     * ctrlConstraintCheck rejects begin dates before it.
     */
    private var minTime: DateValue? = null
    /**
     * Built from upperlimit in setModel using the end of the evaluated period, so a limit covering
     * a whole day allows any time on that day.
     */
    private var maxTime: DateValue? = null
    /**
     * Set to false in viewDidLoad and to true by the view's select listener; while it is false,
     * the "start" and "end" fetches return the origin strings instead of the picked dates.
     */
    private  var isValueUpdate: Boolean = false
    override var filterItemType: FilterItemType = FilterItemType.MIN_LESS_THAN_SCREEN

    /**
     * Set only in setModel, so generateDateValue must not run before setModel.
     */
    private lateinit var showFormat: String

    /**
     * These hold the raw begin and end values last supplied by the bean or by updateValue, and
     * emptyValue rebuilds the selection from them.
     */
    private var originBeginDate: String = ""
    private var originEndDate: String = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(data: ControlBean) {
        super.setModel(data)
        val bean: FormDateRangeBean = data as FormDateRangeBean
        displaystyle = bean.displayStyle
        lowerlimit = bean.lowerLimit
        upperlimit = bean.upperLimit
        max = bean.max
        min = bean.min
        mindiff = bean.minDiff
        maxdiff = bean.maxDiff
        unit = bean.unit
        // An empty bean format falls back to the format DateUnit derives from the unit;
        // viewDidLoad later applies defaultFormat if it is still empty.
        format = if (TextUtils.isEmpty(bean.format)) {
            DateUnit.getFormat(
                unit
            )
        } else bean.format
        hiddenclearbtn = bean.hiddenClearBtn

        //时间格式
        showFormat = getShowFormatByUnit(unit)

        //设置minTime maxTime
        minTime = if (getParseExpression(lowerlimit) != null) DateValue(getParseExpression(lowerlimit)).setFormat(
                getFormatByLimit(lowerlimit)
            ).get()
                .let {
                    DateValue(it)
                } else null
        // This mirrors minTime but keeps getEnd(), the end of the evaluated period.
        maxTime = if (getParseExpression(upperlimit) != null) {
            DateValue(getParseExpression(upperlimit)).setFormat(getFormatByLimit(upperlimit))
                .getEnd().let {
                    DateValue(it)
                }
        } else null

        //设置返显的值
        if (!TextUtils.isEmpty(bean.value)) {
            // The evaluated value must be a JSON object with "start" and "end" strings; anything
            // else leaves two null slots. The origin strings take the begin's start and the end's
            // end, matching what getValueWithComponent returns for those keys.
            selectDateValues = parseLocalExpressionToDateValue(getParseExpression(bean.value),format)
            originBeginDate = selectDateValues[0]?.get() ?: ""
            originEndDate = selectDateValues[1]?.end ?: ""
        }

        //自定义设置
        if (bean.customOptions != null && bean.customOptions.size > 0) {
            customOptions = ArrayList()
            for (option in bean.customOptions) {
                val customOption = CustomOption()
                customOption.key = option.key
                customOption.text = option.text
                customOptions!!.add(customOption)
            }
        }

        //预设组件
        defRangesOption = bean.defRanges
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        //返回视图
        hiddenclearbtn = if (TextUtils.isEmpty(hiddenclearbtn)) "0" else hiddenclearbtn
        return NewDateRangeView(context)
    }

    override fun viewDidLoad(view: FormViewBehavior<*>) {
        //设置数据
        // 标识值是否被自己改过
        isValueUpdate = false
        if (viewStyle == ViewStyle.Filter) {
            // In filter style the view always runs in "basic" mode, whatever the bean set.
            setMode("basic")
        }
        unit = if (TextUtils.isEmpty(unit)) DateUnit.Day.value else unit
        format = if (TextUtils.isEmpty(format)) defaultFormat() else format
        // The limit falls back to min, or to "" when both are empty; upperlimit falls back to max
        // the same way. These strings go only to the view; minTime and maxTime were already fixed
        // in setModel.
        lowerlimit = if (TextUtils.isEmpty(lowerlimit)) if (TextUtils.isEmpty(min)) "" else min else lowerlimit
        upperlimit = if (TextUtils.isEmpty(upperlimit)) if (TextUtils.isEmpty(max)) "" else max else upperlimit
        val rView: NewDateRangeView = view as NewDateRangeView
        rView.setDisplayStyle(displaystyle)
        rView.setFormat(format)
        rView.setLowerLimit(lowerlimit)
        rView.setUpperLimit(upperlimit)
        rView.setMinDiff(mindiff)
        rView.setMaxDiff(maxdiff)
        rView.setCustomOptions(customOptions)
        rView.setDefRanges(defRangesOption)
        rView.setUnit(unit)
        rView.setHiddenClearBtn( hiddenclearbtn== "0")
        rView.setReadonly(isReadonly)
        rView.setHint(translate(if (TextUtils.isEmpty(getPlaceholder())) "请选择" else getPlaceholder()))
        rView.setTitle(title)
        rView.setRequired(isRequired)
        rView.setUiMode(mode)
        rView.setMaxTime(maxTime)
        rView.setMinTime(minTime)
        // The picked dates are stored even when the check fails, but valueWillChange and
        // valueDidChange fire only for a valid pair, so listeners never see a rejected range.
        // Setting isValueUpdate first makes later "start" and "end" fetches read the picked dates.
        rView.setOnDateRangeSelectListener(object : NewDateRangeView.OnDateRangeSelectListener {
            override fun onSelect(beginTime: DateValue?, endTime: DateValue?) {
                isValueUpdate = true
                selectDateValues[0] = beginTime
                selectDateValues[1] = endTime
                val result = ctrlConstraintCheck(null)
                if (result.isTrue) {
                    valueWillChange()
                    valueDidChange(true)
                }

            }
        })
        if (selectDateValues.size == 2) rView.setData(
            selectDateValues[0],
            selectDateValues[1]
        )

        // Runs after every setter so the view redraws once with all settings applied.
        view.updateView()
    }

    override fun updateValue(newValue: Any?, setterPropertyMixture: SetterPropertyMixture?) {
        val component = if(setterPropertyMixture != null)setterPropertyMixture.component else null
        // Non-String values are ignored; the component key, if any, picks which side updateValue
        // changes.
        val value = newValue as? String ?: return
        this.updateValue(component,value)
    }

    private fun updateValue(component: String?, value: String?){
        val target = component ?: ""
        // A blank value leaves the selection and the origin strings unchanged.
        if (value.isNullOrBlank()) {
            return
        }
        // For a JSON object both origin strings are always replaced. The "start"/"starttext" and
        // "end"/"endtext" targets then change only their own slot and view side, and any other
        // target sets both. A missing "start" or "end" key throws inside the try, so the exception
        // is only printed.
        if (isJsonValue(value)) {
            try {
                val jsonObject = Gson().fromJson(value, JsonObject::class.java)
                originBeginDate = jsonObject.get("start").asString
                originEndDate = jsonObject.get("end").asString
                val beginDateValue = DateValue(jsonObject.get("start").asString)
                beginDateValue.setFormat(format)
                val endDateValue = DateValue(jsonObject.get("end").asString)
                endDateValue.setFormat(format)
                when (target) {
                    "start", "starttext" -> {
                        selectDateValues[0] = beginDateValue
                        (behavior as? NewDateRangeView)?.setBeginTime(beginDateValue)
                    }
                    "end", "endtext" -> {
                        selectDateValues[1] = endDateValue
                        (behavior as? NewDateRangeView)?.setEndTime(endDateValue)
                    }
                    else -> {
                        selectDateValues[0] = beginDateValue
                        selectDateValues[1] = endDateValue
                        (behavior as? NewDateRangeView)?.setData(beginDateValue, endDateValue)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                // A plain string is parsed as a single date for a side-specific target. "start"
                // and "end" keep the raw string as the origin value, while "starttext" and
                // "endtext" store the string form of the parsed DateValue's time.
                val dateValue = DateValue(value)
                dateValue.setFormat(format)
                when (target) {
                    "start" -> {
                        originBeginDate = value
                        selectDateValues[0] = dateValue
                        (behavior as? NewDateRangeView)?.setBeginTime(dateValue)
                    }
                    "end" -> {
                        originEndDate = value
                        selectDateValues[1] = dateValue
                        (behavior as? NewDateRangeView)?.setEndTime(dateValue)
                    }
                    "starttext" -> {
                        originBeginDate = dateValue.time.toString()
                        selectDateValues[0] = dateValue
                        (behavior as? NewDateRangeView)?.setBeginTime(dateValue)
                    }
                    "endtext" -> {
                        originEndDate = dateValue.time.toString()
                        selectDateValues[1] = dateValue
                        (behavior as? NewDateRangeView)?.setEndTime(dateValue)
                    }
                    else -> {
                        // Without a target the value must look like "begin,end", each part in the
                        // current format. The origin strings become DateUtil.getLongFromTime
                        // results, while the slots get DateValues built from the raw parts without
                        // setFormat.
                        val values = value.split(",")
                        originBeginDate = DateUtil.getLongFromTime(values[0],format).toString()
                        originEndDate = DateUtil.getLongFromTime(values[1],format).toString()
                        selectDateValues[0] = DateValue(values[0])
                        selectDateValues[1] = DateValue(values[1])
                        (behavior as? NewDateRangeView)?.setData(
                            selectDateValues[0],
                            selectDateValues[1]
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rather than clearing to nulls, this rebuilds both slots from the origin strings, so the
     * control returns to the last value set from outside.
     */
    override fun emptyValue() {
        selectDateValues[0] = DateValue(originBeginDate)
        selectDateValues[1] = DateValue(originEndDate)

        (behavior as? NewDateRangeView)?.setData(selectDateValues[0], selectDateValues[1])
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        // The super call runs first for shared properties; only "titlecolor" is handled here.
        when (key) {
            "titlecolor" -> setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?){
        // Nothing happens if no NewDateRangeView is attached yet.
        val rgView = behavior as? NewDateRangeView ?: return
        rgView.setTitlecolor(titlecolor)
    }

    private fun isJsonValue(processValue: String) :Boolean{
        // A plain substring test: any text containing "start" or "end" takes the JSON path in
        // updateValue, and if it fails to parse, the catch there prints the error.
        return processValue.contains("start") || processValue.contains("end")
    }


    override fun fetchValue(getterPropertyMixture: GetterPropertyMixture?): String {
        // A null mixture or component becomes "", which selects the JSON form below.
        val component = getterPropertyMixture?.component ?: ""
        return fetchValue(component)
    }

    private fun fetchValue(component: String): String{
        return getValueWithComponent(component)
    }

    private fun getValueWithComponent(component: String?): String {
        // Any non-empty component returns from inside this block. "start" and "end" give the
        // picked start or end, or the origin string before the user picks. "starttext" and
        // "endtext" always read the selection's text. Any other key returns "startText,endText",
        // for example ",endText" when only the end is set, or "" when both are null.
        if (!TextUtils.isEmpty(component)) {
            if ("start" == component) {
                return if (isValueUpdate) {
                    selectDateValues[0]?.get().orEmpty()
                }else originBeginDate
            } else if ("end" == component) {
                return if(isValueUpdate){
                    selectDateValues[1]?.end.orEmpty()
                } else originEndDate
            } else if ("starttext" == component) {
                return selectDateValues[0]?.startText.orEmpty()
            } else if ("endtext" == component) {
                return selectDateValues[1]?.endText.orEmpty()
            }
            //拼接
            if (selectDateValues[0] == null && selectDateValues[1] == null) return "" else return selectDateValues[0]?.startText.orEmpty() + "," + selectDateValues[1]?.endText.orEmpty()
        }
        // This is reached with an empty component. It returns a JSON object holding only the sides
        // that are set, for example {"start": begin} when only the begin is chosen, or "" when
        // neither is.
        if(TextUtils.isEmpty(component) || "value" == component) {
            val datemap = HashMap<String, String>()
            selectDateValues[0]?.get()?.let { datemap.put("start", it) }
            selectDateValues[1]?.end?.let { datemap.put("end", it) }
            return if (datemap.isNotEmpty()) Gson().toJson(datemap) else ""
        }
        return ""
    }

    /**
     * 默认值转成DateValue
     */
    private fun parseLocalExpressionToDateValue(defaultValue: String?, format: String?): Array<DateValue?> {
        // Always returns two slots: blank input, malformed JSON or a missing key (which throws)
        // give two nulls.
        if (defaultValue.isNullOrBlank()) return arrayOfNulls<DateValue>(2)
        return try {
            val jsonObject = Gson().fromJson(defaultValue,JsonObject::class.java)
            val beginTime = jsonObject.get("start").asString
            val endTime = jsonObject.get("end").asString
            arrayOf(
                DateValue(beginTime).setFormat(format),
                DateValue(endTime).setFormat(format)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            arrayOfNulls<DateValue>(2)
        }
    }

    /**
     * Spaces are removed, and the unit is taken from whichever DateUnit value the text starts
     * with, defaulting to Day. The text left after removing the unit, the parentheses and "le:" is
     * split on "," into a begin and an end offset. With fewer than two parts the index access
     * throws and two nulls are returned. The offsets are applied to the current true time and the
     * results are formatted with showFormat.
     */
    private fun generateDateValue(defaultValue: String): Array<DateValue?> {
        if (TextUtils.isEmpty(defaultValue)) return arrayOfNulls<DateValue>(2)
        try {
            var table = ""
            //将空格去除掉
            val replaceAll = defaultValue.replace(" ".toRegex(), "")
            if (replaceAll.startsWith(DateUnit.Year.value)) {
                table = DateUnit.Year.value
            } else if (replaceAll.startsWith(DateUnit.Month.value)) {
                table = DateUnit.Month.value
            } else if (replaceAll.startsWith(DateUnit.Day.value)) {
                table = DateUnit.Day.value
            } else if (replaceAll.startsWith(DateUnit.Hour.value)) {
                table = DateUnit.Hour.value
            } else if (replaceAll.startsWith(DateUnit.Minute.value)) {
                table = DateUnit.Minute.value
            } else if (replaceAll.startsWith(DateUnit.Week.value)) {
                table = DateUnit.Week.value
            } else {
                table = DateUnit.Day.value
            }
            val parseColorStr = replaceAll.replace(table, "").replace("(", "").replace(")", "").replace("le:","")
            val beginValue = SafeParser.safeToInt(parseColorStr.split(",")[0])
            val endValue = SafeParser.safeToInt(parseColorStr.split(",")[1])
            //获得时间
            val beginDateValue = getBeginDateValue(table, beginValue, showFormat)
            val endDateValue = getEndDateValue(table, endValue, showFormat)
            return arrayOf(beginDateValue, endDateValue)
        } catch (e: Exception) {
            e.printStackTrace()
            return arrayOfNulls<DateValue>(2)
        }
    }

    private fun getBeginDateValue(valueUnit: String, index: Int, format: String): DateValue {
        // The begin side uses DateUtil.getBeginTime, offset by index units of valueUnit from the
        // true time.
        val beginTime = DateUtil.getBeginTime(TrueTimeService.getTime(), valueUnit, index)
        val dateValue = DateValue(beginTime)
        dateValue.setFormat(format)
        return dateValue
    }

    private fun getEndDateValue(valueUnit: String, index: Int, format: String): DateValue {
        // The end side uses DateUtil.getEndTime with the same offset rules.
        val endTime = DateUtil.getEndTime(TrueTimeService.getTime(), valueUnit, index)
        val dateValue = DateValue(endTime)
        dateValue.setFormat(format)
        return dateValue
    }

    private fun defaultFormat(): String{
        // The comparison ignores case; Hour, Week and any unknown unit fall through to
        // "yyyy-MM-dd".
        val unit = if (TextUtils.isEmpty(unit)) DateUnit.Day.value else unit
        if (unit.equals(DateUnit.Year.value, true)) {
            return "yyyy"
        } else if ((unit.equals(DateUnit.Month.value, true))) {
            return "yyyy-MM"
        } else if ((unit.equals(DateUnit.Day.value, true))) {
            return "yyyy-MM-dd"
        } else if ((unit.equals(DateUnit.Minute.value, true))) {
            return "yyyy-MM-dd HH:mm"
        }
        return "yyyy-MM-dd"
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        // Makes the engine validate this control whenever its value changes.
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    override fun ctrlConstraintCheck(getter: GetterMixture?): ValidateResult {
        var result = ValidateResult(true, "") //默认值为TRUE
        var hasSelect: Boolean = false

        // A range counts as filled only when both sides are set; one side alone fails the required
        // check.
        if (selectDateValues.size == 2 && selectDateValues[0] != null && selectDateValues[1] != null) {
            hasSelect = true
        }

        //判断是否填写
        if (isRequired && !hasSelect) {
            return (ValidateResult(
                false,
                title + translate("是必填项")
            ))
        }

        //判断时间范围
        val beginTime = selectDateValues[0]
        val endTime = selectDateValues[1]
        // An end before the begin is an error unless equalsDateValue treats the two as equal. In
        // that branch the min and max checks are skipped.
        if (beginTime != null && endTime != null && endTime.before(beginTime)) {
            if (!endTime.equalsDateValue(beginTime)) {
                result = ValidateResult(
                    false,
                    translate("结束时间不能小于开始时间")
                )
            }
        } else {
            if (beginTime != null) {
                minTime?.let {
                    // A begin before minTime returns right away, so the max check is skipped. If
                    // equalsDateValue treats the two as equal, that early return still carries the
                    // passing result.
                    if (beginTime.before(it)) {
                        if (!beginTime.equalsDateValue(minTime)) {
                            result = ValidateResult(
                                false,
                                translate("开始时间不能小于") + minTime!!.text
                            )
                        }
                        return result
                    }
                }
            }

            if (endTime != null) {
                maxTime?.let {
                    // An end after maxTime is rejected unless it equalsDateValue maxTime; the
                    // message shows maxTime's text.
                    if (it.before(endTime)) {
                        if (!maxTime!!.equalsDateValue(endTime)) {
                            result = ValidateResult(
                                false,
                                translate("结束时间不能大于") + maxTime!!.text
                            )
                        }
                    }
                }
            }
        }

        return result
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // The message is shown only when a view is attached. Marking the Yoga node dirty makes the
        // layout measure the control again after the message changes.
        behavior?.let {
            it.refreshViewAfterValidate(isLegal, msg)
            markYogaDirty()
        }
    }

    /**
     * 根据上下限表达式获取最大值最小值
     */
    private fun parseLimitTime(lowerlimit: String, isMin: Boolean): DateValue? {
        // Spaces are removed, and a known "unit(" prefix plus the last character are cut off, so
        // "day(-3)" leaves "-3" with unit Day. Without a known prefix the unit stays null and the
        // whole string goes to SafeParser.safeToInt. isMin picks getBeginTime or getEndTime from
        // the true time, and the result takes the field format, not showFormat. Any exception
        // gives null.
        if (TextUtils.isEmpty(lowerlimit)) return null
        try {
            var table: String? = null
            //将空格去除掉
            var replaceAll = lowerlimit.replace(" ".toRegex(), "")
            if (replaceAll.startsWith("year(")) {
                table = DateUnit.Year.value
                replaceAll = replaceAll.substring(5, (replaceAll.length - 1))
            } else if (replaceAll.startsWith("month(")) {
                table = DateUnit.Month.value
                replaceAll = replaceAll.substring(6, (replaceAll.length - 1))
            } else if (replaceAll.startsWith("day(")) {
                table = DateUnit.Day.value
                replaceAll = replaceAll.substring(4, (replaceAll.length - 1))
            } else if (replaceAll.startsWith("hour(")) {
                table = DateUnit.Hour.value
                replaceAll = replaceAll.substring(5, (replaceAll.length - 1))
            } else if (replaceAll.startsWith("minute(")) {
                table = DateUnit.Minute.value
                replaceAll = replaceAll.substring(7, (replaceAll.length - 1))
            } else if (replaceAll.startsWith("week(")) {
                table = DateUnit.Week.value
                replaceAll = replaceAll.substring(5, (replaceAll.length - 1))
            }
            val paramter = SafeParser.safeToInt(replaceAll)
            //获得时间
            val millis =
                if (isMin) DateUtil.getBeginTime(TrueTimeService.getTime(), table, paramter) else DateUtil.getEndTime(
                    TrueTimeService.getTime(),
                    table,
                    paramter
                )
            val dateValue = DateValue(millis)
            dateValue.setFormat(format)
            return dateValue
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getFormatByLimit(limit: String?): String {
        // Only the prefix is checked after spaces are removed: "hour(2)" gives "yyyy-MM-dd HH",
        // while blank text or an unknown prefix such as "week" gives "yyyy-MM-dd".
        if (limit.isNullOrBlank()) return "yyyy-MM-dd"
        var format = "yyyy-MM-dd"
        val target = limit.replace(" ".toRegex(), "")
        if (target.startsWith("year")) {
            format = "yyyy"
        } else if (target.startsWith("month")) {
            format = "yyyy-MM"
        } else if (target.startsWith("day")) {
            format = "yyyy-MM-dd"
        } else if (target.startsWith("hour")) {
            format = "yyyy-MM-dd HH"
        } else if (target.startsWith("minute")) {
            format = "yyyy-MM-dd HH:mm"
        }
        return format

    }

    private fun getShowFormatByUnit(unit: String?): String{
        // Unlike defaultFormat, the comparison is exact and also covers Hour and Second; an empty
        // or unknown unit gives "yyyy-MM-dd".
        if (TextUtils.isEmpty(unit)) return "yyyy-MM-dd"
        return if (unit == com.ixrenix.apaas.widget.view.date.DateUnit.Year.value) {
            "yyyy"
        } else if ((unit == com.ixrenix.apaas.widget.view.date.DateUnit.Month.value)) {
            "yyyy-MM"
        } else if ((unit == com.ixrenix.apaas.widget.view.date.DateUnit.Day.value)) {
            "yyyy-MM-dd"
        } else if ((unit == com.ixrenix.apaas.widget.view.date.DateUnit.Hour.value)) {
            "yyyy-MM-dd HH"
        } else if ((unit == com.ixrenix.apaas.widget.view.date.DateUnit.Minute.value)) {
            "yyyy-MM-dd HH:mm"
        } else if ((unit == com.ixrenix.apaas.widget.view.date.DateUnit.Second.value)) {
            "yyyy-MM-dd HH:mm:ss"
        }else "yyyy-MM-dd"
    }

    private fun getParseExpression(str: String?): String?{
        // Every limit and value expression in setModel is evaluated through this method, and the
        // result may be null.
        return LogicExpressionParser.parseAndValuateExpression(str)
    }
}
