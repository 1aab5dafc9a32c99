/*
 * Extends TabLayout so that each tab of a linked ViewPager shows a custom item view, with its
 * title, icon and tag supplied by a TabViewCallback. After the ordinary linking,
 * setupWithViewPager replaces every tab's view. It then keeps the item's selected state and the
 * pager's current page in step with the selected tab. The bar's measured width is stored so that
 * each item can take an equal share of it.
 */
package com.ixrenix.apaas.widget.lazytabview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.quarora_lib.R

class TabView : TabLayout {
    private var layoutWidth = INVALID_WIDTH

    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.WHITE)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context,attrs) {
        setBackgroundColor(Color.WHITE)
    }

    fun setupWithViewPager(viewPager: ViewPager?, callback: TabViewCallback) {
        super.setupWithViewPager(viewPager)
        for (i in 0 until tabCount) {
            val item = callback.setupTabViewItem(i)
            // getTabAt cannot return null here because i stays below tabCount.
            val tabAt = getTabAt(i)!!
            val view = TabItemView(context)
            view.setValue(item.title, item.iconRes, tabAt.isSelected)
            tabAt.customView = view
            tabAt.tag = item.tag
        }
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                setViewSelected(tab, true)
                // Selecting a tab also moves the pager to the same position.
                viewPager?.currentItem = tab.position
            }

            override fun onTabUnselected(tab: Tab) {
                setViewSelected(tab, false)
            }

            override fun onTabReselected(tab: Tab) {}
        })
    }

    /**
     * 通过tag关联TabView和page
     * @param obj Any
     * @return Tab?
     */
    fun findTabWithTag(obj: Any): Tab? {
        for (i in 0 until tabCount) {
            val tabAt = getTabAt(i)
            // Tags are compared with == against the tag each tab received from the callback in
            // setupWithViewPager; the first match wins.
            if (tabAt!!.tag == obj) {
                return tabAt
            }
        }
        return null
    }

    private fun setViewSelected(tab: Tab, isSelected: Boolean) {
        // Assumes every tab carries a TabItemView, which holds only for tabs set up through the
        // callback overload of setupWithViewPager; any other custom view fails the cast.
        val view = tab.customView as TabItemView
        view.isSelected = isSelected
    }


    inner class TabItemView(context: Context) : LinearLayout(context) {
        internal var tv_text: TextView
        internal var iv_icon: ImageView
        var iv_notice: ImageView
            internal set


        init {
            // Each item hides the tab indicator by setting its height to 0.
            this@TabView.setSelectedTabIndicatorHeight(0)
            LayoutInflater.from(getContext()).inflate(R.layout.tabview_item, this, true)
            tv_text = findViewById<View>(R.id.tabview_item_title) as TextView
            iv_icon = findViewById<View>(R.id.tabview_item_icon) as ImageView
            iv_notice = findViewById<View>(R.id.tabview_item_notice) as ImageView
        }

        fun setValue(text: String, iconRes: Drawable?, isSelected: Boolean) {
            if (iconRes == null) {
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                iv_icon.visibility = View.INVISIBLE
            } else {
                iv_icon.visibility = View.VISIBLE
                iv_icon.setImageDrawable(iconRes)
            }
            tv_text.text = text
            setSelected(isSelected)
        }

        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            tv_text.isSelected = selected
            iv_icon.isSelected = selected
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // With a stored width the item gets an exact share: 1080 px across 4 tabs gives 270 px
            // each, and integer division drops any remainder.
            if (layoutWidth != INVALID_WIDTH && tabCount != 0) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(layoutWidth / tabCount, MeasureSpec.EXACTLY), heightMeasureSpec)
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width is stored after super.onMeasure, so items measured during the first pass still
        // use the spec they were given.
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec)
    }

    companion object {
        private val INVALID_WIDTH = -1
    }
}
