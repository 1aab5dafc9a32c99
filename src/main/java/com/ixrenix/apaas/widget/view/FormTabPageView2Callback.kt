/*
 * Supplies a tab pager with its page count and each position's fragment adapter and title, and
 * optionally hears which page is selected.
 */
package com.ixrenix.apaas.widget.view

import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter

interface FormTabPageView2Callback {
    fun tabPageCount(): Int

    fun tabPagerFragment(position: Int): LazyViewPagerFragmentAdapter

    fun tabPagerFragmentSelected(position: Int) {}

    fun getTabPageTitle(position: Int): String
}
