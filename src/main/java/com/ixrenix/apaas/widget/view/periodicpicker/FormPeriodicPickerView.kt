/*
 * Shows a periodic value (a month, day or hour, or one of these combined with a time of day) as a
 * form field. Tapping the text opens PeriodicPickerDialog, and tapping the trailing icon clears
 * the value. The raw string is kept in value: both refresh and the dialog result store it and pass
 * it to updateView. updateView formats it through PeriodicPickerFormatValueUtil and shows a
 * placeholder when the value is empty or cannot be formatted. For units that carry a day, it also
 * shows a tip when the day is above 28. setCombinedUnit and setFormat only store settings, so call
 * them before refresh; changes reach the form through CallBack.
 */
package com.ixrenix.apaas.widget.view.periodicpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.numberMLText
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseViewGroup

class FormPeriodicPickerView : FormBaseViewGroup, FormViewBehavior<String> {

    /**
     * Shown below the field only when the picked day is above 28; updateView hides it in every
     * other case.
     */
    private var tipText: TextView? = null

    /**
     * Receives each change the user makes: the string confirmed in the dialog, or "" after
     * clearing.
     */
    interface CallBack {
        fun onCallBack(text: String)
    }

    private var callBack: CallBack? = null
    private var viewObservable: ViewObservable? = null
    private var contentTextView: TextView? = null
    private var arrowView: ImageView? = null

    /**
     * Raw value in the layout of combinedUnit, e.g. "3" for day or "2-15 8:30" for month-minute;
     * an empty string means nothing is chosen.
     */
    private var value: String = ""
    /**
     * Unit key compared with PeriodicPickerCombinedUnit values in updateView and passed as a
     * string to the dialog, which falls back to DAY for keys it does not know.
     */
    private var combinedUnit = PeriodicPickerCombinedUnit.DAY.value
    /**
     * Format key handed to the formatter together with the unit.
     */
    private var format: String = PeriodicPickerFormat.AUTO.value
    /**
     * Custom prompt; when it is blank, updateView uses a built-in default prompt instead.
     */
    private var placeHolder: String = ""

    constructor(context: Context, uiMode: String) : super(context, uiMode, 0)

