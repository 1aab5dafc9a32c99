/*
 * Extends the generic form page for visit-flow steps. It reads the current step from navigation
 * parameters, wires a submit button to the page's submit event and, for skippable steps of a
 * sequential visit, shows a skip menu item. Skipping either fires the skip event at once with an
 * empty reason or opens VisitSkipActivity to collect one. Before the skip event runs, the reason,
 * including one passed in through recvSkipReason, is stored in a skipreason memory VM.
 * renderPageMenu depends on the step read in pageWillRunAfterBinding; without it the default menu
 * is shown.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipActivity
import com.ixrenix.apaas.android.visitflow.bean.VisitFormPageBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.view.menu.FormMenuView
import com.ixrenix.apaas.widget.view.menu.MenuItemValue

class VisitFormPage(
    pageBean: PageBean
) : FormPage2(pageBean), FormMenuView.OnMenuItemClickListener {

    // 隐形成员变量
    private var _visitWorkStep: VisitWorkStepModel? = null
    /**
     * Assigned only in renderSubmitButton, and only when the page callback implements Callback.
     */
    private lateinit var submitBtn: Button

    // 只读的访前信息
    private var visitWorkModel: VisitWorkModel? = VisitWorkNavigation.visitWorkModel
    /**
     * Step parsed from navigation parameters; null when none was passed.
     */
    val visitWorkStep: VisitWorkStepModel?
        get() = _visitWorkStep
    // 获取特殊的 pagebean
    fun getVisitFormPageBean(): VisitFormPageBean {
        // The page must be built with a VisitFormPageBean; any other PageBean makes this cast
        // throw ClassCastException.
        return pageBean as VisitFormPageBean
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 生命周期
    ///////////////////////////////////////////////////////////////////////////////////
    interface Callback : FormPage2Callback {
        /**
         * The container is made visible only when a submit event code is configured.
         */
        fun getSubmitButtonContainer(): ViewGroup
        fun getSubmitButton(): Button
    }

    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        // Each path calls completionCallback exactly once, so binding continues whether or not a
        // step was passed.
        val nrp = navigationParams ?: return completionCallback()

        // A missing or non-map value leaves the step unset.
        val vws = nrp[VisitWorkConst.visitWorkStep] as? Map<String, String>
        if (vws == null) {
            completionCallback()
            return
        }
        _visitWorkStep = VisitWorkStepModel(vws)
        completionCallback()
    }

    override fun renderPageBody() {
        renderSubmitButton()
        super.renderPageBody()
    }

    private fun renderSubmitButton() {
        // Pages whose callback does not implement Callback get no submit button.
        val cb = pageCallback as? Callback ?: return
        val submitContainer = cb.getSubmitButtonContainer()
        val epb = getVisitFormPageBean()
        if (epb.submitEventCode.isNotEmpty()) {
            submitContainer.visibility = View.VISIBLE
        }
        this.submitBtn = cb.getSubmitButton()
        this.submitBtn.setOnClickListener(OnSubmitSafeClickImp())
    }

    override fun renderPageMenu() {
        val vwm = visitWorkModel
        val vwStep = _visitWorkStep
        // The skip item replaces the default menu only when all of these hold: both models exist,
        // the visit runs in sequence, the step is another node, and the step is not mandatory.
        if (vwm == null || vwStep == null) {
            super.renderPageMenu()
            return
        }
        // 非序列化访前不需要
        if (!vwm.isExeBySeq) {
            super.renderPageMenu()
            return
        }
        // 本节点的配置不需要
        if (!vwStep.isOtherNode) {
            super.renderPageMenu()
            return
        }
        // 本节点不可跳转也不需要
        if (vwStep.isMustDo) {
            super.renderPageMenu()
            return
        }

        // With no attached activity, no menu is rendered at all, not even the default one.
        val activity = activity ?: return

        val ml = FormMenuView(activity)
        ml.onMenuItemClickListener = this
        val menuArray = ArrayList<MenuItemValue>()
        // Only one entry exists, so onClickMenuItem ignores which item and index were clicked.
        val menuItem = MenuItemValue("", "跳过", "1000")
        menuArray.add(menuItem)
        val menuitemViews = ml.addMenuItemViews(menuArray)
        pageCallback.renderPageMenu(menuitemViews)
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 其他逻辑
    ///////////////////////////////////////////////////////////////////////////////////
    // region 提交

    private fun submitSkipReason(reason: String) {
        // Reuses an existing skipreason VM, so repeated skips overwrite the reason instead of
        // adding a second VM.
        val skipReasonVM = dataVMSet.readVM { it.firstMemoryVM("skipreason") }
        if (skipReasonVM != null) {
            skipReasonVM.updateValue(reason)
        } else {
            dataVMSet.appendVM(MemoryVM("skipreason", reason))
        }
        // The reason is already in the VM set when the skip event is executed.
        val ctx = EventContext()
        ctx.handlerID = getVisitFormPageBean().skipEventCode
        this.executeEvent(ctx, null)
    }

    /**
     * Public entry for a reason obtained outside this page; it performs the same store-then-fire
     * as an immediate skip.
     */
    fun recvSkipReason(reason: String) {
        submitSkipReason(reason)
    }
    // endregion 提交

    inner class OnSubmitSafeClickImp() : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            val epb = getVisitFormPageBean()
            // A click with no submit event code configured is ignored.
            if (epb.submitEventCode.isEmpty()) {
                return
            }
            val ctx = EventContext()
            ctx.handlerID = epb.submitEventCode
            executeEvent(ctx, null)
        }
    }
    // region 跳过
    override fun onClickMenuItem(menuItemV: MenuItemValue, index: Int) {

    val epb = getVisitFormPageBean()
        // Without a skip event code, the skip item does nothing.
        if (epb.skipEventCode.isEmpty()) {
            return
        }
        val activity = activity ?: return
        val vwStep = _visitWorkStep ?: return
        // Steps that do not allow a written reason skip immediately with an empty reason;
        // otherwise VisitSkipActivity is started to collect one.
        if (!vwStep.isAllowSkipButWrite) {
            // 没有配置跳过原因的编辑项
            submitSkipReason("")
            return
        }
        val intent = Intent(activity, VisitSkipActivity::class.java)
        // The result is delivered to the activity under VisitSkipActivity.requestCode, not to this
        // page.
        activity.startActivityForResult(intent, VisitSkipActivity.requestCode)
    }
    // endregion 跳过
}
