/*
 * Shows a numeric range as two edit fields, a minimum in edtContent and a maximum in edtContent1,
 * each paired with a read-only TextView mirror and sharing one unit label inside a
 * FormBaseViewGroup form row. Settings come from XML styled attributes in the two-argument
 * constructor or from the setters, and initView must bind the child views before any setter that
 * writes to them. While a field has focus, its text is stripped of commas and trailing fraction
 * zeros. When focus leaves, formatText cuts the fraction to decimalDigits and can add thousands
 * separators, and the result is copied to the read-only mirror. Each text change reaches the
 * OnValueChangeListener tagged "min" or "max".
 */
package com.ixrenix.quarora.widget.form

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.view.FormBaseEditText
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import com.ixrenix.apaas.widget.view.input.TextInputMode
import com.ixrenix.quarora.widget_master.R
import java.text.DecimalFormat

class NumberInputRangeInputView : FormBaseViewGroup, FormViewBehavior<String> {

    private lateinit var numberInputRangeRoot: LinearLayout
    private lateinit var edtContent: FormBaseEditText
    private lateinit var edtContent1: FormBaseEditText
    private lateinit var readOnlyContent: TextView
    private lateinit var readOnlyContent1: TextView
    private lateinit var textUnit: TextView
    private var filters: List<InputFilter>? = null
    private var minus: String? = "1"
    /**
     * Maximum number of fraction digits formatText keeps. The default 65535 only cuts a fraction
     * longer than that, so in practice no digits are dropped until the attribute or
     * setDecimalDigits sets a value.
     */
    private var decimalDigits: Int? = MAX_VALUE
    private var upperLimit:String? = ""
    private var lowerLimit:String? = ""
    /**
     * Grouping switch. formatText inserts commas only when this equals "1", while the focus
     * listeners also format when it is null.
     */
    private var thousandsSeparators: String? = "1"
    private var unit: String? = ""
    private var inputMode = TextInputMode.String
    /**
     * Replaced by setDecimalDigits. Until that is called, the "#.00" pattern stays in place.
     */
    private var numberFormat: DecimalFormat = DecimalFormat("#.00")

