package com.ixrenix.apaas.widget.lazytabview

import android.graphics.drawable.Drawable

/**
 * Title, icon and tag of each tab of a TabView; the tag defaults to the title, so a page's fTag
 * finds its tab.
 */
interface TabViewCallback {
    fun getTitle(position: Int): String

    fun getIcon(position: Int): Drawable?

    fun setupTabViewItem(position: Int): TabViewItem = getTitle(position).let { TabViewItem(it, getIcon(position), it) }

    class TabViewItem(val title: String, val iconRes: Drawable?, val tag: Any?)
}
