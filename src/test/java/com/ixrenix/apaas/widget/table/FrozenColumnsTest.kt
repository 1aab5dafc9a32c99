/*
 * Lays out a three-row table in a RecyclerView using XWTableLayoutManager with one frozen column,
 * then scrolls sideways. It checks that the frozen column stays put while the others move, that
 * scrolling stops at the table's right edge, and that the offset survives a fresh layout. Each row
 * is an XWTableRowLayout of three 400 px columns, 1200 px wide, shown in a 600 px viewport.
 */
package com.ixrenix.apaas.widget.table

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.table.layoutmanager.XWTableLayoutManager
import com.ixrenix.apaas.widget.table.model.XWTableColumn
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrozenColumnsTest {
    @Test
    fun sidewaysScrollMovesAllButTheFrozenColumn() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val columns = (0 until 3).map { i -> XWTableColumn().apply { code = "c$i"; width = 400 } }
        val list = RecyclerView(activity)
        // 1200 is the full table width, and setFreezeColumns(1) pins the first column.
        list.layoutManager = XWTableLayoutManager(activity, 1200).apply { setFreezeColumns(1) }
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 3
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val row = XWTableRowLayout(parent.context)
                row.setExpectRowHeight(100)
                row.addColumnViews(columns, columns.map { TextView(parent.context).apply { text = it.code } })
                return object : RecyclerView.ViewHolder(row) {}
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        activity.setContentView(FrameLayout(activity).apply { addView(list, 600, 1000) })
        // Measures and lays out the list at exactly 600 by 1000 px, because the test drives layout
        // by hand.
        fun layout() {
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 600, 1000)
        }
        layout()
        val row = list.getChildAt(0) as ViewGroup
        assertEquals(3, list.childCount)
        assertEquals(1200, row.width)
        // After 300 px the frozen column stays at 0, and column 1 moves from 400 to 100.
        list.scrollBy(300, 0)
        assertEquals(0, row.getChildAt(0).left)
        assertEquals(100, row.getChildAt(1).left)
        // Another 1000 px would go past the end. The expected -200 is 400 minus the largest
        // possible scroll, 1200 - 600 = 600.
        list.scrollBy(1000, 0)
        assertEquals(-200, row.getChildAt(1).left)
        // A fresh layout must keep both the frozen column's position and the scroll offset.
        layout()
        assertEquals(0, (list.getChildAt(0) as ViewGroup).getChildAt(0).left)
        assertEquals(-200, (list.getChildAt(0) as ViewGroup).getChildAt(1).left)
    }
}
