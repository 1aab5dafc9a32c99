/*
 * Robolectric tests that build an XcProgressView from a single XcProgressOption, refresh it with
 * that option wrapped in FormViewData, and read its text views by id. The cases differ only in
 * style, viewMode, value and refValue. They check that viewMode 2 prints value as a percentage of
 * refValue, while viewMode 1 prints value over refValue with the unit.
 */
package com.quarora.apaas.widget.xchart.view

import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.chart.XcProgressView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XcProgressTest {

    private fun show(style: Int, viewMode: Int, value: String, refValue: String): View {
        val option = XcProgressOption().apply {
            title = "完成率"
            this.style = style
            this.viewMode = viewMode
            this.value = value
            this.refValue = refValue
            unit = "单"
            colormap["50"] = "#FF0000"
            colormap["100"] = "#00FF00"
        }
        val view = XcProgressView(RuntimeEnvironment.getApplication(), option)
        // Refreshed before returning, so every assertion reads the texts as they stand after a
        // refresh; the colormap entries are set but no test checks a colour.
        view.refresh(FormViewData(option))
        return view
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun ringShowsValueAsPercentOfTarget() {
        // 3 against a target of 4 is 0.75, asserted as "75", with the percent sign in its own
        // view.
        val view = show(style = 1, viewMode = 2, value = "3", refValue = "4")
        assertEquals("75", view.text(R.id.num_value).text.toString())
        assertEquals("%", view.text(R.id.num_icon).text.toString())
        assertEquals(View.GONE, view.text(R.id.sub_info).visibility)
    }

    @Test
    fun barShowsValueOverTargetWithUnit() {
        val view = show(style = 0, viewMode = 1, value = "3", refValue = "4")
        assertEquals("3", view.text(R.id.num_value).text.toString())
        assertEquals("/4单", view.text(R.id.num_icon).text.toString())
        assertEquals("完成率", view.text(R.id.progress_title).text.toString())
    }

    @Test
    fun withoutTargetThePercentIsZero() {
        // A refValue of -1 is asserted to give a percentage of 0, not a negative one.
        val view = show(style = 2, viewMode = 2, value = "3", refValue = "-1")
        assertEquals("0", view.text(R.id.num_value).text.toString())
    }

    @Test
    fun barWithEmptyValueShowsZeroPercent() {
        val view = show(style = 0, viewMode = 2, value = "", refValue = "4")
        assertEquals("0", view.text(R.id.num_value).text.toString())
    }
}
