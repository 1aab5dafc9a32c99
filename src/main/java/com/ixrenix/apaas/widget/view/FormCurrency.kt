/*
 * A currency input field built on FormBaseViewGroup. initContentView inflates the layout, attaches
 * a TextInputCallback to the edit text and restricts input to signed decimals. While the field has
 * focus it shows the raw number from cleanData, and when focus leaves it shows formatText output
 * with the symbol, optional thousands commas and a fixed number of decimals. Every programmatic
 * text change goes through setTextWithoutResponse, which detaches the callback around setText so
 * that reformatting is not reported back as a user edit. isThousandSeparators, decimalDigits and
 * currencySymbol are read at format time, so they should be set before refresh.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.input.TextInputCallback

/**
 * 货币控件
 *
 * @param mode 布局模式
 * @param orientation 布局方向
 */
class FormCurrency(context: Context, mode: String?, orientation: Int?) :
    FormBaseViewGroup(context, mode, orientation), FormViewBehavior<String> {

    // 是否需要展示千分位, Default: false
    var isThousandSeparators = false

    // 小数点位数， Default: 2
    var decimalDigits = 2

    // 货币符号
    var currencySymbol: String? = null

    // 观察者模式回调
    var viewObservable: ViewObservable? = null

    /**
     * Created in initContentView and reattached by setTextWithoutResponse after each programmatic
     * update.
     */
    private lateinit var textCallback: TextInputCallback

    /**
     * Receives each reported edit with every occurrence of currencySymbol removed; thousands
     * commas are left in the text.
     */
    var callback: CurrencyCallback? = null

    // 单位显示文本
    private var unitTextView: TextView? = null

    // 数据展示输入框
    private var contentTextView: FormBaseEditText? = null

    override fun initContentView(context: Context): View {
        textCallback = object : TextInputCallback {
            override fun textDidChange(text: String?) {
                // 去除货币符号后回调文本变化
                callback?.onCurrencyChange(text?.replace(currencySymbol ?: "", "") ?: "")
            }

            override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
                if (isFocus) {
                    // 处于编辑状态, 显示原始数值
                    setTextWithoutResponse(cleanData(text))
                } else {
                    // 不处于编辑状态, 格式化文本
                    setTextWithoutResponse(formatText(text?.trim { it <= ' ' } ?: ""))
                }
            }
        }

        val view = LayoutInflater.from(context).inflate(R.layout.layout_currency_view, this, false)
        unitTextView = view.findViewById(R.id.currency_view_unit)
        // 设置 callback 回调
        contentTextView = view.findViewById(R.id.currency_view_content)
        contentTextView?.setCallback(textCallback)
        // Numeric keyboard that allows both a decimal point and a minus sign.
        contentTextView?.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        // On both focus gain and focus loss, a leading dot gets a zero prefix, e.g. ".5" becomes
        // "0.5".
        contentTextView?.onFocusChangeListener =
            View.OnFocusChangeListener { v: View, _: Boolean ->
                val editText = v as FormBaseEditText
                val text = editText.text
                if (text != null && text.startsWith(".")) {
                    editText.setText("0$text")
                }
            }
        // Must run after contentTextView is resolved, because relayout sets alignment on it.
        relayout()
        return view
    }

    override fun refresh(data: FormViewData<String>?) {
        // While editing, the value is shown unformatted with the cursor at its end; otherwise it
        // is formatted for display.
        if (contentTextView != null && contentTextView!!.isFocused) {
            // 编辑状态
            setTextWithoutResponse(data?.value)
            contentTextView!!.setSelection(data?.value?.length ?: 0)
        } else {
            // 非编辑状态
            setTextWithoutResponse(formatText(data?.value))
        }
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The error text and error line appear together on failure, and the observer is told
        // because the height changes.
        errorTextView.visibility = if (isLegal) View.GONE else View.VISIBLE
        errorTextView.text = msg
        errorLineView.visibility = if (isLegal) View.GONE else View.VISIBLE
        viewObservable?.onViewHeightChange()
    }

    override fun setRequired(isRequired: Boolean) {
        titleView.setRequire(isRequired)
        viewObservable?.onViewHeightChange()
    }

    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        contentTextView?.apply {
            // 设置字体颜色以及是否可点击
            setTextColor(if (readonly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack())
            isEnabled = !readonly
        }
    }

    /**
     * 设置展示文本
     **/
    fun setTitle(title: String) {
        titleView.setTitle(title)
    }

    /**
     * 设置单位
     **/
    fun setUnit(unit: String?) {
        unitTextView?.text = unit
    }

    /**
     * 设置过滤器输入内容
     **/
    fun setFilters(filters: Array<InputFilter>) {
        contentTextView?.filters = filters
    }

    /**
     * 设置占位文本
     **/
    fun setPlaceholder(placeholder: String?) {
        // A null or empty placeholder falls back to the hint "0.00".
        contentTextView?.hint = if (TextUtils.isEmpty(placeholder)) "0.00" else placeholder
    }

    /**
     * 根据布局模式设置文本对齐方式
     */
    private fun relayout() {
        // Modes that are not listed leave the alignment unchanged.
        when (getMode()) {
            "card" -> {
                contentTextView?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            }
            "grid", "basic" -> {
                contentTextView?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            }
            "plain" -> {
                contentTextView?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            }
            "compact", "free" -> {
                contentTextView?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            }
        }
    }


    /**
     * 千分位拼装机制
     *
     * 1. 存在小数点的情况下，截取小数点的位数
     * 2. 纯数字的情况下，千分位逗号分割
     *
     * @param currency 文本内容
     * @return 格式化内容
     */
    private fun formatText(currency: String?): String {
        // Example with decimalDigits 2, separators on and symbol "$": "-1234567.891" gives the
        // sign "-" and fraction ".89" (truncated, not rounded), the integer part becomes
        // "1,234,567", and the result is "$-1,234,567.89", with the symbol placed before the minus
        // sign.
        if (TextUtils.isEmpty(currency)) return ""

        // 移除多余的字符串
        var sourceString = currency?.replace(",", "") ?: return ""

        // 存在移除负号的场景
        var negativeNumber = false
        if (sourceString.startsWith("-")) {
            negativeNumber = true
            // 移除负号
            sourceString = sourceString.substring(1)
        }

        // Stays null only when there is no dot and decimalDigits is 0, in which case nothing is
        // appended.
        val decimalSeparators: String?

        if (sourceString.indexOf('.') != -1) {
            // 格式化小数点后的字符串内容
            // 例如 1234.56 -> .56
            val fractionNumber = sourceString.substring(sourceString.indexOf('.'))

            // 小数点后的内容长度
            // 例如 0.33 -> .33 -> length: 3
            val sourceLength = fractionNumber.length - 1

            // 如果字符串长度大于指定位数，则截取对应的位数
            // 如果字符串长度小于指定位数，则拼接 0
            val formatFractionNumber = if (sourceLength > decimalDigits) {
                // .1234 -> 2 -> .12
                if (decimalDigits > 0) fractionNumber.substring(0, decimalDigits + 1) else ""
            } else if (sourceLength < decimalDigits) {
                // .1 -> 2 -> .10
                fractionNumber + "0".repeat(decimalDigits - sourceLength)
            } else {
                fractionNumber
            }

            // 小数点后的字符串
            decimalSeparators = formatFractionNumber

            // 取小数点前的整数部分
            sourceString = sourceString.substring(0, sourceString.indexOf('.'))
        } else {
            // 需要拼接 0 补位
            decimalSeparators = if (decimalDigits > 0) {
                "." + "0".repeat(decimalDigits)
            } else {
                null
            }
        }

        val formatSourceString = StringBuilder(sourceString)

        if (this.isThousandSeparators) {
            // 反转整数部分， 从后三位开始分割
            formatSourceString.reverse()
            // Commas go at indexes 3, 7, 11 and so on of the reversed string, because each
            // inserted comma shifts the following digits by one.
            var demical = 3
            while (demical < formatSourceString.length) {
                formatSourceString.insert(demical, ',')
                demical += 4
            }
            // 恢复到原始的字符串
            formatSourceString.reverse()
        }

        // 将负数添加到字符串
        if (negativeNumber) {
            formatSourceString.insert(0, '-')
        }

        // 将货币添加
        if (!TextUtils.isEmpty(this.currencySymbol) && !sourceString.contains(this.currencySymbol!!)) {
            formatSourceString.insert(0, this.currencySymbol!!)
        }

        if (null != decimalSeparators) {
            formatSourceString.append(decimalSeparators)
        }

        return formatSourceString.toString()
    }

    /**
     * 将带有货币展示的文本转换为数字
     *
     * 需要注意的问题包括：
     * 1. 是否含有分割符号 ","
     * 2. 是否含有货币符号
     * 3. 如果是处于编辑状态，需要展示原数值, 例如 78.00 -> 78
     *
     * @param currency 文本内容
     * @return 转换后数值大小
     **/
    private fun cleanData(currency: String?): String {
        // Example: "$1,234.500" loses commas and symbol, then the trailing zeros of "500" are
        // trimmed, giving "1234.5"; "78.00" trims to an empty fraction and returns "78"; text with
        // no dot, several dots or an empty fraction is returned with only commas and symbol
        // removed.
        currency ?: return ""

        // 原始字符串
        var sourceString: String = currency

        // 移除多余的字符串
        sourceString = sourceString.replace(",", "")

        // 移除货币
        if (!TextUtils.isEmpty(this.currencySymbol)) {
            sourceString = sourceString.replace(currencySymbol!!, "")
        }

        // 将小数点部分提取到 decimalSeparators
        val sourceDecimalList = sourceString.split(".")
        val fractionNumber = sourceDecimalList.last()
        if (sourceDecimalList.size == 2 && fractionNumber.isNotEmpty()) {
            var endIndex = fractionNumber.length

            // 如果最后一位为 0, 则删除
            while (endIndex > 0 && fractionNumber[endIndex - 1] == '0') {
                endIndex -= 1
            }

            // 截取计算后的结果
            var decimalNumber: String? = fractionNumber.substring(0, endIndex)

            // 如果获得小数点结果位 0, 则将其清空
            if ("0" == decimalNumber) decimalNumber = ""

            if (decimalNumber?.isNotEmpty() == true) {
                // 添加小数点
                decimalNumber = ".$decimalNumber"
            }

            // 合并到字符串内
            sourceString = sourceDecimalList.first() + decimalNumber
        }

        return sourceString
    }

    /**
     * 在不响应事件的前提下更新文本
     * @param result 文本结果
     **/
    private fun setTextWithoutResponse(result: String?) {
        // 移除回调
        contentTextView?.setCallback(null)

        contentTextView?.setText(result)

        // 如果是编辑状态,则更改数值
        if (contentTextView?.isFocused == true) {
            // While focused, the cursor is moved to the end of the new text.
            contentTextView?.setSelection(result?.length ?: 0)
        }

        // 重新赋值回调
        contentTextView?.setCallback(textCallback)
    }
}
