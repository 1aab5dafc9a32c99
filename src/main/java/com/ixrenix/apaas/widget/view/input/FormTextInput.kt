/*
 * Builds a form text field: a titled FormBaseViewGroup whose content is an inflated
 * FormBaseEditText. Text and focus changes from the edit text are forwarded to the group's
 * callback, data arrives through refresh, and validation results toggle the error text and line.
 * The setters style the inner edit text, and read-only mode restyles it and blocks touches at the
 * group level. Changes that can alter height are reported to viewObservable.
 */
package com.ixrenix.apaas.widget.view.input

import android.content.Context
import android.text.InputFilter
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormBaseEditText
import com.ixrenix.apaas.widget.view.FormBaseViewGroup

class FormTextInput(
    context: Context,
    mode: String?,
    orientation: Int?
) : FormBaseViewGroup(context, mode, orientation), FormViewBehavior<String> {

    private var contentTextView: FormBaseEditText? = null
    private var placeholder: String? = null
    var viewObservable: ViewObservable? = null

    override fun getView(): View = this

    override fun initContentView(context: Context): View {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_text_input_view, this, false)
        contentTextView = contentView.findViewById(R.id.form_text_input_view)
        // The callback field is read when each event fires, so it may be assigned after inflation;
        // with no callback the change is dropped, and a null text becomes "".
        contentTextView?.setCallback(object : TextInputCallback {
            override fun textDidChange(text: String?) {
                if (this@FormTextInput.callback == null) return
                this@FormTextInput.callback?.textDidChange(text ?: "")
            }
        })
        contentTextView?.let {
            // Fires on both gaining and losing focus: it moves the cursor to the end and passes
            // the current text with hasFocus, and does nothing while no callback is set.
            it.setOnFocusChangeListener { _, hasFocus ->
                if (callback == null) {
                    return@setOnFocusChangeListener
                }
                val text: String = contentTextView?.text?.toString() ?: ""
                contentTextView?.setSelection(text.length)
                callback?.textInputDidEndEdit(text, hasFocus)
            }
        }
        TextInputMode.change(TextInputMode.String, contentTextView)
        relayout()
        return contentView
    }

    override fun refresh(data: FormViewData<String>) {
        contentTextView?.refresh(data)
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // Error text and line show only for an illegal result; the height notice follows because
        // their visibility changes the field's height.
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
        super.setReadOnly(readonly)
        // Overwrites any colour from setContentColor; placeholder is kept apart so the hint comes
        // back when read-only is switched off.
        contentTextView?.setTextColor(
            if (readonly) ThemeColor.flatDarkGray()
            else ThemeColor.flatLightBlack()
        )
        contentTextView?.isEnabled = !readonly
        contentTextView?.hint = if (readonly) "" else placeholder
    }

    var callback: TextInputCallback? = null

    fun setTitle(title: String) {
        titleView.title = title
    }

    fun setFilters(filters: Array<InputFilter>) {
        contentTextView?.filters = filters
    }

    fun setPlaceholder(placeholder: String?) {
        this.placeholder = placeholder
        // The placeholder is stored even while read-only, so a later setReadonly(false) shows it.
        contentTextView?.hint = if (isReadOnly) "" else placeholder
    }

    fun setContentColor(color: String?) {
        // The fallback colour follows the read-only state at call time, and a later setReadonly
        // replaces the result.
        val defaultColor =
            if (isReadOnly) ThemeColor.flatDarkGray()
            else ThemeColor.flatLightBlack()
        contentTextView?.setTextColor(ColorUtil.parseColor(color, defaultColor))
    }

    fun setBackgroundColor(color: String?) {
        setBackgroundColor(ColorUtil.parseColor(color))
    }

    fun setFontSize(fontSize: String?) {
        // TextView.setTextSize(float) treats the value as scaled pixels; 14f is the fallback
        // handed to the parser.
        contentTextView?.setTextSize(SafeParser.safeToFloat(fontSize, 14f))
    }

    fun setFontWeight(fontWeight: Boolean) {
        contentTextView?.paint?.isFakeBoldText = fontWeight
    }

    fun setMaxLength(maxLength: Int) {
        // A limit requested while read-only is dropped, not deferred, so it must be set before
        // read-only is turned on to apply.
        if (isReadOnly) {
            return
        }
        contentTextView?.setMaxLength(maxLength)
    }

    fun setSecureTextEntry(isSecure: Boolean) {
        if (isSecure) {
            contentTextView?.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            contentTextView?.transformationMethod = null
        }
    }

    private fun relayout() {
        // Aligns text by mode: plain and card to the view end, compact, basic, grid and free to
        // the start; other modes keep the layout's alignment.
        when (mode) {
            "plain" -> contentTextView?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            "compact", "basic", "grid" -> contentTextView?.textAlignment =
                View.TEXT_ALIGNMENT_VIEW_START
            "card" -> contentTextView?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            "free" -> contentTextView?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            else -> {
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While read-only the group takes every touch from the edit text, and onTouchEvent then
        // declines it so it passes back up to ancestors.
        if (isReadOnly) return true
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isReadOnly) return false
        return super.onTouchEvent(event)
    }

}
