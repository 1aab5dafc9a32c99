/*
 * Pairs a lazily loading view pager with a tab strip, and lets an outside callback supply the page
 * count, page fragments, tab titles and selection events. Setting callback installs a pager
 * callback that forwards to it. refresh must then be called to reload the pager and bind the tabs
 * to it.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.lazytabview.LazyViewPager
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerCallBack
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter

class FormTabPageView2 (context: Context): LinearLayout(context) {

    val viewPager: LazyViewPager
    val tabView: FormTabView2
    var callback: FormTabPageView2Callback? = null
        set(value) {
            field = value
            // The adapter reads the callback property on every call, so replacing callback later
            // takes effect without reinstalling. With no callback the page count is 0.
            viewPager.callback = object : LazyViewPagerCallBack {
                override fun viewPagerFragmentCount(): Int {
                    return callback?.tabPageCount()?: 0
                }

                override fun viewPagerFragment(position: Int): LazyViewPagerFragmentAdapter {
                    // Precondition: callback must be non-null whenever the pager asks for a
                    // fragment, otherwise this throws.
                    return callback!!.tabPagerFragment(position)
                }

                override fun viewPagerFragmentSelected(position: Int) {
                    callback?.tabPagerFragmentSelected(position)
                }
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tabpager_view2,this,true)
        viewPager = findViewById(R.id.tabpage_viewpager)
        tabView = findViewById(R.id.tabpage_tablayout)
    }

    fun refresh() {
        // Without a callback nothing is reloaded or bound, so calling refresh before setting
        // callback does nothing.
        if (callback == null) {
            return
        }

        viewPager.refresh()
        // The tabs are bound after the pager reloads, so they see the current pages. A title falls
        // back to an empty string if callback has been cleared.
        tabView.setupWithViewPager(viewPager as ViewPager,object : FormTabView2Callback {
            override fun getTabViewItemTitle(position: Int): String {
                return callback?.getTabPageTitle(position) ?: ""
            }
        })
    }

    fun selectTabPageAt(position: Int) {
        val tabAtIndex : TabLayout.Tab? = tabView.getTabAt(position)
        // getTabAt returns null for an index outside the tab range, so an invalid position is
        // ignored.
        tabAtIndex?.select()
    }

    fun setCheckSussessResult(position: Int){
        tabView.setCheckSuccessResult(position)
    }
}