    override fun initContentView(context: Context): View {
        // Inflated with attachToRoot false and returned to the caller rather than added here.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_preiodic_picker_view, this, false)

        contentTextView = view.findViewById(R.id.periodic_picker_content_text)
        arrowView = view.findViewById(R.id.periodic_picker__arrow)
        tipText = view.findViewById(R.id.periodic_picker_tip)

        contentTextView?.setOnClickListener(object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                // isReadOnly is checked at click time, so a later setReadonly call takes effect
                // without rebinding the listener.
                if (isReadOnly) return
                showDialog()
            }
        })

        // The trailing icon works as a clear button: refresh with a null value stores "" and
        // brings back the placeholder, and then the callback receives an empty string.
        arrowView?.setOnClickListener(object: OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                if (isReadOnly) return
                refresh(FormViewData(null))
                callBack?.onCallBack("")
            }
        })
        return view
    }

    /**
     * Opens a new dialog seeded with the current value and unit. The result is applied only when a
     * callback is set: the callback sees the new text first, and then value and the display are
     * updated.
     */
    private fun showDialog() {
        PeriodicPickerDialog(
            context,
            value,
            combinedUnit,
            object: PeriodicPickerDialog.ResultHandler {
                override fun handle(text: String) {
                    callBack?.let {
                        it.onCallBack(text)
                        value = text
                        updateView(text)
                    }
                }
            }).show()
    }

    /**
     * Null becomes "", so updateView shows the placeholder; unlike the clear icon, this path does
     * not fire the callback.
     */
    override fun refresh(data: FormViewData<String>) {
        value = if (data.value != null) {
            data.value!!
        } else ""
        updateView(value)
    }

    override fun getView(): View {
        return this
    }

    /**
     * The error text and its line are visible only when validation fails; the observer is notified
     * because toggling them changes the field's height.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        getErrorTextView().setVisibility(if(isLegal) View.GONE else View.VISIBLE)
        getErrorTextView().setText(msg)
        getErrorLineView().setVisibility(if(isLegal) View.GONE else View.VISIBLE)
        viewObservable?.onViewHeightChange()
    }

    /**
     * In read-only mode the group's click listener is removed and a touch listener that consumes
     * nothing is set; otherwise a click anywhere on the group opens the dialog.
     */
    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        contentTextView?.setTextColor(if (readonly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack())
        if (readonly) {
            setOnClickListener(null)
            setOnTouchListener { v, event ->
                false
            }
        } else {
            setOnClickListener(object: OnSafeClickListener() {
                override fun onSafeClick(v: View?) {
                    showDialog()
                }

            })
        }
        // Swaps the trailing icon and the clickability of the text and icon to match isReadOnly.
        updateViewStatus()
    }

    override fun setRequired(isRequired: Boolean) {
        getTitleView().setRequire(isRequired)
    }

    /**
     * Read-only fields get a calendar icon in the read-only tint, and editable fields get a delete
     * icon; both are requested from IconDataManager at size 30.
     */
    private fun updateViewStatus() {
        if(isReadOnly){
            arrowView?.setImageBitmap(IconDataManager.getIcon(context, "calendar", ThemeColor.xpeReadonlyIconColor(), 30))
            updateViewClickStatus(false)
        }else{
            arrowView?.setImageBitmap(IconDataManager.getIcon(context, "del", ThemeColor.xpeClickableIconColor(), 30))
            updateViewClickStatus(true)
        }
    }

    private fun updateViewClickStatus(isClickable: Boolean){
        contentTextView?.setClickable(isClickable)
        arrowView?.setClickable(isClickable)
    }

    /**
     * For example, month-minute input "2-30 10:00" that passes isSafeMMddHHmm gives month "2" and
     * day "30", so isLastDay returns true and the tip appears.
     */
    private fun updateView(inputValue: String) {
        val formattedValue = formatSelectedValue(inputValue)
        // A value the formatter cannot render (an empty result) is treated like no value;
        // read-only fields show blank text instead of a prompt.
        if (inputValue.isEmpty() || formattedValue.isEmpty()) {
            contentTextView?.text = if(isReadOnly) "" else placeHolder.ifBlank { "请选择" }.translate()
            contentTextView?.setTextColor(ThemeColor.xpePlaceholderTextColor())
            tipText?.visibility = View.GONE
        } else {
            contentTextView?.text = formattedValue.translate()
            contentTextView?.setTextColor(if(isReadOnly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack())

            var month = ""
            var day = ""
            // Only the units that hold a day fill day here; month, hour and hour-minute leave it
            // empty, so those units never show the tip.
            when(combinedUnit) {
                PeriodicPickerCombinedUnit.DAY.value -> {
                    // For example, DAY "31" leaves month "" and sets day "31", which shows the
                    // tip.
                    day = if (PeriodicPickerFormatValueUtil.isSafeInt(inputValue)) inputValue else ""
                }
                PeriodicPickerCombinedUnit.MONTH_MINUTE.value -> {
                    if (PeriodicPickerFormatValueUtil.isSafeMMddHHmm(inputValue)) {
                        // Month is the text before the first "-", and day is the text between that
                        // "-" and the first space.
                        month = inputValue.substring(0, inputValue.indexOf("-"))
                        day = inputValue.substring(inputValue.indexOf("-") + 1, inputValue.indexOf(" "))
                    }
                }
                PeriodicPickerCombinedUnit.DAY_MINUTE.value -> {
                    if (PeriodicPickerFormatValueUtil.isSafeDDhhMM(inputValue)) {
                        day = inputValue.substring(0, inputValue.indexOf(" "))
                    }
                }
                else -> {

                }
            }
            if (day.isNotEmpty() && isLastDay(month, day)) {
                tipText?.visibility = View.VISIBLE
                // The day is passed as the argument that translate puts into the message template.
                tipText?.text = "没有\\(var)号的月份，后台将自动处理为当月最后一天".translate(day.numberMLText())
            } else {
                tipText?.visibility = View.GONE
            }
        }
    }

    // A day after the 28th does not exist in every month (or in February when the month is given)
    private fun isLastDay(month: String, day: String): Boolean {
        // Returns true for month "2", or for no month, when the day is above 28, e.g. ("", "29");
        // a day that is not an integer falls into the catch and gives false.
        try {
            if (month == "2" && day.toInt() > 28) {
                return true
            } else if (month.isEmpty() && day.toInt() > 28) {
                return true
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false

    }

    fun setTitle(title: String) {
        // A blank title falls back to a built-in default; both paths go through translate.
        getTitleView().setTitle((title.ifBlank { "周期选择" }).translate())
    }

    fun setPlaceHolder(placeHolder: String) {
        // Stored for updateView, which uses it when the value is empty; the hint set here is empty
        // if the field is read-only at the time of the call.
        this.placeHolder = placeHolder
        contentTextView?.hint = if(isReadOnly) "" else placeHolder.translate()
    }

    fun setCombinedUnit(combinedUnit: String) {
        // Only stored; it takes effect on the next updateView or showDialog, so set it before
        // refresh.
        this.combinedUnit = combinedUnit
    }

    fun setFormat(format: String) {
        // Only stored; the formatter reads it on the next updateView.
        this.format = format
    }


    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    private fun formatSelectedValue(value: String): String {
        // updateView treats an empty result from the formatter as no value.
        return PeriodicPickerFormatValueUtil.formatDateValueToText(value, combinedUnit, format)
    }
}
