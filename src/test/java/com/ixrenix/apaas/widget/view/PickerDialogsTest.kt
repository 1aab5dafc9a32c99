/*
 * Drives the widget module's picker dialogs under Robolectric. A drop-down sheet and a periodic
 * picker are shown on a plain AppCompatActivity and their views are reached through resource ids.
 * The main looper is then idled so that callbacks posted from clicks run before results are
 * asserted. Two tests call PeriodicPickerFormatValueUtil.formatDateValueToText directly and check
 * that values it cannot read turn into an empty string rather than an exception. JUnit creates a
 * new instance for each test, so every test gets a fresh host activity.
 */
package com.ixrenix.apaas.widget.view

import android.os.Looper
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.dropdown.DropDownListDialog
import com.ixrenix.apaas.widget.view.dropdown.DropDownListDialogDelegate
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerDialog
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PickerDialogsTest {
    /**
     * setup() takes the activity through create, start and resume, so dialogs have a running host
     * to attach to.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun dropDownSheetHandsThePickedIndexAndTheClear() {
        // Callbacks are recorded in arrival order, so the test can check that confirm comes first
        // and that a user dismiss also happens.
        val events = mutableListOf<String>()
        val dialog = DropDownListDialog(activity)
        dialog.delegate = object : DropDownListDialogDelegate {
            override fun onConfirm(index: Int) { events += "confirm $index" }
            override fun onDelete() { events += "delete" }
            override fun onDismiss(fromUser: Boolean) { events += "dismiss $fromUser" }
        }
        dialog.dataSource = listOf("北京", "上海", "广州")
        dialog.show()
        // Selects the third entry directly on the NumberPicker; the expected "confirm 2" comes
        // straight from this value.
        dialog.findViewById<NumberPicker>(R.id.drop_down_list_dialog_picker)!!.value = 2
        dialog.findViewById<TextView>(R.id.drop_down_list_dialog_confirm_button)!!.performClick()
        // Advances the paused main looper by two seconds of fake time, so anything the click
        // posted runs before the events are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("confirm 2", events.first())
        // The check uses contains rather than a position, because only the confirm event's place
        // in the list is asserted.
        assertTrue(events.contains("dismiss true"))
    }

    @Test
    fun periodicPickerReturnsTheShownDayAndTime() {
        var result: String? = null
        // The value text and format code go in unchanged; confirming without moving any wheel must
        // hand back the same text, here "5 9:7" with an unpadded hour and minute.
        PeriodicPickerDialog(activity, "5 9:7", "day-minute", object : PeriodicPickerDialog.ResultHandler {
            override fun handle(text: String) { result = text }
        }).show()
        // show() returns nothing to hold on to, so the dialog is fetched from Robolectric's record
        // of the last dialog shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.periodic_ok_btn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("5 9:7", result)
    }

    @Test
    fun periodicValueWithTheHyphenInTheTimeShowsNoDate() {
        // A time part with a trailing hyphen yields empty display text for month-minute, and the
        // dialog must still open on that value without throwing.
        assertEquals("", PeriodicPickerFormatValueUtil.formatDateValueToText("3 08:30-5", "month-minute", "brief"))
        PeriodicPickerDialog(activity, "3 08:30-5", "month-minute", object : PeriodicPickerDialog.ResultHandler {
            override fun handle(text: String) {}
        }).show()
        val dialog = ShadowDialog.getLatestDialog()
        // Showing is the whole check: opening on an unreadable value must not crash.
        assertTrue(dialog.isShowing)
        dialog.dismiss()
    }

    @Test
    fun periodicDayMinuteValueWithALetterDayShowsNothing() {
        // A non-digit day in a day-minute value also yields an empty string.
        assertEquals("", PeriodicPickerFormatValueUtil.formatDateValueToText("x 08:30", "day-minute", "brief"))
    }
}
