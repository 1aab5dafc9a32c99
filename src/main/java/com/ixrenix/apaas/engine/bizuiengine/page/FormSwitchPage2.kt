/*
 * Renders a page that holds several sub-pages, each in a LazyPageFragment inside a LazyViewPager,
 * and lets the user switch between them with a tab bar or a segmented control. renderPageBody
 * first runs the switch configuration's onload event, then renderSwitchPageBody builds the pager
 * from the visible references that SwitchPageVM returns. selectedPageCode starts at the first
 * sub-page and changes on segment clicks. subPages collects each loaded sub-page as its fragment
 * reports back through PageFragmentCallbackImp. The SwitchPageVM joins dataVMSet at construction.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.bean.switchpage.SwitchPageBean
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.SegmentedGroup
import com.ixrenix.apaas.widget.lazytabview.LazyViewPager
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerCallBack

class FormSwitchPage2(pageBean: SwitchPageBean): FormPage2(pageBean) {

    private val switchPageVM: SwitchPageVM = SwitchPageVM(pageBean.pageSwitch)
    val switchPageBean: SwitchPageBean get() = pageBean as SwitchPageBean
    /**
     * Empty until renderSwitchPageBody runs; in tab mode no listener updates it when the user
     * changes tabs.
     */
    var selectedPageCode: String = ""
    var subPages: MutableMap<String, FormPage2> = mutableMapOf()

    /**
     * With no event whose trigger is "onload", success is reported at once so rendering still goes
     * ahead; otherwise the event handler calls back when the event finishes.
     */
    private fun runPageSwitchOnLoadEvent(completionCallback: EventCompletionCallback){
        val eventBean = switchPageBean.pageSwitch.eventList.find { it.trigger == "onload" }
        if (eventBean == null){
            completionCallback.handler(true)
            return
        }
        eventHandler.executeEvent(EventContext(eventBean), completionCallback)
    }

    private fun renderSwitchPageBody(){
        // Without a live activity nothing is built.
        val activity = pageCallback.activity ?: return
        // The body view must be a ViewGroup, or the cast throws.
        val contentView = pageCallback.renderBodyToView() as ViewGroup

        val viewPager = LazyViewPager(activity)
        viewPager.id = View.generateViewId()
        contentView.addView(viewPager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val refItems = switchPageVM.getRefItems(uiFlyCodePage)
        // One fragment per reference, all given the same navigationParams; each reports its loaded
        // page back into subPages.
        val fragments = refItems.map { refItem ->
            LazyPageFragment(refItem.pageCode, navigationParams, PageFragmentCallbackImp())
        }
        // 为分页容器提供子页面及其标题
        viewPager.setCallback(object : LazyViewPagerCallBack {
            override fun getCount(): Int = fragments.size
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getPageTitle(position: Int): CharSequence = refItems[position].title
        })
        viewPager.refresh()

        // Both branches pick the first reference; with no references selectedPageCode keeps its
        // earlier value.
        if (refItems.size > 1){
            selectedPageCode = refItems[0].pageCode
        }
        else if (refItems.size == 1){
            selectedPageCode = refItems[0].pageCode
        }

        // With zero or one sub-page no switcher is shown, and the only title, or an empty string,
        // becomes the header.
        if (refItems.size <= 1){
            pageCallback.renderPageTitle(refItems.firstOrNull()?.title ?: "")
            return
        }

        // Mode "2" puts a fixed TabLayout above the pager; any other mode puts a segmented control
        // in the title area.
        if (switchPageBean.pageSwitch.mode == "2"){
            val tabMenu = TabLayout(activity)
            tabMenu.setBackgroundColor(Color.WHITE)
            tabMenu.setSelectedTabIndicatorColor(Color.parseColor("#F7AD2B"))
            tabMenu.tabMode = TabLayout.MODE_FIXED
            tabMenu.setupWithViewPager(viewPager)
            selectedPageCode = refItems[tabMenu.selectedTabPosition].pageCode
            // Index 0 places the tab bar above the pager, 42dp tall.
            contentView.addView(tabMenu, 0, ViewGroup.LayoutParams(-1, DisplayUtil.dp2px(42f)))
            pageCallback.renderPageTitle(pageBean.title)
        }
        else{
            val segmentedView = SegmentedGroup(activity)
            // Titles longer than six characters are cut to six plus an ellipsis, so an
            // eight-character title shows its first six characters and "…".
            val titles = refItems.map {
                if (it.title.length <= 6){
                    return@map it.title
                }
                return@map it.title.substring(0, 6) + "…"
            }
            segmentedView.setTitles(titles)
            segmentedView.defaultPosition = 0
            // Each click keeps selectedPageCode and the pager position in step.
            segmentedView.setOnSegmentClickListener { _, index ->
                selectedPageCode = refItems[index].pageCode
                viewPager.currentItem = index
            }
            pageCallback.renderPageTitle(segmentedView)
        }
    }

    /**
     * The body is built after the onload event finishes, whatever its result.
     */
    override fun renderPageBody() {
        runPageSwitchOnLoadEvent(object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                renderSwitchPageBody()
            }
        })
    }

    init {
        dataVMSet.appendVM(switchPageVM)
    }

    inner class PageFragmentCallbackImp: LazyPageFragment.Callback{
        override fun renderPageFragmentMenu(menu: View?) {
            pageCallback.renderPageMenu(menu)
        }

        /**
         * Keyed by formID, so a later page with the same formID replaces the earlier entry.
         */
        override fun pageDidLoad(page: FormPage2) {
            subPages[page.formID] = page
        }
    }
}
