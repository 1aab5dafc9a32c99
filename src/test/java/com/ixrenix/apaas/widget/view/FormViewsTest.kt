/*
 * Builds single form widgets directly and checks what they show and report. The cases are text
 * input values, titles, typing callbacks, read-only and error states; a phone field reused by a
 * second builder; a restyled select item; a switch that reports only taps; a date range with an
 * open end; and a date picker made from an empty attribute set.
 */
package com.ixrenix.apaas.widget.view

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.date.FormDatePickerView
import com.ixrenix.apaas.widget.view.input.FormPhoneNumberInputView
import com.ixrenix.apaas.widget.view.input.FormTextInput
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import com.ixrenix.apaas.widget.view.selectbox.SelectItemValue
import com.ixrenix.apaas.widget.view.selectbox.SelectItemView
import com.ixrenix.apaas.widget.view.selectbox.SelectStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormViewsTest {
    /**
     * Built when the test instance is created, and JUnit makes a fresh instance per test, so each
     * test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun textInputShowsItsValueAndReportsOnlyTyping() {
        val input = FormTextInput(activity, "plain", 0)
        input.setTitle("客户名称")
        input.setRequired(true)
        val typed = mutableListOf<String>()
        input.callback = object : TextInputCallback {
            override fun textDidChange(text: String?) { typed += text ?: "" }
        }
        // Setting a value through refresh must not count as typing, so the callback stays silent.
        input.refresh(FormViewData("张三"))
        val edit = input.findViewById<EditText>(R.id.form_text_input_view)
        assertEquals("张三", edit.text.toString())
        assertEquals("客户名称", input.titleView.title)
        assertTrue(input.titleView.require)
        assertTrue(typed.isEmpty())
        // Typing appends to the shown text, and the callback receives the whole new text.
        edit.text.append("丰")
        assertEquals(listOf("张三丰"), typed)
        input.setReadonly(true)
        assertFalse(edit.isEnabled)
        // A failed validation shows its message in the error line.
        input.refreshViewAfterValidate(false, "必填")
        assertEquals("必填", input.errorTextView.text.toString())
    }

    @Test
    fun reusedPhoneFieldShowsTheNewTitleAndHint() {
        val phone = FormPhoneNumberInputView.Builder().setContext(activity).setViewStyle(ViewStyle.Normal)
            .setTitle("手机").setHint("请输入手机").setLegalType("mobile").create()
        // The second builder has no context; viewReuse applies its title, hint and legal type to
        // the existing view instead of creating a new one.
        FormPhoneNumberInputView.Builder().setViewStyle(ViewStyle.Normal)
            .setTitle("座机").setHint("请输入座机").setLegalType("landline").viewReuse(phone)
        assertEquals("座机", phone.titleView.title)
        assertEquals("请输入座机", phone.findViewById<EditText>(R.id.formview_phonenumber_content).hint.toString())
    }

    @Test
    fun selectItemShowsOnlyTheLayoutOfItsNewStyle() {
        val item = SelectItemView(activity, SelectItemValue("苹果", "a"), SelectStyle.Normal)
        // Restyling from Normal to Box must leave one child, the new style's layout, still showing
        // the same text.
        item.setStyle(SelectStyle.Box)
        assertEquals(1, item.childCount)
        assertEquals("苹果", item.findViewById<TextView>(R.id.item_selectitem_text).text.toString())
    }

    @Test
    fun switchHandsOneOrZeroAndOnlyUserTaps() {
        val switch = FormSwitchView(activity, ViewStyle.Normal)
        // The switch is shown as a checkbox, so the test can find the box by id.
        switch.setDisplayStyle("checkbox")
        var checked: Boolean? = null
        switch.setOnCheckChangeListener { checked = it }
        // A value from refresh sets the switch to 1 without calling the listener.
        switch.refresh(FormViewData("1"))
        assertEquals("1", switch.data.value)
        assertEquals(null, checked)
        val box = switch.findViewById<CheckBox>(R.id.formview_textinput_checkbox)
        // The box is marked pressed so the click counts as a user tap; the listener then gets
        // false and the value becomes 0.
        box.isPressed = true
        box.performClick()
        assertEquals(false, checked)
        assertEquals("0", switch.data.value)
    }

    @Test
    fun dateRangeWithOnlyABeginShowsItAndLeavesTheEndEmpty() {
        val range = NewDateRangeView(activity)
        // With no end date, the end field shows an empty string.
        range.setData(DateValue("2024-05-01"), null)
        assertEquals("2024-05-01", range.findViewById<TextView>(R.id.new_daterange_begin).text.toString())
        assertEquals("", range.findViewById<TextView>(R.id.new_daterange_end).text.toString())
    }

    @Test
    fun datePickerFromALayoutWithoutAUnitShowsADay() {
        // An attribute set with no attributes gives no date unit, and the picker still shows a
        // plain day.
        val date = FormDatePickerView(activity, Robolectric.buildAttributeSet().build())
        date.refresh(FormViewData(DateValue("2024-05-01")))
        assertEquals("2024-05-01", date.findViewById<TextView>(R.id.formview_datepicker_content).text.toString())
    }
}