    companion object {
        private const val MAX_VALUE = 65535
        private const val DefaultValue_MaxLength = 100
    }
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        inputMode = TextInputMode.String
        // All styled values are read before recycle() is called. initView() runs after them because
        // setInputMode needs the final inputMode.
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attrs, R.styleable.NumberInputRangeInputView)

        title = obtainStyledAttributes.getString(R.styleable.NumberInputRangeInputView_MInputTitle)
        require =
            obtainStyledAttributes.getBoolean(R.styleable.NumberInputRangeInputView_MInputRequire, false)
        readonly =
            obtainStyledAttributes.getBoolean(R.styleable.NumberInputRangeInputView_MInputReadonly, false)
        maxLength=
            obtainStyledAttributes.getInt(R.styleable.NumberInputRangeInputView_MInputMaxLength, DefaultValue_MaxLength)
        hint = obtainStyledAttributes.getString(R.styleable.NumberInputRangeInputView_MInputHint)
        minus = obtainStyledAttributes.getString(R.styleable.NumberInputRangeInputView_Mminus)
        decimalDigits = obtainStyledAttributes.getInt(R.styleable.NumberInputRangeInputView_Mdecimaldigits, MAX_VALUE)
        thousandsSeparators = obtainStyledAttributes.getString(R.styleable.NumberInputRangeInputView_Mthousandsseparators)
        lowerLimit = obtainStyledAttributes.getString(R.styleable.NumberInputRangeInputView_Mlowerlimit)
        upperLimit = obtainStyledAttributes.getString(R.styleable.NumberInputRangeInputView_Mupperlimit)
        unit = obtainStyledAttributes.getString(R.styleable.NumberInputRangeInputView_Munit)

        // Skipped in the layout editor preview. The raw attribute list is scanned for an attribute
        // literally named InputType, and its value is parsed as an integer and mapped through
        // TextInputMode.matchAttrValue.
        if (!isInEditMode()) {
            for (i in 0 until attrs.attributeCount) {
                val attributeName = attrs.getAttributeName(i)
                val attributeValue = attrs.getAttributeValue(i)
                when (attributeName) {
                    "InputType" -> {
                        if (attributeValue == null) continue
                        val value = attributeValue.toInt()
                        inputMode = TextInputMode.matchAttrValue(value)
                    }
                }
            }
        }
        obtainStyledAttributes.recycle()
        initView()
        // These setters run only after initView, because each one writes to the child views that
        // initView binds.
        setLabel(require, title)
        setMaxLength(maxLength)
        setReadonly(readonly)
        // A null unit, meaning the attribute is absent, leaves the label as the layout inflates
        // it.
        unit?.let { setUnit(it) }
    }



    /**
     * This constructor only binds the views, so title, limits, hint, unit and read-only state keep
     * their field defaults until the matching setters are called.
     */
    constructor(
        context: Context,
        uiMode: String
    ) : super(context, uiMode, 0) {
        mContext = context
        initView()
    }

    private fun initView(){
        numberInputRangeRoot = findViewById(R.id.numberinputrange_root)
        edtContent = findViewById(R.id.formview_numberrange_content)
        edtContent1 = findViewById(R.id.formview_numberrange_content1)
        readOnlyContent = findViewById(R.id.tv_readonly_numberrange_content)
        readOnlyContent1 = findViewById(R.id.tv_readonly_numberrange_content1)
        textUnit = findViewById(R.id.formview_numberrange_img)
        setInputMode(inputMode)
        // This is applied after setInputMode, so both fields end up accepting signed decimal
        // numbers whatever mode was applied.
        edtContent!!.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        edtContent1!!.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        // Each field gets its own callback, so its events are tagged "min" or "max".
        edtContent!!.setCallback(callBack)
        edtContent1!!.setCallback(callBack1)
        resetLayout()
    }


    private fun setInputMode(inputMode: TextInputMode) {
        TextInputMode.change(inputMode, edtContent)
        TextInputMode.change(inputMode, edtContent1)
    }

    fun setTitle(title: String) {
        this.title = title
        getTitleView().setTitle(title)
    }

    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_numberrange_view, this, false)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Reapplied on every layout pass, so alignment and padding follow the current mode value
        // of the base class.
        resetLayout()
    }

    private fun resetLayout() {
        val dp10 = DisplayUtil.dp2px(10f)
        // Each mode sets the same alignment and padding on both fields. Only "basic" and "grid"
        // also clear the root background, and an unknown mode leaves the views untouched.
        when (mode) {
            "free" -> {
                edtContent?.textAlignment = TEXT_ALIGNMENT_VIEW_START
                edtContent1?.textAlignment = TEXT_ALIGNMENT_VIEW_START
                edtContent!!.setPadding(0, 0, dp10, 0)
                edtContent1!!.setPadding(0, 0, dp10, 0)
            }
            "basic", "grid" -> {
                edtContent?.textAlignment = TEXT_ALIGNMENT_CENTER
                edtContent1?.textAlignment = TEXT_ALIGNMENT_CENTER
                edtContent!!.setPadding(0, 0, 0, 0)
                edtContent1!!.setPadding(0, 0, 0, 0)
                numberInputRangeRoot.setBackgroundColor(Color.TRANSPARENT)
            }
            "compact" -> {
                edtContent?.textAlignment = TEXT_ALIGNMENT_VIEW_START
                edtContent1?.textAlignment = TEXT_ALIGNMENT_VIEW_START
                edtContent!!.setPadding(0, 0, 0, 0)
                edtContent1!!.setPadding(0, 0, 0, 0)
            }
            "card", "plain" -> {
                edtContent?.textAlignment = TEXT_ALIGNMENT_VIEW_END
                edtContent1?.textAlignment = TEXT_ALIGNMENT_VIEW_END
                edtContent!!.setPadding(dp10, 0, dp10, 0)
                edtContent1!!.setPadding(dp10, 0, dp10, 0)
            }
            else -> {}
        }
    }

    fun setRequire(require: Boolean) {
        this.require = require
        getTitleView().setRequire(require)
    }

    /**
     * 设置label上内容
     */
    private fun setLabel(require: Boolean, title: String?) {
        this.title = title
        this.require = require
        getTitleView().setTitle(title)
        getTitleView().setRequire(require)
    }


    /**
     * One hint is shared by both fields and always drawn in gray.
     */
    fun setHint(hint: String) {
        this.hint = hint
        edtContent!!.setHint(hint)
        edtContent1!!.setHint(hint)
        edtContent!!.setHintTextColor(Color.GRAY)
        edtContent1!!.setHintTextColor(Color.GRAY)
    }
    fun setMinus(minus: String) {
        this.minus = minus
    }
    fun setDecimalDigits(decimalDigits: Int) {
        this.decimalDigits = decimalDigits
        // The pattern gets one '0' per fraction digit. For example, decimalDigits 3 gives "0.000",
        // and 0 gives "#" with no fraction.
        numberFormat =
            if (decimalDigits == 0) {
                DecimalFormat("#")
            } else {
                DecimalFormat("0." + "0".repeat(decimalDigits))
            }
    }
    fun setUpperLimit(upperLimit: String) {
        this.upperLimit = upperLimit
    }
    fun setLowerLimit(lowerLimit: String) {
        this.lowerLimit = lowerLimit
    }
    fun setThousandsSeparators(thousandsSeparators: String) {
        this.thousandsSeparators = thousandsSeparators
    }
    fun setUnit(unit: String) {
        this.unit = unit
        // INVISIBLE hides the label but keeps its space, so the fields do not shift when the unit
        // is cleared.
        if (unit.isEmpty()) {
            textUnit.visibility = INVISIBLE
        } else {
            textUnit.visibility = VISIBLE
            textUnit.text = unit
        }
    }
    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
        edtContent!!.setMaxLength(maxLength)
        edtContent1!!.setMaxLength(maxLength)
    }
    private var require = false
    private var readonly = false
    private var maxLength = 0
    private var hint: String? = null
    private var valueChangeListener: OnValueChangeListener? = null
    fun setOnValueChangeListener(valueChangeListener: OnValueChangeListener) {
        this.valueChangeListener = valueChangeListener
    }
    private var viewObservable: ViewObservable? = null
    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
        edtContent!!.setViewObservable(viewObservable)
        edtContent1!!.setViewObservable(viewObservable)
    }
    private var title: String? = null // 标题
    private var mContext: Context? = null

    /**
     * The maximum comes first in the argument list but goes to edtContent1, and the minimum goes
     * to edtContent. Each value is also written to its read-only mirror.
     */
    fun setText(maxValue: String?, minValue: String?) {
        edtContent!!.setText(minValue)
        readOnlyContent.text = minValue
        // The cursor is moved to the end only in a focused field, so typing continues after the
        // new text.
        if (edtContent!!.isFocused) {
            edtContent!!.setSelection(minValue?.length ?: 0)
        }
        edtContent1!!.setText(maxValue)
        readOnlyContent1.text = maxValue
        if (edtContent1!!.isFocused) {
            edtContent1!!.setSelection(maxValue?.length ?: 0)
        }
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String) {
        // The error text and error line are shown together only when validation fails. The
        // observer is then told the row height may have changed.
        getErrorTextView().visibility = if (isLegal) View.GONE else View.VISIBLE
        getErrorTextView().text = msg
        getErrorLineView().visibility = if (isLegal) View.GONE else View.VISIBLE
        viewObservable?.onViewHeightChange()
    }


    override fun refresh(data: FormViewData<String>) {
    }

    override fun getView(): View {
        return this
    }

    override fun setReadonly(readOnly: Boolean) {
        readonly = readOnly
        // In read-only mode the hint is cleared and the mirrors replace the edit fields. Leaving
        // it restores the stored hint, or "请输入" when none was set.
        if (readOnly) {
            setHint("")
            readOnlyContent.visibility = View.VISIBLE
            readOnlyContent1.visibility = View.VISIBLE
            edtContent!!.visibility = View.GONE
            edtContent1!!.visibility = View.GONE
            readOnlyContent!!.isClickable = false
            readOnlyContent1!!.isClickable = false
            edtContent!!.isClickable = false
            edtContent1!!.isClickable = false
        } else {
            setHint(hint ?: "请输入")
            readOnlyContent.visibility = View.GONE
            readOnlyContent1.visibility = View.GONE
            edtContent!!.visibility = View.VISIBLE
            edtContent1!!.visibility = View.VISIBLE
            readOnlyContent!!.isClickable = true
            readOnlyContent1!!.isClickable = true
            edtContent!!.isClickable = true
            edtContent1!!.isClickable = true
        }
    }

    override fun setRequired(isRequired: Boolean) {
        require = isRequired
        setLabel(require, title);
    }

    fun setFilters(filters: List<InputFilter>) {
        this.filters = filters
        edtContent!!.setFilters(filters.toTypedArray())
        edtContent1!!.setFilters(filters.toTypedArray())
    }

    /**
     * Trims the minimum field on every focus change and puts the cursor at the end. On focus loss
     * it also formats the text when grouping is enabled or unset, and copies the result to the
     * mirror.
     */
    private val onFCListener =
        View.OnFocusChangeListener { _, hasFocus ->
            val trim = edtContent.text.toString().trim { it <= ' ' }
            edtContent.setText(trim)
            edtContent.setSelection(trim.length)
            if (!hasFocus) {
                if(thousandsSeparators == null || thousandsSeparators == "1") {
                    val content = formatText(trim)
                    edtContent.setText(content)
                    readOnlyContent.setText(content)
                }
            }
        }
    /**
     * Does the same as onFCListener, but for the maximum field and its mirror.
     */
    private val onFCListener1 =
        View.OnFocusChangeListener { _, hasFocus ->
            val trim = edtContent1.text.toString().trim { it <= ' ' }
            edtContent1.setText(trim)
            edtContent1.setSelection(trim.length)
            if (!hasFocus) {
                if(thousandsSeparators == null || thousandsSeparators == "1"){
                    val content = formatText(trim)
                    edtContent1!!.setText(content)
                    readOnlyContent1!!.setText(content)
                }
            }
        }

    /**
     * Builds display text in steps: strip commas, reject non-numbers, split off the sign and the
     * fraction, group the integer part, then reassemble. For example, "-1234567.891" with
     * decimalDigits 2 becomes "-1,234,567.89".
     */
    private fun formatText(str: String?): String {
        if (TextUtils.isEmpty(str)) {
            return ""
        }
        var mStr = (str ?: "").replace(",", "")
        // Any text that does not parse as a Double, even after commas are removed, is shown as
        // "NAN" instead of being formatted.
        if(!isSafeText(mStr)) {
            return "NAN"
        }
        var decimals: String? = null
        var isMinus =mStr.startsWith("-")
        if(isMinus) {
            mStr = mStr.substring(1)
        }
        val commaIndex = mStr.indexOf(".")
        if (commaIndex != -1) {
            decimals = mStr.substring(commaIndex)
            decimals = decimals.replace(".", "")
            if (decimals!!.isNotEmpty()) {
                val maxDecimalDigits = decimalDigits?: 0
                // The fraction is cut only when the limit is at least 1 and below its length. For
                // "891", a limit of 2 gives ".89", while a limit of 0 or 3 leaves "891".
                if (maxDecimalDigits in 1 until decimals.length) {
                    decimals = "." + decimals.substring(0, maxDecimalDigits)
                }
            }
            mStr = mStr.substring(0, commaIndex)
        }
        val sb = StringBuilder(mStr)
        // Commas are inserted from the right by reversing the string. "7654321" becomes
        // "765,4321", then "765,432,1", and reversing it back gives "1,234,567".
        if ("1" == thousandsSeparators) {
            sb.reverse()
            var i = 3
            while (i < sb.length) {
                sb.insert(i, ',')
                i += 3 + 1
            }
            sb.reverse()
        }
        if(isMinus) {
            sb.insert(0, '-')
        }
        if (decimals != null) {
            // After a cut, decimals already starts with '.', such as ".89". An uncut fraction such
            // as "891" still needs the dot added, and an empty fraction adds a lone '.'.
            sb.append(if(decimals.indexOf(".") == -1) ".$decimals" else decimals)
        }

        return sb.toString()
    }

    private fun isSafeText(str: String) :Boolean{
        return try {
            str.toDouble()
            true
        }catch (e: Exception){
            false
        }
    }
    /**
     * 以小数点结尾的例外情况，如 `15.`
     */
    private fun isExceptionalCase(str: String?) :Boolean{
        // Blank or null input is never exceptional. "15" has no '.', and "15.5" has digits after
        // it, so both return false.
        if(str == null || str.isBlank()) {
            return false
        }
        if(str.contains(".")) {
            val decimals = str.substring(str.indexOf("."), str.length)
            if(decimals == ".") {
                return true
            }
        }
        return false
    }
    /**
     * Handles the minimum field. On focus loss the trimmed text is formatted for display, and
     * while focused it is cleaned for editing.
     */
    private val callBack = object : TextInputCallback {
        override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
            var content = edtContent!!.text.toString()
            content = content.trim { it <= ' ' }
            edtContent!!.setText(content)
            edtContent!!.setSelection(content.length)

            if(!isFocus) {
                // "15." is cut to "15" first, because formatText would otherwise keep the trailing
                // '.'.
                if (isExceptionalCase(content)) {
                    content = content.substring(0, content.indexOf("."))
                }
                edtContent!!.setText(formatText(content))
                // formatText is called a second time with the same input, so the mirror gets the
                // same string as the field.
                readOnlyContent.setText(formatText(content))
            } else {
                // While focused, grouping commas and trailing fraction zeros are removed.
                // "1,200.50" is shown as "1200.5" so the user edits the plain number.
                refreshContentText(cleanText(content))
            }
        }
        override fun textDidChange(text: String?) {
            if (valueChangeListener == null) {
                return
            }
            // The raw text is forwarded tagged "min", and nothing is sent when no listener is set.
            valueChangeListener!!.onValueChange(text, "min")
        }
    }


    /**
     * The callback is detached for the whole write and restored afterwards, so any notices the
     * field raises during setText do not reach callBack.
     */
    internal fun refreshContentText(minValue: String?) {
        edtContent!!.setCallback(null)
        edtContent!!.setText(minValue)
        readOnlyContent.text = minValue
        if (edtContent!!.isFocused) {
            edtContent!!.setSelection(minValue?.length ?: 0)
        }
        edtContent!!.setCallback(callBack)
    }
    /**
     * For example, "1,200.500" loses its commas, splits into "1200" and "500", trims to "5" and
     * gives "1200.5". "3.00" becomes "3".
     */
    internal fun cleanText(text: String?): String {
        if (TextUtils.isEmpty(text)) {
            return ""
        }
        var cleanText = (text ?: "").replace(",", "")
        val list = cleanText.split(".")
        var last = list.last()
        // Only text with exactly one '.' and a non-empty fraction is rewritten. "15." and "1.2.3"
        // come back with only their commas removed.
        if (list.size == 2) {
            if (last.isNotEmpty()) {
                while (last.isNotEmpty() && last[last.length - 1] == '0') {
                    last = last.substring(0, last.length - 1)
                }
                if (last == "0") {
                    last = ""
                }
                if (last.isNotEmpty()) {
                    last = ".$last"
                }
                cleanText = list.first() + last
            }
        }
        return cleanText
    }

    /**
     * This is the maximum-field twin of refreshContentText. It detaches callBack1 during the write
     * and restores it afterwards.
     */
    internal fun refreshContextText1(maxValue: String?) {
        edtContent1!!.setCallback(null)
        edtContent1!!.setText(maxValue)
        readOnlyContent1.text = maxValue
        if (edtContent1!!.isFocused) {
            edtContent1!!.setSelection(maxValue?.length ?: 0)
        }
        edtContent1!!.setCallback(callBack1)
    }

    /**
     * This mirrors callBack for the maximum field and its read-only mirror.
     */
    private val callBack1 = object : TextInputCallback {

        override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
            var content = edtContent1!!.text.toString()
            content = content.trim { it <= ' ' }
            edtContent1.setText(content)
            edtContent1.setSelection(content.length)

            if(!isFocus) {
                if (isExceptionalCase(content)) {
                    content = content.substring(0, content.indexOf("."))
                }
                edtContent1!!.setText(formatText(content))
                readOnlyContent1.setText(formatText(content))
            } else {
                refreshContextText1(cleanText(content))
            }
        }

        override fun textDidChange(text: String?) {
            if (valueChangeListener == null) {
                return
            }
            // The raw text is forwarded tagged "max", and nothing is sent when no listener is set.
            valueChangeListener!!.onValueChange(text, "max")
        }
    }
}
