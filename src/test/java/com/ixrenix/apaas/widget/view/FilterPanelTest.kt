/*
 * Opens the advanced-search popup of a FormFilterView under Robolectric, then presses its reset
 * and OK buttons. The delegate must hear show, reset and a confirmed close, in that order.
 */
package com.ixrenix.apaas.widget.view

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.filter.FormFilterView
import com.ixrenix.apaas.widget.view.filter.OnAdvanceDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilterPanelTest {
    @Test
    fun advancedSearchPopupShowsResetsAndClosesConfirmed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val filter = FormFilterView(activity)
        // The filter is placed in the activity's content before the popup is opened from it.
        activity.setContentView(FrameLayout(activity).apply { addView(filter, 600, 100) })
        val events = mutableListOf<String>()
        filter.showSearchWindow(object : OnAdvanceDelegate {
            override fun onShow(contentView: LinearLayout?) { events += "show" }
            override fun onClose(contentView: LinearLayout?, tag: Boolean) { events += "close $tag" }
            override fun onReset(contentView: LinearLayout?) { events += "reset" }
        })
        // Robolectric's shadow application keeps the most recently shown popup.
        val popup = shadowOf(activity.application).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<android.view.View>(R.id.filter_window_reset).performClick()
        popup.contentView.findViewById<android.view.View>(R.id.filter_window_ok).performClick()
        // OK gives onClose a true tag, and the reset press comes between show and close.
        assertEquals(listOf("show", "reset", "close true"), events)
    }
}
