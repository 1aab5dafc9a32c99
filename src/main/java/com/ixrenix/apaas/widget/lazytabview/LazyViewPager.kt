/*
 * Shows fragments supplied by a LazyViewPagerCallBack in a ViewPager that ignores touch, so pages
 * change only when code sets the current item. When built with an AppCompatActivity, each
 * constructor installs an inner FragmentPagerAdapter and a page listener. The adapter asks the
 * callback for the page count, fragments and titles. The listener resumes the selected fragment,
 * pauses the others and then tells the callback. refresh must be called after the callback's data
 * changes so the adapter and the offscreen limit catch up.
 */
package com.ixrenix.apaas.widget.lazytabview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

class LazyViewPager : ViewPager {
    var callback: LazyViewPagerCallBack? = null
        /**
         * Renaming the JVM setter avoids a clash with the explicit setCallback function, which has
         * the same signature.
         */
        @JvmName("setCallbackValue") set

    fun setCallback(callback: LazyViewPagerCallBack?) {
        this.callback = callback
    }

    /**
     * Reads the current adapter on each access. It is null when no adapter is set or the adapter
     * is of another type, as when the context is not an AppCompatActivity.
     */
    internal var viewPagerAdapter: LazyViewPagerAdapter? = null
        get() = adapter as? LazyViewPagerAdapter


    constructor(context: Context) : super(context) {
        if (!isInEditMode) {
            isHorizontalScrollBarEnabled = false
            // Without an AppCompatActivity there is no support FragmentManager, so no adapter or
            // page listener is installed.
            if (context is AppCompatActivity) {
                val fm = context.supportFragmentManager
                val pagerAdapter = LazyViewPagerAdapter(fm)
                adapter = pagerAdapter
                addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {
                        val count = pagerAdapter.count
                        for (i in 0 until count) {
                            val fragment = pagerAdapter.getItem(i)
                            // Each page's fragment is fetched from the adapter; only those
                            // implementing LazyViewPagerFragmentAdapter are told whether they are
                            // the selected one.
                            if (i == position) {
                                (fragment as? LazyViewPagerFragmentAdapter)?.onSelectedResume()
                            } else {
                                (fragment as? LazyViewPagerFragmentAdapter)?.onSelectedPause()
                            }
                        }
                        callback?.viewPagerFragmentSelected(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode) {
            isHorizontalScrollBarEnabled = false
            if (context is AppCompatActivity) {
                val fm = context.supportFragmentManager
                val pagerAdapter = LazyViewPagerAdapter(fm)
                adapter = pagerAdapter
                addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {
                        val count = pagerAdapter.count
                        for (i in 0 until count) {
                            val fragment = pagerAdapter.getItem(i)
                            if (i == position) {
                                (fragment as? LazyViewPagerFragmentAdapter)?.onSelectedResume()
                            } else {
                                (fragment as? LazyViewPagerFragmentAdapter)?.onSelectedPause()
                            }
                        }
                        callback?.viewPagerFragmentSelected(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
            }
        }
    }

    constructor(context: Context, callback: LazyViewPagerCallBack) : super(context) {
        if (!isInEditMode) {
            isHorizontalScrollBarEnabled = false
            if (context is AppCompatActivity) {
                val fm = context.supportFragmentManager
                val pagerAdapter = LazyViewPagerAdapter(fm)
                adapter = pagerAdapter
                addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {
                        val count = pagerAdapter.count
                        for (i in 0 until count) {
                            val fragment = pagerAdapter.getItem(i)
                            if (i == position) {
                                (fragment as? LazyViewPagerFragmentAdapter)?.onSelectedResume()
                            } else {
                                (fragment as? LazyViewPagerFragmentAdapter)?.onSelectedPause()
                            }
                        }
                        // The constructor parameter shadows the property here, so the property is
                        // read explicitly; that way a callback replaced later is still the one
                        // notified.
                        this@LazyViewPager.callback?.viewPagerFragmentSelected(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
            }
        }
        // Until this assignment the adapter's methods see a null callback and report no pages.
        this.callback = callback
    }

    /**
     * Walks the pages in order and returns the first whose fTag equals tag by ==; returns null
     * when there is no adapter or no match.
     */
    fun findFragmentWithfTag(tag: Any): LazyViewPagerFragmentAdapter? {
        val adapter = viewPagerAdapter ?: return null
        val count = adapter.count
        for (i in 0 until count) {
            val fragment = adapter.getItem(i)
            val info = fragment as? LazyViewPagerFragmentAdapter
            if (info?.fTag == tag) {
                return fragment as LazyViewPagerFragmentAdapter
            }
        }
        return null
    }

    /**
     * Returning false from both touch methods leaves every touch to child views, which disables
     * swiping between pages.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    fun refresh() {
        viewPagerAdapter?.notifyDataSetChanged()
        // Sets the offscreen limit to the page count, so with 4 pages up to 4 pages on each side
        // of the current one stay created.
        offscreenPageLimit = callback?.viewPagerFragmentCount() ?: 0
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current page's fragment reaches the
     * resumed state; the others stop at started.
     */
    inner class LazyViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            val cb = callback
            // Without a callback an empty Fragment is returned, and getCount below reports 0
            // pages.
            return cb?.viewPagerFragment(position) ?: Fragment()
        }

        override fun getCount(): Int {
            return callback?.viewPagerFragmentCount() ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence {
            return callback?.viewPagerTitle(position) ?: ""
        }
    }
}
