package com.ixrenix.apaas.widget.lazytabview

interface LazyViewPagerCallBack {
    fun viewPagerTitle(position: Int): String {return ""}
    /**
     * This count is also used as the offscreen page limit, so all pages stay loaded.
     */
    fun viewPagerFragmentCount(): Int
    /**
     * ViewPager创建Fragment
     *
     * @param position
     * @return fragment实例
     */
    fun viewPagerFragment(position: Int): LazyViewPagerFragmentAdapter
    fun viewPagerFragmentSelected(position: Int) {}
}
