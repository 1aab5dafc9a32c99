package com.ixrenix.apaas.widget.lazytabview

import androidx.fragment.app.Fragment

/**
 * A page of LazyViewPager: found by fTag, told when its tab is selected or left.
 */
abstract class LazyViewPagerFragmentAdapter : Fragment() {
    open var fTag: Any? = null

    open fun onSelectedResume() {}

    open fun onSelectedPause() {}
}
