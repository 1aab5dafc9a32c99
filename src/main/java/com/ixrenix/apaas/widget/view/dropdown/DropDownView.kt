/*
 * A form field that shows the text of the selected option and, when tapped, opens a
 * DropDownListDialog listing the options. setOptions fills the option list. refresh displays a
 * value and, when that value's key matches an option, swaps in that option object. showMenu passes
 * the option texts and the current index to the dialog, and its delegate turns confirm and delete
 * into a refresh plus an onOptionSelectListener callback. emptyValue stands for "nothing
 * selected": refresh treats it like null, and delete selects it. relayout sets alignment, padding
 * and, in grid/basic modes, a rounded bordered background; it runs after inflation and after every
 * layout pass.
 */
package com.ixrenix.apaas.widget.view.dropdown

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseViewGroup

class DropDownView(context: Context, mode: String?, orientation: Int?) :
    FormBaseViewGroup(context, mode, orientation), FormViewBehavior<DropdownOptionValue>, FormDropdownInterface {

    var contentTextView: TextView? = null
    var arrowView: ImageView? = null

    /**
     * setOptions copies the caller's list into this one, so later changes to the caller's list do
     * not reach the view.
     */
    private val optionValues = mutableListOf<DropdownOptionValue>()
    private var hint: String? = null
    /**
     * After refresh this is, where possible, the matching element of optionValues, which lets
     * showMenu find it with indexOf.
     */
    private var value: DropdownOptionValue? = null
    var viewObservable: ViewObservable? = null
    var hiddenClearButton: Boolean = false
    /**
     * Has an empty key and the translated placeholder text. refresh compares incoming values to it
     * with equals and shows nothing for a match.
     */
    private var emptyValue = DropdownOptionValue(translate("请选择"), "");

    var onOptionSelectListener: OnOptionSelectListener? = null

    protected override fun initContentView(context: Context?): View {

        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_dropdownlist_view,
            this,
            false
        )
        contentTextView = view.findViewById(R.id.dropdown_content_text)
        arrowView = view.findViewById(R.id.dropdown_content_arrow)

        // With a null context, the arrow keeps whatever image the layout gives it.
        if (context != null) {
            val icon = IconDataManager.getIcon(context, "chevron-down", ThemeColor.flatLightBlack(), 20)
            icon?.let { arrowView?.setImageBitmap(icon) }
        }

        view.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                if (isReadOnly) {
                    return
                }
                showMenu()
            }
        })
        // At this point the view has no height, so the grid/basic background gets a zero corner
        // radius; onLayout runs relayout again once the real size is known.
        relayout()
        return view
    }

    override fun refresh(data: FormViewData<DropdownOptionValue>?) {
        // Clearing first means null data, or data equal to emptyValue, leaves the field blank so
        // the hint shows.
        value = null
        contentTextView?.setText("")
        if (data != null && data.value != null && data.value != emptyValue) {
            this.value = data.value
            contentTextView?.text = value?.text
            // When the incoming value is empty, the option lookup is skipped.
            if (TextUtils.isEmpty(value?.value)) return

            // There is no break, so if several options share the key, the last one wins and its
            // text replaces the incoming text.
            optionValues.forEach {
                if (it.value == value?.value) {
                    value = it
                    contentTextView?.text = value?.text
                }
            }
        }
        // This triggers onLayout, which runs relayout again.
        requestLayout()
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        errorTextView.visibility = if (isLegal) GONE else VISIBLE
        errorTextView.text = msg
        errorLineView.visibility = if (isLegal) GONE else VISIBLE
    }

    override fun setReadonly(readonly: Boolean) {
        // The grid/basic background colour depends on this flag, but it is only repainted when
        // relayout runs on the next layout pass.
        isReadOnly = readonly

        arrowView?.let { it.visibility = if (readonly) GONE else VISIBLE }

        contentTextView?.setTextColor(
            if (readonly)
                ThemeColor.xpePlaceholderTextColor()
            else
                ThemeColor.flatLightBlack()
        )
        // Re-applying the stored hint clears it in read-only mode and restores it otherwise.
        setHint(hint ?: "")
    }

    override fun setRequired(isRequired: Boolean) {
        titleView.require = isRequired
    }

    override fun setColor(color: Int) {
        contentTextView?.setTextColor(color)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        relayout()
    }

    fun setTitle(title: String) {
        titleView.title = title
    }

    override fun setOptions(optionValues: List<DropdownOptionValue>?) {
        this.optionValues.clear()
        // Passing null leaves the option list empty.
        optionValues?.let { this.optionValues.addAll(it) }
    }

    fun setHint(hint: String) {
        this.hint = hint
        if (isReadOnly) {
            contentTextView?.setHint("")
            return
        }
        // An empty hint falls back to the translated placeholder.
        val hintText = if (TextUtils.isEmpty(hint)) {
            translate("请选择")
        } else {
            hint
        }
        contentTextView?.setHint(hintText)
        contentTextView?.setHintTextColor(ThemeColor.xpePlaceholderTextColor())
    }

    fun setRequire(require: Boolean) {
        titleView.require = require
        viewObservable?.onViewHeightChange()
    }

    private fun showMenu() {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The soft keyboard is hidden before the sheet opens so it does not cover the sheet.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        // With no selection the wheel starts at the first row; otherwise the index is looked up by
        // equality in optionValues.
        val index = value?.let { optionValues.indexOf(it) } ?: 0

        val dialog = DropDownListDialog(context)
        // Only the texts are passed, so the index the dialog reports maps back to optionValues by
        // position; the order of the two lists must match.
        val dataSource = optionValues.map { it.text }
        dialog.dataSource = dataSource
        dialog.canCleanable = !hiddenClearButton
        dialog.setDefaultSelected(index)
        dialog.delegate = object : DropDownListDialogDelegate {
            override fun onConfirm(index: Int) {
                // When safeGet yields null, emptyValue is used, which clears the field.
                val option = optionValues.safeGet(index) ?: emptyValue
                refresh(FormViewData(option))
                onOptionSelectListener?.onSelected(option)
            }
            override fun onDelete() {
                refresh(FormViewData(emptyValue))
                onOptionSelectListener?.onSelected(emptyValue)
            }
            // Dismissal needs no action, since confirm and delete already handle their results.
            override fun onDismiss(fromUser: Boolean) {
            }
        }
        dialog.show()
    }

    private fun relayout() {
        val padding = DisplayUtil.dp2px(10f)
        // Modes not listed here leave alignment and padding as they are.
        when (mode) {
            "free" -> {
                contentTextView?.textAlignment = TEXT_ALIGNMENT_VIEW_START
                contentTextView?.setPadding(0, 0, padding, 0)
            }
            "plain" -> {
                contentTextView?.textAlignment = TEXT_ALIGNMENT_VIEW_END
                contentTextView?.setPadding(padding, 0, padding, 0)
            }
            "card" -> {
                contentTextView?.textAlignment = TEXT_ALIGNMENT_VIEW_END
                contentTextView?.setPadding(padding, 0, padding, 0)
            }
            "compact" -> {
                contentTextView?.textAlignment = TEXT_ALIGNMENT_VIEW_START
                contentTextView?.setPadding(0, 0, 0, 0)
            }
            "grid", "basic" -> {
                contentTextView?.textAlignment = TEXT_ALIGNMENT_CENTER
                contentTextView?.gravity = Gravity.CENTER
                contentTextView?.setPadding(0, 0, 0, 0)

                val lp = arrowView?.layoutParams
                if (lp is ConstraintLayout.LayoutParams) {
                    lp.rightMargin = DisplayUtil.dp2px(8f)
                }

                // Rounded, bordered background for grid/basic modes
                val margin = DisplayUtil.dp2px(5f)
                setContentViewMargin(Rect(margin, margin, margin, margin))
                val drawable = GradientDrawable()
                drawable.setStroke(DisplayUtil.dp2px(0.5f), ColorUtil.parseColor("#D4D4D4"))
                drawable.setColor(if (isReadOnly) ThemeColor.xpeReadonlyBackgroundColor() else Color.WHITE)
                // Half the height gives pill-shaped ends; for example, a height of 88 px gives a
                // radius of 44 px.
                drawable.cornerRadius = height * 0.5.toFloat()
                contentView?.background = drawable
            }
        }

    }
}
