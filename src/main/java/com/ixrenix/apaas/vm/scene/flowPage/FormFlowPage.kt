/*
 * Shows a page flow as tabs, with one lazily loaded sub-page fragment for each entry in
 * FlowPageVM. renderPageBody first reads a mark ID from the memory view models. It then subscribes
 * to "__pageprocesscomplete", opens the status DB and runs the flow's onload event, and it builds
 * the tabs whatever that event returns. When a step completes, the selected tab's page code is
 * saved under the mark ID and today's date, that tab is checked, and the next tab is selected.
 * loadFlowStatus restores the checks saved for today, and loaded sub-pages register themselves so
 * that cache settings can be read from them.
 */
package com.ixrenix.apaas.vm.scene.flowPage

import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.LazyPageFragment
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.vm.scene.flowPage.bean.FlowPageBean
import com.ixrenix.apaas.vm.scene.flowPage.db.FlowStatusDB
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter
import com.ixrenix.apaas.widget.view.FormTabPageView2
import com.ixrenix.apaas.widget.view.FormTabPageView2Callback
import java.util.Date

class FormFlowPage : FormPage2 {

    private val flowPageBean: FlowPageBean
        get() {
            return pageBean as FlowPageBean
        }
    private var tabPageView: FormTabPageView2? = null
    private val flowStatusDB = FlowStatusDB()

    /**
     * One cache key per tab, in tab order.
     */
    override val pageCacheKey: List<String>
        get() = this.flowPageVM.refItems.map { it.pageCode }

    /**
     * True if any loaded sub-page enables caching. A sub-page that has not loaded yet counts as
     * false.
     */
    override val isPageCacheEnable: Boolean
        get() = this.flowPageVM.refItems.any {
            subPages[it.pageCode]?.isPageCacheEnable ?: false
        }
    private val subPages = mutableMapOf<String, FormPage2>()

    /**
     * While this is empty, status is neither saved nor restored.
     */
    private var markID: String = ""
    private val flowPageVM: FlowPageVM


    constructor(flowPageBean: FlowPageBean): super(flowPageBean) {
        flowPageVM = FlowPageVM(flowPageBean.pageFlow)
        dataVMSet.appendVM(this.flowPageVM)
    }

    private fun runPageFlowOnLoadEvent(completionCallback: EventCompletionCallback) {
        // Only the first event whose trigger is "onload" runs. If it is missing or has no handler,
        // the callback gets success at once.
        val onload = this.flowPageBean.pageFlow.eventList.firstOrNull { it.trigger == "onload" }
        val handler = onload?.handler
        if (handler.isNullOrEmpty()) {
            completionCallback.handler(true)
            return;
        }

        val eventContext = EventContext(onload)
        this.eventHandler.executeEvent(eventContext, completionCallback)
    }

    private fun renderFlowPageBody() {
        // Without an activity or any tabs, nothing renders and tabPageView stays null, so later
        // tab updates do nothing.
        val context = this.pageCallback.activity ?: return
        if (this.flowPageVM.refItems.isEmpty()) {
            return
        }
        val tabPageView = FormTabPageView2(context)
        tabPageView.id = View.generateViewId()
        (this.pageCallback.renderBodyToView() as ViewGroup).addView(
            tabPageView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        val refItems = this.flowPageVM.refItems
        // Fragments are built up front, in the same order as refItems, so titles and pages share
        // positions.
        val refFragment = refItems.map {
            LazyPageFragment(
                it.pageCode,
                this.navigationParams,
                PageFragmentCallbackImp()
            )
        }
        tabPageView.callback = (
            object : FormTabPageView2Callback {
                override fun getTabPageTitle(position: Int): String {
                    return flowPageVM.refItems[position].title
                }

                override fun tabPageCount(): Int {
                    return refFragment.count()
                }

                override fun tabPagerFragment(position: Int): LazyViewPagerFragmentAdapter {
                    return refFragment[position]
                }

                override fun tabPagerFragmentSelected(position: Int) {
                    // Tracks the current tab so that pageProcessComplete saves the right page.
                    selectedPageCode = flowPageVM.refItems[position].pageCode
                }
            }
        )
        tabPageView.refresh()
        this.tabPageView = tabPageView
        // refItems was checked to be non-empty above, so first() cannot throw here.
        selectedPageCode = this.flowPageVM.refItems.first().pageCode
        loadFlowStatus()
    }

    private fun loadFlowStatus() {
        if (markID.isEmpty()) {
            return
        }
        // Statuses are keyed per day. A step saved on an earlier date is not restored today.
        val today = formatTimestamp(Date().time.toString(), DateFormat.yMd) ?: return
        // Each entry's first element is a page code. Codes that match no tab are skipped.
        flowStatusDB.getStatus(this.markID, today) { list ->
            list.forEach { ref ->
                val index = flowPageVM.refItems.indexOfFirst { it.pageCode == ref.first }
                if (index > -1) {
                    tabPageView?.setCheckSussessResult(index)
                }
            }
        }
    }

    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        // Each entry of the "__linkparam" map becomes a memory view model named by its key. Keys
        // must be strings.
        val linkparam = this.navigationParams?.get("__linkparam") as? Map<*, *>
        if (linkparam != null) {
            val vms = linkparam.map {
                MemoryVM(it.key as String, it.value)
            }
            dataVMSet.appendVM(vms.toTypedArray())
        }
        completionCallback()
    }


    override fun renderPageBody() {
        // The mark ID must be read before the onload event and tab rendering, because
        // loadFlowStatus depends on it.
        markID =
            this.dataVMSet.readVM { datas ->
                val markmv = datas.firstMemoryVM(this.flowPageBean.pageFlow.bindingMarkKey)
                markmv?.fetchStringValue() ?: ""
            } as String
        GlobalObservable.addObserver(this, "__pageprocesscomplete") {
            pageProcessComplete()
        }
        this.flowStatusDB.open()
        runPageFlowOnLoadEvent(object : EventCompletionCallback {
            // The success flag is ignored, so the tabs render even if onload fails.
            override fun handler(success: Boolean) {
                renderFlowPageBody()
            }

        })
    }

    private var selectedPageCode: String = ""

    private fun pageProcessComplete() {
        if (markID.isEmpty()) {
            return
        }
        val today = formatTimestamp(Date().time.toString(), DateFormat.yMd) ?: return
        // The status is stored before the tab view is updated.
        flowStatusDB.saveStatus(markID, selectedPageCode, today)
        val index = flowPageVM.refItems.indexOfFirst { it.pageCode == selectedPageCode }
        this.tabPageView?.setCheckSussessResult(index)
        // With three tabs, completing index 1 selects index 2. Completing index 2, the last tab,
        // selects nothing.
        if (index < this.flowPageVM.refItems.size - 1) {
            this.tabPageView?.selectTabPageAt(index + 1)
        }
    }

    inner class PageFragmentCallbackImp : LazyPageFragment.Callback {
        override fun renderPageFragmentMenu(menu: View?) {
            this@FormFlowPage.pageCallback.renderPageMenu(menu)
        }

        override fun pageDidLoad(page: FormPage2) {
            // Keyed by formID, so a page with the same ID replaces the earlier entry.
            this@FormFlowPage.subPages[page.formID] = page
        }
    }
}
