/*
 * Checks lazy loading of fragment pages in a LazyViewPager tied to a TabView. PageFragment logs
 * each load and selection hook into events, and the pager callback supplies the two pages and
 * records selected positions. The pager is placed in the layout and refreshed before the tabs are
 * set up from it. The main looper is idled so posted fragment work runs before each check.
 */
package com.ixrenix.apaas.widget.lazytabview

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A page that shows its fTag as text and logs its load and selection hooks in call order.
 */
class PageFragment : LazyTabViewPagerFragment2() {
    val events = mutableListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = fTag.toString() }

    /**
     * isFirst is logged so the test can tell a first load from a repeat.
     */
    override fun onResumeLoadData(isFirst: Boolean) { events += "load $isFirst" }

    override fun onSelectedResume() { events += "selected" }
}

@RunWith(RobolectricTestRunner::class)
class LazyTabsTest {
    @Test
    fun selectingATabShowsItsPageAndLoadsItOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val pages = listOf("今日", "消息").map { title -> PageFragment().apply { setFTag(title) } }
        val selected = mutableListOf<Int>()
        val pager = LazyViewPager(activity, object : LazyViewPagerCallBack {
            override fun getCount(): Int = pages.size
            override fun getItem(position: Int) = pages[position]
            override fun viewPagerFragmentSelected(position: Int) { selected += position }
        })
        // The pager gets a view id because Android fragment containers are found by id.
        pager.id = View.generateViewId()
        val tabs = TabView(activity)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs)
            addView(pager, LinearLayout.LayoutParams(-1, 800))
        })
        // refresh runs after the pager is in the layout and before setupWithViewPager, so the
        // pages exist when the tabs are built from the pager.
        pager.refresh()
        tabs.setupWithViewPager(pager, object : TabViewCallback {
            override fun getTitle(position: Int) = pages[position].fTag.toString()
            override fun getIcon(position: Int): Drawable? = null
        })
        shadowOf(Looper.getMainLooper()).idle()
        // Only the first page has loaded, exactly once, as a first load.
        assertEquals(listOf("load true"), pages[0].events)

        // Tabs are tagged with their titles, so the second tab is found by its title.
        tabs.findTabWithTag("消息")!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(1), selected)
        // Selecting the second page loads it for the first time and then calls onSelectedResume,
        // in that order.
        assertEquals(listOf("load true", "selected"), pages[1].events)
        assertSame(pages[1], pager.findFragmentWithfTag("消息"))
    }
}
