/*
 * Builds a multi-line form field around an AreaEditText inside a FormBaseViewGroup. Text and focus
 * changes are forwarded to callback. The error row shows both validation errors and a grey or red
 * tip from refreshTip. Read-only mode removes focus and the key listener but keeps the view
 * enabled, which leaves touch handling of long text to AreaEditText. Compact mode forces
 * orientation 0 and pins the title to the top, free mode indents the content, and height-changing
 * updates notify viewObservable.
 */
package com.ixrenix.apaas.widget.view.input

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.text.InputFilter
import android.text.method.KeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.util.SolveTextViewScrollUtil
import com.ixrenix.apaas.widget.view.FormBaseViewGroup

class FormTextInputArea(context: Context, originMode: String?, originOrientation: Int?) :
    FormBaseViewGroup(
        context,
        originMode,
        if (originMode == "compact") 0 else originOrientation
    ),
    FormViewBehavior<String> {

    private var contentTextView: AreaEditText? = null
    private var placeholder: String? = null
    private var keyListener: KeyListener? = null
    var viewObservable: ViewObservable? = null

    override fun refresh(data: FormViewData<String>) {
        contentTextView?.refresh(data)
        if (contentTextView?.text?.isNotEmpty() == true) {
            // After new data arrives, the cursor is placed at the start; the height notice follows
            // because the line count may have changed.
            contentTextView?.setSelection(0)
        }
        viewObservable?.onViewHeightChange()
    }

    fun getAreaEditText(): AreaEditText? {
        return contentTextView
    }

    override fun getView(): View {
        return this
    }

    override fun initContentView(context: Context): View {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_text_input_area_view, this, false)
        contentTextView = contentView.findViewById(R.id.form_text_input_area_view)
        contentTextView?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        contentTextView?.setHorizontallyScrolling(false)
        // The original key listener is kept so setReadonly can restore editing after removing it.
        keyListener = contentTextView?.keyListener

        // 解决在ScrollView中的滚动冲突
        contentTextView?.let { it.setOnTouchListener(SolveTextViewScrollUtil(it)) }

        contentTextView?.setCallback(object : TextInputCallback {
            override fun textDidChange(text: String?) {
                if (this@FormTextInputArea.callback == null) return
                this@FormTextInputArea.callback?.textDidChange(text ?: "")
            }
        })

        // Runs on focus gain and loss alike: the cursor moves to the end and the text is reported
        // with hasFocus, unless no callback is set.
        contentTextView?.setOnFocusChangeListener { _, hasFocus ->
            if (callback == null) {
                return@setOnFocusChangeListener
            }
            val text: String = contentTextView?.text?.toString() ?: ""
            contentTextView?.setSelection(text.length)
            callback?.textInputDidEndEdit(text, hasFocus)
        }

        TextInputMode.change(TextInputMode.String, contentTextView)

        relayout()

        return contentView
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // Resets the colour to red because refreshTip may have left it grey.
        errorTextView.setTextColor(Color.RED)
        errorTextView.visibility = if (isLegal) View.GONE else View.VISIBLE
        errorTextView.text = msg
        errorLineView.visibility = if (isLegal) View.GONE else View.VISIBLE
        viewObservable?.onViewHeightChange()
    }

    fun refreshTip(hidden: Boolean, isOverFlow: Boolean = false, message: String? = "") {
        // Unlike validation, this touches neither the error line nor viewObservable; an overflow
        // shows the message in red, otherwise grey.
        errorTextView.visibility = if (hidden) View.GONE else View.VISIBLE
        errorTextView.setTextColor(
            if (isOverFlow) Color.RED else Color.GRAY
        )
        errorTextView.text = message
    }

    override fun setRequired(isRequired: Boolean) {
        setRequiredCtrl(isRequired)
        viewObservable?.onViewHeightChange()
    }

    override fun setReadonly(readonly: Boolean) {
        super.setReadOnly(readonly)
        contentTextView?.isReadOnly = readonly
        contentTextView?.setTextColor(
            if (readonly) ThemeColor.flatDarkGray()
            else ThemeColor.flatLightBlack()
        )
        // Editing is cut off through focus and the key listener while the view stays enabled, so
        // AreaEditText can still take touches when its text overflows; a null hint hides the
        // placeholder.
        contentTextView?.isFocusable = !readonly
        contentTextView?.isFocusableInTouchMode = !readonly
        contentTextView?.isEnabled = true
        contentTextView?.keyListener = if (readonly) null else keyListener
        contentTextView?.hint = if (!readonly) placeholder else null
    }

    var callback: TextInputCallback? = null

    fun setTitle(title: String) {
        titleView.title = title
        // Outside compact mode, an empty title is hidden unless the field is required; setRequired
        // does not recheck this, so call it before setTitle.
        if (mode != "compact") {
            titleView.visibility =
                if (title.isEmpty() && !isRequiredCtrl()) View.GONE else View.VISIBLE
        }
    }

    fun setFilters(filters: Array<InputFilter>) {
        contentTextView?.filters = filters
    }

    fun setPlaceholder(placeholder: String?) {
        this.placeholder = placeholder
        if (isReadOnly) {
            contentTextView?.hint = ""
        } else {
            // A null placeholder becomes an empty hint.
            contentTextView?.hint = placeholder ?: ""
        }
    }

    fun setContentColor(color: String?) {
        val defaultColor =
            if (isReadOnly) ThemeColor.flatDarkGray()
            else ThemeColor.flatLightBlack()
        contentTextView?.setTextColor(ColorUtil.parseColor(color, defaultColor))
    }

    fun setBackgroundColor(color: String?) {
        setBackgroundColor(ColorUtil.parseColor(color))
    }

    fun setFontSize(fontSize: String?) {
        contentTextView?.setTextSize(SafeParser.safeToFloat(fontSize, 14f))
    }

    fun setFontWeight(fontWeight: Boolean) {
        contentTextView?.paint?.isFakeBoldText = fontWeight
    }

    fun setMaxLength(maxLength: Int) {
        if (isReadOnly) {
            return
        }
        contentTextView?.setMaxLength(maxLength)
    }

    fun setLinesConstraint(minLines: Int, maxLines: Int) {
        // AreaEditText also uses maxLines to decide whether a read-only field still takes touches.
        contentTextView?.maxLines = maxLines
        contentTextView?.minLines = minLines
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // In compact mode the title is moved to the group's top after layout with its height kept:
        // if it was laid out at 40..90, it ends at 0..50. Each layout pass repeats this.
        if (mode == "compact") {
            val height: Int = titleView.bottom - titleView.top
            titleView.top = 0
            titleView.bottom = height
        }
    }

    private fun relayout() {
        when (mode) {
            "plain" -> {}
            "compact", "basic", "grid", "card" -> {}
            "free" -> {
                // Only free mode changes layout, indenting the content 12dp on the left; all other
                // modes leave it as is.
                val margin = DisplayUtil.dp2px(12f)
                val rect = Rect(margin, 0, 0, 0)
                setContentViewMargin(rect)
            }
            else -> {}
        }
    }

    override fun needHandleNestedScroll(): Boolean {
        return true
    }

    override fun handleNestedScroll() {
        // Below API 26 nothing happens; otherwise the editor is made focusable and focused, and
        // the soft keyboard is requested, which only works with an Activity context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        contentTextView?.let { edit ->
            edit.isFocusable = true
            edit.isFocusableInTouchMode = true
            edit.requestFocus()
            val inputManager = (context as? Activity)?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.showSoftInput(edit, 0)
        }
    }

}
