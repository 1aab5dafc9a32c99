/*
 * Shows the Falcon-track version of the same two-tab screen. RouterPreviewFragment2 holds the map
 * and RouterItemFragment2 holds the records. It uses its own layout but the same tab and pager
 * ids. The adapter is filled in init before being set, and swiping is disabled. The offscreen
 * limit of 2 covers both pages. The activity listens for record-list interactions, but a selected
 * Point triggers no action.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.track.query.entity.Point
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixrenix.apaas.app.enceladus.R

class TaskRouterDisplayActivity2 : AppCompatActivity(), RouterItemFragment2.OnListFragmentInteractionListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_router_display_new)
        title = "猎鹰轨迹"
        val tabLayout: TabLayout = findViewById(R.id.display_tab)
        val viewPager2: ViewPager2 = findViewById(R.id.display_vp)
        val adapter = RouterViewPagerAdapter(this)
        // As in the local-track screen, this must come before the adapter is assigned so the pager
        // sees two items.
        adapter.init()
        viewPager2.adapter = adapter
        viewPager2.offscreenPageLimit = 2
        viewPager2.isUserInputEnabled = false
        // Positions 0 and 1 match the order in which init adds the map and record fragments.
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            when (position) {
                0 -> tab.text = "地图"
                1 -> tab.text = "记录"
            }
        }.attach()
    }

    override fun onListFragmentInteraction(item: Point?) {
    }


    /**
     * It hands back the fragments created once in init, indexed by position, so each page keeps
     * the same instance.
     */
    inner class RouterViewPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
        private val fragmentArray = mutableListOf<Fragment>()
        fun init() {
            fragmentArray.add(RouterPreviewFragment2.newInstance())
            fragmentArray.add(RouterItemFragment2.newInstance(1))
        }

        override fun getItemCount(): Int {
            return fragmentArray.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragmentArray[position]
        }
    }
}
