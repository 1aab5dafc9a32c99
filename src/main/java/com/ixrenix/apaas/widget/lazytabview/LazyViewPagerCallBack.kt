package com.ixrenix.apaas.widget.lazytabview

import androidx.fragment.app.Fragment

/**
 * Pages of a LazyViewPager. Callers give either the viewPager* methods or the adapter-style
 * getCount/getItem/getPageTitle; each pair falls back on the other.
 */
interface LazyViewPagerCallBack {
    fun viewPagerTitle(position: Int): String {return getPageTitle(position).toString()}
    /**
     * This count is also used as the offscreen page limit, so all pages stay loaded.
     */
    fun viewPagerFragmentCount(): Int = getCount()
    /**
     * ViewPager创建Fragment
     *
     * @param position
     * @return fragment实例
     */
    fun viewPagerFragment(position: Int): Fragment = getItem(position)
    fun viewPagerFragmentSelected(position: Int) {}

    fun getCount(): Int = 0

    fun getItem(position: Int): Fragment = Fragment()

    fun getPageTitle(position: Int): CharSequence = ""
}
