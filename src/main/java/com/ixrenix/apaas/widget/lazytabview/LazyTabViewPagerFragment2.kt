package com.ixrenix.apaas.widget.lazytabview

/**
 * A main-screen tab page. Only the current page of the pager is resumed, so each resume means the
 * page is shown: it loads its content (isFirst only the first time) and updates the activity's
 * navigation bar.
 */
abstract class LazyTabViewPagerFragment2 : LazyViewPagerFragmentAdapter() {
    private var isFirstLoadData = true

    fun setFTag(tag: String) {
        fTag = tag
    }

    open fun onResumeLoadData(isFirst: Boolean) {}

    open fun onResumeUpdateNavigationBar() {}

    override fun onResume() {
        super.onResume()
        onResumeLoadData(isFirstLoadData)
        isFirstLoadData = false
        onResumeUpdateNavigationBar()
    }
}
