/*
 * Shows a two-tab screen titled for local tracks. The map tab holds RouterPreviewFragment and the
 * record tab holds RouterItemFragment, inside a ViewPager2 linked to a TabLayout. The adapter
 * builds both fragments in init before the pager gets it. Swiping is turned off, so pages change
 * only through the tabs. The activity acts as the record list's interaction listener, but it does
 * nothing with the PersistentLocPoint it receives.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixrenix.apaas.app.enceladus.R
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint

class TaskRouterDisplayActivity : AppCompatActivity(), RouterItemFragment.OnListFragmentInteractionListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_router_display)
        title = "本地轨迹"
        val tabLayout: TabLayout = findViewById(R.id.display_tab)
        val viewPager2: ViewPager2 = findViewById(R.id.display_vp)
        val adapter = RouterViewPagerAdapter(this)
        // init must run before the adapter is attached; otherwise getItemCount returns 0 and the
        // pager shows no pages.
        adapter.init()
        viewPager2.adapter = adapter
        viewPager2.offscreenPageLimit = 2
        viewPager2.isUserInputEnabled = false
        // Labels are set by position. A page added beyond index 1 would get a tab with no text.
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            when (position) {
                0 -> tab.text = "地图"
                1 -> tab.text = "记录"
            }
        }.attach()
    }

    override fun onListFragmentInteraction(item: PersistentLocPoint?) {

    }

    /**
     * createFragment returns the instances stored in init instead of building new ones. Calling
     * init twice would give four pages that repeat the same fragment objects.
     */
    inner class RouterViewPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
        private val fragmentArray = mutableListOf<Fragment>()
        fun init() {
            fragmentArray.add(RouterPreviewFragment.newInstance())
            fragmentArray.add(RouterItemFragment.newInstance(1))
        }

        override fun getItemCount(): Int {
            return fragmentArray.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragmentArray[position]
        }
    }

}
