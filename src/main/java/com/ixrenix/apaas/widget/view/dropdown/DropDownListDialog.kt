/*
 * Shows a list of strings in a NumberPicker wheel inside a bottom sheet, with a confirm button and
 * an optional delete button, and reports the outcome through a delegate. Assigning dataSource
 * rebuilds the picker's range and labels and resets the selection to 0, so setDefaultSelected must
 * be called after it because it checks against the current list size. Both buttons flag the
 * dismissal as user-driven before dismissing. The overridden dismiss() passes that flag to the
 * delegate and then resets it, so a dismissal not started by a button reports false. Two
 * NumberPicker extensions set the divider colour and height by writing private fields through
 * reflection.
 */
package com.ixrenix.apaas.widget.view.dropdown

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

class DropDownListDialog @JvmOverloads constructor(
    context: Context
) : BottomSheetDialog(context) {
    private var picker: NumberPicker
    private var deleteButton: ImageView
    private var confirmButton: AppCompatTextView

    /**
     * Set only by the two button handlers just before they call dismiss(). dismiss() hands it to
     * onDismiss and clears it again.
     */
    private var dismissByUser = false

    var delegate: DropDownListDialogDelegate? = null

    /**
     * Every assignment, including null, runs dataDidChange, which discards any earlier selection.
     */
    var dataSource: List<String>? = null
        set(value) {
            field = value
            dataDidChange()
        }

    /**
     * The initializer does not run this setter, so the delete button keeps the visibility it has
     * in the layout until the property is assigned.
     */
    var canCleanable: Boolean = true
        set(value) {
            field = value
            deleteButton.visibility = if (field) View.VISIBLE else View.GONE
        }

    init {
        setContentView(R.layout.dialog_drop_down_list)

        // The !! assertions throw during construction if the layout lacks any of these ids.
        picker = findViewById<NumberPicker>(R.id.drop_down_list_dialog_picker)!!
        deleteButton = findViewById<ImageView>(R.id.drop_down_list_dialog_delete_button)!!
        confirmButton = findViewById<AppCompatTextView>(R.id.drop_down_list_dialog_confirm_button)!!

        deleteButton.setImageBitmap(
            IconDataManager.getIcon(
                context,
                "del",
                Color.parseColor("#417AE7"),
                28
            )
        )
        confirmButton.setTextColor(Color.parseColor("#417AE7"))
        confirmButton.text = translate("完成")
        picker.setDividerColor(Color.parseColor("#D3D3D3"))
        picker.setDividerHeight(DisplayUtil.dp2px(1f))

        confirmButton.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                dismissByUser = true
                // A null or empty source shows only a blank placeholder row, so confirming just
                // closes the sheet without calling onConfirm.
                if (!dataSource.isNullOrEmpty()) {
                    // Because minValue is 0, picker.value is directly the index into dataSource.
                    delegate?.onConfirm(picker.value)
                    dismiss()
                } else {
                    dismiss()
                }
            }
        })

        deleteButton.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                dismissByUser = true
                delegate?.onDelete()
                dismiss()
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
        // The delegate is told after the sheet is closed. The flag is then cleared so that the
        // next dismissal starts out as not user-driven.
        delegate?.onDismiss(dismissByUser)
        dismissByUser = false
    }

    fun setDefaultSelected(position: Int) {
        // Positions at or past the end are ignored; for example, with 3 items, position 3 returns
        // early and the current value stays.
        if ((dataSource?.size ?: 0) <= position) {
            return
        }
        picker.value = position
    }

    private fun dataDidChange() {
        val dataSource = dataSource ?: listOf()

        // An empty list still gets one " " label, so the wheel has a row to display.
        val values: Array<String> =
            if (dataSource.isNotEmpty()) dataSource.toTypedArray()
            else listOf(" ").toTypedArray()

        // The labels are cleared before the range changes, so the new range is never paired with
        // the old, possibly shorter, label array.
        picker.displayedValues = null
        picker.minValue = 0
        // For 4 items the range is 0..3; an empty list gives 0..0, which holds the blank
        // placeholder.
        picker.maxValue = if (dataSource.isNotEmpty()) dataSource.size - 1 else 0
        picker.displayedValues = values
        picker.value = 0
        picker.wrapSelectorWheel = false
        // Blocking descendant focus keeps the picker's inner text field from taking input, so the
        // value can only be changed by scrolling.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
    }
}

// NumberPicker has no public API for the divider, so its private field is set via reflection.
fun NumberPicker.setDividerColor(color: Int) {
    val pickerFields = NumberPicker::class.java.declaredFields
    // If no field matches the name, nothing is changed. An exception thrown by the assignment is
    // printed and swallowed.
    for (pf in pickerFields) {
        if (pf.name == "mSelectionDivider") {
            pf.isAccessible = true
            try {
                val colorDrawable = ColorDrawable(color)
                pf[this] = colorDrawable
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

// NumberPicker has no public API for the divider height, so its private field is set via reflection.
fun NumberPicker.setDividerHeight(height: Int) {
    val pickerFields = NumberPicker::class.java.declaredFields
    for (pf in pickerFields) {
        if (pf.name == "mSelectionDividerHeight") {
            pf.isAccessible = true
            try {
                // The value is written as raw pixels; the dialog passes a value already converted
                // from dp.
                pf[this] = height
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
