/*
 * Backs a numeric form field: an edit text with optional plus and minus buttons, a unit label, and
 * text shaping for display. While the field has focus, text is shown only cleaned, meaning commas
 * and trailing fraction zeros are removed. When focus is lost, or a refresh arrives while
 * unfocused, the text is trimmed, a bare trailing point and leading zeros are dropped, and
 * formatText adds thousands separators and truncates fraction digits. setTextWithoutResponse
 * detaches the internal callback while writing, so programmatic updates do not re-enter it, and
 * the public callback receives edit and step events. Views stay null until initContentView runs,
 * so setters called earlier only store their values.
 */
package com.ixrenix.quarora.widget.form

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.FormBaseEditText
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import com.ixrenix.quarora.widget_master.R
import java.math.BigDecimal
import java.text.DecimalFormat

class FormNumberView(context: Context, mode: String?, orientation: Int?) :
    FormBaseViewGroup(context, mode, orientation), FormViewBehavior<String> {

    companion object {
        /**
         * Default for decimalDigits; formatText keeps the whole fraction unless it has at least
         * this many digits.
         */
        const val MAX_VALUE = 65535
    }

    private var contentTextView: FormBaseEditText? = null          // 内容输入框
    private var addButton: ImageView? = null                       // 加号按钮
    private var deleteButton: ImageView? = null                    // 减号按钮
    private var unitTextView: TextView? = null                     // 单位显示框
    var viewObservable: ViewObservable? = null                     // 视图可观察对象
    private var textCallback: TextInputCallback? = null            // 输入框回调
    var callback: TextInputCallback? = null                        // 输入框回调,开放给外部使用的回调
    private var placeholder: String? = null
    /**
     * Used only by the plus and minus buttons, which round with DecimalFormat's default half-even
     * mode; formatText truncates instead.
     */
    private var numberFormat: DecimalFormat = DecimalFormat("0.00")  // 精度格式化器

    /**
     * @param isThousandSeparators: Boolean 是否千分位分割, 默认为`false`
     * @param canInputMinus: Boolean 是否可以输入负数, 默认为`true`
     * @param canAdd: Boolean 是否可以加减, 默认为`false`
     * @param addCount: 加减的量, 默认为`1`
     * @param decimalDigits: 精度, 默认为`65535`
     * @param textAlign: 文字位置
     * @param lowerLimit: 下限, 默认为`负无穷`
     * @param upperLimit: 上限, 默认为`正无穷`
     */
    var isThousandSeparators = false
    var canInputMinus = true
    /**
     * The buttons appear, and the text is centred, only when stepping is on and the view is not
     * read-only; otherwise relayout restores the mode's alignment.
     */
    var canAdd = false
        set(value) {
            field = value
            addButton?.visibility = if (value && !isReadOnly) View.VISIBLE else View.GONE
            deleteButton?.visibility = if (value && !isReadOnly) View.VISIBLE else View.GONE
            if (value && !isReadOnly) {
                contentTextView?.textAlignment = View.TEXT_ALIGNMENT_CENTER
            } else {
                relayout()
            }
        }
    /**
     * Step for each button press; BigDecimal(addCount) carries the double's exact binary value,
     * which numberFormat then rounds.
     */
    var addCount = 1.0
    /**
     * The initializer sets the backing field without running this setter, so until decimalDigits
     * is assigned the +/- buttons round with "0.00" while formatText treats 65535 as "keep every
     * fraction digit". Negative values clamp to 0; 0 gives pattern "#" (whole numbers), 2 gives
     * "0.00", so 3.14159 becomes "3.14".
     */
    var decimalDigits: Int = MAX_VALUE
        set(value) {
            field = if (value < 0) 0 else value
            val adds = ".".plus("0".repeat(field))
            numberFormat = if (field == 0) {
                DecimalFormat("#")
            } else {
                DecimalFormat("0$adds")
            }
        }
    var textAlign: String? = null
    /**
     * In this class only the button handlers check these bounds; typed text is not clamped.
     */
    var lowerLimit = Double.NEGATIVE_INFINITY
    var upperLimit = Double.POSITIVE_INFINITY

    override fun initContentView(context: Context): View {
        textCallback = object : TextInputCallback {
            override fun textDidChange(text: String?) {
                callback?.textDidChange(text)
            }

            override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
                // ; trim left & right white chars
                val str = contentTextView?.text.toString()
                // Trims every char up to and including space, which covers control characters as
                // well as blanks.
                var result = str.trim { it <= ' ' }

                contentTextView?.setText(result)
                contentTextView?.setSelection(result.length)

                // On focus loss, "12." becomes "12", "007.5" becomes "7.5", and then formatText
                // applies separators and digits; the outer callback still receives the untrimmed
                // text argument.
                if (!isFocus) {
                    if (isExceptionalCase(result)) {
                        result = result.substring(0, result.indexOf("."))
                    }
                    if (isIllegal(result)) {
                        result = getLenStr(result)
                    }
                    setTextWithoutResponse(formatText(result))
                    callback?.textInputDidEndEdit(text, isFocus)
                } else {
                    // While focused, the view shows the cleaned argument, so "1,200.50" becomes
                    // "1200.5".
                    setTextWithoutResponse(cleanData(text))
                    callback?.textInputDidEndEdit(text, isFocus)
                }
            }
        }
        val view = LayoutInflater.from(context).inflate(R.layout.layout_number_view, this, false)
        contentTextView = view.findViewById(R.id.number_content)
        contentTextView?.setCallback(textCallback)
        // A signed decimal keyboard lets the user type '-' and '.'.
        contentTextView?.inputType = InputType.TYPE_CLASS_NUMBER or
                InputType.TYPE_NUMBER_FLAG_SIGNED or
                InputType.TYPE_NUMBER_FLAG_DECIMAL
        addButton = view.findViewById(R.id.number_add)
        deleteButton = view.findViewById(R.id.number_delete)
        unitTextView = view.findViewById(R.id.number_unit)
        addButton?.setOnClickListener { clickAddButton() }
        deleteButton?.setOnClickListener { clickDeleteButton() }
        // Applies the mode alignment now that the views exist, since earlier textAlign or canAdd
        // changes had no views to act on.
        relayout()
        return view
    }

    /**
     * While focused, the raw value is shown with the cursor at its end so typing is not disturbed.
     * Otherwise, with separators on and 2 digits, "1234.500" is cleaned to "1234.5" and formatted
     * to "1,234.5".
     */
    override fun refresh(data: FormViewData<String>?) {
        if (contentTextView?.isFocused == true) {
            setTextWithoutResponse(data?.value)
            contentTextView?.setSelection(data?.value?.length ?: 0)
        } else {
            setTextWithoutResponse(formatText(cleanData(data?.value)))
        }
    }

    override fun getView(): View = this

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        getErrorTextView().visibility = if (isLegal) View.GONE else View.VISIBLE
        val tempMsg = msg ?: ""
        // In basic and grid modes any message containing the required marker is shortened to the
        // short required label before translation.
        when (mode) {
            "basic", "grid" -> getErrorTextView().text =
                when {
                    tempMsg.contains("是必填项") -> "必填项"
                    else -> tempMsg
                }.translate()
            else -> getErrorTextView().text = tempMsg.translate()
        }
        getErrorLineView().visibility = if (isLegal) View.GONE else View.VISIBLE
        // The error text and error line change visibility, so the observer is told the height may
        // differ.
        viewObservable?.onViewHeightChange()
    }

    override fun setRequired(isRequired: Boolean) = setRequiredCtrl(isRequired)

    /**
     * The hint is replaced only when the field is empty: it is blank when read-only, else the
     * placeholder or the default prompt, translated. Button visibility is recomputed from canAdd
     * here too.
     */
    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        if (contentTextView?.text.isNullOrBlank()) {
            val hint = if (isReadOnly) {
                ""
            } else {
                (if (placeholder.isNullOrBlank()) "请输入" else placeholder!!).translate()
            }
            contentTextView?.hint = hint
        }
        val textColor = if (readonly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack()
        contentTextView?.setTextColor(textColor)
        contentTextView?.isEnabled = !readonly
        val buttonVisibility = if (readonly) View.GONE else if (canAdd) View.VISIBLE else View.GONE
        addButton?.visibility = buttonVisibility
        deleteButton?.visibility = buttonVisibility
    }

    /** 设置标题 */
    fun setTitle(title: String) {
        getTitleView().setTitle(title)
    }

    /** 设置占位提示 */
    fun setPlaceholder(placeholder: String?) {
        this.placeholder = placeholder
        // Sets the hint directly, even if the view is read-only.
        contentTextView?.hint = if (TextUtils.isEmpty(placeholder)) "" else placeholder
    }

    fun setFilters(filters: Array<InputFilter>) {
        // Replaces every input filter on the field.
        contentTextView?.filters = filters
    }

    /** 设置单位 */
    fun setUnit(unit: String?) {
        unitTextView?.text = unit
        unitTextView?.visibility = if (TextUtils.isEmpty(unit)) View.GONE else View.VISIBLE
    }

    private fun relayout() {
        // Picks alignment per mode, with textAlign overriding the mode default; free, basic and
        // grid also clear the button backgrounds, and unknown modes change nothing.
        @Suppress("NON_EXHAUSTIVE_WHEN") when (mode) {
            "card" -> {
                contentTextView?.textAlignment = convertToTextAlign(textAlign, View.TEXT_ALIGNMENT_VIEW_END)
            }
            "free" -> {
                addButton?.background = null
                deleteButton?.background = null
                contentTextView?.textAlignment = convertToTextAlign(textAlign, View.TEXT_ALIGNMENT_VIEW_START)
            }
            "basic", "grid" -> {
                addButton?.background = null
                deleteButton?.background = null
                contentTextView?.textAlignment = convertToTextAlign(textAlign, View.TEXT_ALIGNMENT_VIEW_START)
            }
            "plain" -> {
                contentTextView?.textAlignment = convertToTextAlign(textAlign, View.TEXT_ALIGNMENT_VIEW_END)
            }
            "compact" -> {
                contentTextView?.textAlignment = convertToTextAlign(textAlign, View.TEXT_ALIGNMENT_VIEW_START)
            }
            else -> {
            }
        }
    }

    /**
     * ; transform textAlign(String) into View.TEXT_ALIGNMENT_(Int)
     * left 5; center 4; right 6;
     **/
    private fun convertToTextAlign(textAlign: String?, align: Int): Int {
        val original = textAlign ?: ""
        // Null or unknown values fall back to the caller's default alignment.
        return when (original) {
            "left" -> View.TEXT_ALIGNMENT_VIEW_START
            "center" -> View.TEXT_ALIGNMENT_CENTER
            "right" -> View.TEXT_ALIGNMENT_VIEW_END
            else -> align
        }
    }

    private fun clickAddButton() {
        // Reads the current text without commas; the upper bound is checked in double arithmetic
        // before the exact BigDecimal sum is taken. Example: "1.5" with step 1 and 2 digits gives
        // "2.50", which displays as "2.5", while the callback gets "2.50".
        val valueStr = SafeParser.safeToDouble(cleanData(contentTextView?.text?.toString()))
        if (valueStr + addCount <= upperLimit) {
            val value = BigDecimal(valueStr).add(BigDecimal(addCount))
            // Written with the internal callback attached, unlike setTextWithoutResponse.
            contentTextView?.setText(formatText(cleanData(numberFormat.format(value))))
            hideInputMethod()
            callback?.textDidChange(numberFormat.format(value))
        }
    }   // ; 点击 + 按钮

    private fun clickDeleteButton() {
        val valueStr = SafeParser.safeToDouble(cleanData(contentTextView?.text?.toString()))
        if (valueStr - addCount >= lowerLimit) {
            // Even if lowerLimit allows it, a negative result is refused when negatives are off,
            // so 0.5 minus 1 does nothing.
            if (!canInputMinus && valueStr - addCount < 0.0) {
                return
            }
            val value = BigDecimal(valueStr).subtract(BigDecimal(addCount))
            contentTextView?.setText(formatText(cleanData(numberFormat.format(value))))
            hideInputMethod()
            callback?.textDidChange(numberFormat.format(value))
        }
    }   // ; 点击 - 按钮

    private fun hideInputMethod() {
        // Focus is cleared first so the keyboard's target field is no longer active when it is
        // hidden.
        contentTextView?.clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(contentTextView?.windowToken, 0)
    }

    /** 设置文本内容(避免回调) */
    private fun setTextWithoutResponse(result: String?) {
        // The callback must be reattached only after setText, or the write would be reported as
        // user input.
        contentTextView?.setCallback(null)
        contentTextView?.setText(result)
        if (contentTextView?.isFocused == true) {
            contentTextView?.setSelection(result?.length ?: 0)
        }
        contentTextView?.setCallback(textCallback)
    }

    private fun formatText(text: String?): String {          // ; 格式化文本
        // Returns "" for null or empty text and "NAN" for text that Double parsing rejects once
        // commas are removed.
        if (text.isNullOrEmpty() || text == null) {
            return ""
        }

        val realNumber = text.replace(",", "")
        if (!realNumber.isSafeText()) {
            return "NAN"
        }

        var result: String?
        var decimal: String? = null
        // The sign is split off so grouping and zero handling see digits only, and it is re-added
        // before the fraction.
        val isNegative = realNumber.startsWith("-")

        result = if (isNegative) {
            realNumber.substring(1)
        } else {
            realNumber
        }

        val decimalIndex = result.indexOf('.')
        if (decimalIndex != -1) {
            decimal = result.substring(decimalIndex).replace(".", "")
            // Truncates rather than rounds: "3.14159" with 2 digits gives "3.14", and with 0
            // digits gives "3". Shorter fractions are kept whole, and "5." comes back as "5.".
            if (decimalDigits in 1..decimal.length) {
                decimal = decimal.substring(0, decimalDigits)
                decimal = ".$decimal"
            } else if (decimalDigits == 0) {
                decimal = null
            }
            result = result.substring(0, result.indexOf('.'))
        }

        val stringBuilder = StringBuilder(result)
        val interval = 3
        if (isThousandSeparators) {
            // Reversing lets commas go after every third digit from the right: "7654321" becomes
            // "765,432,1", which reverses to "1,234,567".
            stringBuilder.reverse()
            var index = interval
            while (index < stringBuilder.length) {
                stringBuilder.insert(index, ',')
                index += interval + 1
            }
            stringBuilder.reverse()
        }

        if (isNegative) {
            stringBuilder.insert(0, '-')
        }

        decimal?.let {
            // A fraction kept untruncated still lacks its point, so it is prefixed here.
            decimal = if (decimal?.indexOf('.') == -1) {
                ".$decimal"
            } else {
                decimal
            }
            stringBuilder.append(decimal)
        }

        return stringBuilder.toString()
    }

    // check whether the number ends with a bare decimal point
    private fun isExceptionalCase(number: String): Boolean {
        // True only when the first '.' is the last char: "12." is true, "1.2." is false.
        return if (number.isBlank()) {
            false
        } else {
            if (number.contains(".")) {
                val str = number.substring(number.indexOf("."))
                str == "."
            } else {
                false
            }
        }
    }

    // check whether leading zeros may need to be removed
    private fun isIllegal(number: String): Boolean {
        // True for strings without a point that start with '0' (including "0"), or when the part
        // before the first '.' has two or more chars. For "12.5" that is true, but getLenStr then
        // strips nothing.
        return if (number.isBlank()) {
            false
        } else if (number.contains(".") || !number.startsWith("0")) {
            if (number.contains(".")) {
                val str = number.substring(0, number.indexOf(".", ignoreCase = true))
                str.length >= 2
            } else {
                false
            }
        } else {
            true
        }
    }

    //check and remove
    private fun getLenStr(string: String): String {
        // Drops leading zeros, so "00.5" becomes ".5" and then "0.5". If no non-zero char is
        // found, i stays 0 and the string, such as "000", is returned unchanged.
        if (string.isBlank()) {
            return ""
        }

        var i = 0
        var trimmed: String
        val len: Int = string.length
        val cs = string.toCharArray()
        for (index in 0 until len) {
            if ('0' != cs[index]) {
                i = index
                break
            }
        }
        trimmed = string.substring(i, len)

        if (trimmed.first() == '.') {
            trimmed = "0$trimmed"
        }

        return trimmed

    }

    private fun String.isSafeText(): Boolean {
        // Any parse exception counts as non-numeric.
        return try {
            toDouble()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Removes commas and, when there is exactly one '.', the trailing fraction zeros and a
     * then-empty point. "1,200.500" becomes "1200.5" and "3.000" becomes "3". "3." and strings
     * with several points keep their points, and null gives "".
     */
    private fun cleanData(text: String?): String {
        if (text == null) {
            return ""
        }
        var result = text.replace(",", "")
        val splitList = result.split(".")
        var lastNumberStr = splitList.last()
        if (splitList.size == 2) {
            val lastNumberCount = lastNumberStr.count()
            if (lastNumberCount > 0) {
                while (lastNumberStr.isNotEmpty() && lastNumberStr[lastNumberStr.count() - 1] == '0') {
                    lastNumberStr = lastNumberStr.substring(0, lastNumberStr.count() - 1)
                }
                lastNumberStr = if (lastNumberStr == "0") {
                    ""
                } else {
                    lastNumberStr
                }
                lastNumberStr = if (lastNumberStr.isNotEmpty()) ".$lastNumberStr" else lastNumberStr
                result = splitList.first() + lastNumberStr
            }
        }
        return result
    }

}
