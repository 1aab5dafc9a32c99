/*
 * Shows a store detail form page whose visit and miss buttons appear only after a successful data
 * request for this page's configured code delivers store info. Notifications arrive through
 * GlobalObservable under DataRequestHandler's key. They go to dataSubmitSubscription, which pulls
 * out the store map, loads today's active visit workflows for the user's position from the offline
 * pl_visitwork table, keeps those whose rules match the store, and re-renders the buttons.
 * Clicking visit opens the step list page, going through a choice dialog when several workflows
 * match; clicking miss opens the configured miss page. The observer is added once binding
 * completes and removed in unbinding.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.ixrenix.apaas.android.visitflow.bean.VisitStoreDetailPageBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.DataRequestHandler
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.OnSafeClickListener
import java.util.Calendar

class VisitStoreDetailPage(pageBean: VisitStoreDetailPageBean): FormPage2(pageBean) {

    val storeDetailPageBean: VisitStoreDetailPageBean
        get() = pageBean as VisitStoreDetailPageBean

    /**
     * Set only by dataSubmitSubscription; while it is null or empty the whole button container
     * stays hidden.
     */
    private var storeInfo: Map<String, String>? = null

    /**
     * Already filtered by workflow rules against storeInfo; the visit button is shown only when
     * this is non-empty.
     */
    var visitWorkModels: Array<VisitWorkModel>? = null
    private var btnContainer: ViewGroup? = null
    private var visitBtn: Button? = null
    private var missBtn: Button? = null

    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {

        // Registered with this page as owner so that deleteObserver(this) in unbinding removes it;
        // otherwise notifications would keep re-rendering a page that is gone.
        GlobalObservable.addObserver(this, DataRequestHandler.observerKey) {
            pageProbeManager.spanProbe?.addEvent("receiveUpdate", if (it == null) emptyMap() else mutableMapOf("params" to it))
            dataSubmitSubscription(it)
        }

        // Called right away; the page does not wait for any notification before continuing.
        completionCallback()
    }

    override fun unbinding() {
        super.unbinding()
        GlobalObservable.deleteObserver(this)
    }

    override fun renderPageBody() {
        // Runs before the base render, and on first render storeInfo is still null, so the
        // container starts hidden.
        renderVisitButton()
        super.renderPageBody()
    }

    private fun renderVisitButton() {

        // Buttons are handled only when the host callback implements Callback; otherwise nothing
        // here is touched.
        val callback = pageCallback as? Callback ?: return

        // Views are fetched and listeners attached just once, so repeated renders do not re-wire
        // them.
        if (btnContainer == null) {
            btnContainer = callback.visitButtonContainer
        }
        if (visitBtn == null) {
            visitBtn = callback.visitButton
            visitBtn?.setOnClickListener(OnSafeClickImp())
        }

        if (missBtn == null) {
            missBtn = callback.missButton
            missBtn?.setOnClickListener(OnSafeClickImp())
        }

        if (storeInfo.isNullOrEmpty()) {
            btnContainer?.visibility = View.GONE
            return
        }

        if (!visitWorkModels.isNullOrEmpty()) {
            visitBtn?.visibility = View.VISIBLE
        } else {
            visitBtn?.visibility = View.GONE
        }

        if (storeDetailPageBean.storeDetailBean.missVisitPage.isNotEmpty()) {
            missBtn?.visibility = View.VISIBLE
        } else {
            missBtn?.visibility = View.GONE
        }

        // For example, no matching workflows and an empty missVisitPage hide both buttons, and
        // then the container too.
        if (visitBtn?.visibility == View.GONE && missBtn?.visibility == View.GONE) {
            btnContainer?.visibility = View.GONE
        } else {
            btnContainer?.visibility = View.VISIBLE
        }

    }

    // 仅处理请求成功的数据提交通知, 并刷新拜访按钮
    private fun dataSubmitSubscription(anyInfo: Any?) {
        // Expected payload is [DataRequestBean, success flag, result map]; any other shape or size
        // is ignored.
        anyInfo as? Array<Any> ?: return
        if (anyInfo.size != 3) return

        val requestBean = anyInfo[0]
        val succeeded = anyInfo[1]
        val resultMap = anyInfo[2]
        requestBean as? DataRequestBean ?: return
        // Comparing with true also drops a null or non-Boolean flag.
        if (succeeded != true) return
        resultMap as? Map<String, Any?> ?: return

        // 判断提交结果的页面编码与本页面配置的是否匹配
        if (storeDetailPageBean.storeDetailBean.defaultFrom != requestBean.code) {
            return
        }
        // 判断提交结果的字段名
        val fieldName = requestBean.setter.first().name
        if (fieldName.isEmpty()) {
            return
        }
        // 查询之后的结果
        storeInfo = resultMap[fieldName] as? Map<String, String>
        // 获取拜访流程列表
        storeInfo?.let {
            visitWorkModels = initVisitWorkList(it)
        }
        // UI刷新
        renderVisitButton()
    }

    private fun initVisitWorkList(storeInfo: Map<String, String>): Array<VisitWorkModel>? {

        val accountInfo = UserInfo.accountInfo ?: return null

        // Truncates the TrueTimeService time to midnight in the default time zone, so 15:30
        // becomes 00:00 of the same day. Each bound is then either empty or compared with that
        // midnight value, which means an end time earlier today still passes.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = TrueTimeService.getTime()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val nowTime = calendar.timeInMillis
        // 单引号转义, 防止拼接进SQL的值破坏语句
        val sql = "select * from pl_visitwork where status = '1' and refpositionid = '${accountInfo.refPositionID.toString().replace("'", "''")}' " +
                "and ((starttime = '' and endtime = '') or (starttime <= $nowTime and endtime = '') " +
                "or (starttime = '' and endtime >= $nowTime) or (starttime <= $nowTime and endtime >= $nowTime)) " +
                "and visitkey = '${storeDetailPageBean.storeDetailBean.visitKey.toString().replace("'", "''")}' " +
                "order by cast (seq as int)"

        // A failed query or a null result returns null, which the button logic treats as no
        // workflows.
        val list = try {
            OfflineData.execSelectSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return null

        // Row order from "order by seq" is kept; rows whose rules fail against storeInfo are
        // dropped.
        val res = list.map {
            VisitWorkModel(it)
        }.filter {
            VisitWorkRule.caleRule(storeInfo, it.rules)
        }

        // Logs the SQL together with the unfiltered rows, not the filtered result.
        pageProbeManager.spanProbe?.addEvent("sql", mutableMapOf("sql" to sql, "result" to list))

        return res.toTypedArray()
    }

    private fun gotoMissPage(activity: Activity, storeInfo: Map<String, String>) {
        val params = mutableMapOf<String, String>()
        params.putAll(storeInfo)
        // Store fields plus this page status flag are passed to the miss page under __linkparam.
        params["__pagestatus"] = "1"

        val map = mutableMapOf(
            "__linkparam" to params
        )

        try {
            FormPageActivityEntry.start(activity, storeDetailPageBean.storeDetailBean.missVisitPage, map)
        } catch (e: Exception) {
            activity.showExceptionAlert(e)
        }
    }

    private fun presentVisitStepChoiceList(activity: Activity, storeInfo: Map<String, String>, visitWorkModels: Array<VisitWorkModel>) {

        val list = visitWorkModels.map {
            it.workName
        }

        MaterialDialog.Builder(activity)
            .title("请选择拜访流程")
            .titleGravity(GravityEnum.CENTER)
            .negativeText("取消")
            .canceledOnTouchOutside(false)
            .theme(Theme.LIGHT)
            .contentColor(Color.BLACK)
            .items(list)
            .itemsColor(Color.BLACK)
            .itemsCallbackSingleChoice(-1) { dialog, itemView, which, text ->
                dialog.dismiss()
                // Items were built from visitWorkModels in the same order, so which indexes it
                // directly.
                gotoVisitStepListPage(activity, storeInfo, visitWorkModels[which])
                true
            }
            .show()
    }

    private fun gotoVisitStepListPage(activity: Activity, storeInfo: Map<String, String>, visitWorkModel: VisitWorkModel) {

        val captureParams = mutableMapOf<String, Any?>()
        // Store fields go in first, so configured property values fetched from the view model
        // overwrite them on duplicate keys.
        captureParams.putAll(storeInfo)

        dataVMSet.readVM {
            ValueFetcher.fetchPropertiesValue(uiFlyCodePage, it, storeDetailPageBean.storeDetailBean.properties.map {
                GetterPropertyMixture(it)
            })
        }?.bizData?.let {
            captureParams.putAll(it)
        }

        val metaName = storeDetailPageBean.storeDetailBean.name
        val pageCode = storeDetailPageBean.storeDetailBean.pageCode

        val traceParam = pageProbeManager.spanProbe?.nextSpan()?.toMap() ?: emptyMap()

        // The same captureParams map goes under both the metaName key and __linkparam; traceParam
        // carries the next span so the target page can continue the trace.
        val mapParam = mutableMapOf<String, Any?>(
            "metaName" to metaName,
            metaName to captureParams,
            VisitWorkConst.visitWork to visitWorkModel.raw,
            "__linkparam" to captureParams,
            "__traceParam" to traceParam
        )

        // Recorded before the start call, so the link is logged even if starting the page throws.
        recordLink(pageCode, mapParam)

        try {
            FormPageActivityEntry.start(activity, pageCode, mapParam)
        } catch (e: Exception) {
            activity.showExceptionAlert(e)
        }
    }

    private fun recordLink(toPageCode: String, params: Map<String, Any?>?) {
        // Any failure, including the page index lookup, is printed and the link event is skipped.
        try {
            pageProbeManager.spanProbe?.apply {
                val unit by lazy { UIForm.getPageIndex(toPageCode) }
                addEvent("link", mutableMapOf<String, Any>("params" to (params ?: emptyMap<String, Any?>()), "toPageCode" to toPageCode, "toPageName" to (unit?.title ?: "")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class OnSafeClickImp : OnSafeClickListener() {
        override fun onSafeClick(v: View) {

            // Clicks do nothing until storeInfo has arrived and the page has an activity.
            val storeInfo = storeInfo ?: return
            val activity = activity ?: return

            when (v) {
                visitBtn -> {
                    val array = visitWorkModels ?: return
                    if (array.isEmpty()) return
                    // Two or more workflows show a choice dialog; exactly one opens its step list
                    // directly.
                    if (array.size > 1) {
                        presentVisitStepChoiceList(activity, storeInfo, array)
                    } else {
                        gotoVisitStepListPage(activity, storeInfo, array.first())
                    }

                }
                missBtn -> {
                    gotoMissPage(activity, storeInfo)
                }
                else -> {}
            }
        }
    }

    /**
     * The host page supplies these views; renderVisitButton reads each of them once and caches it.
     */
    interface Callback: FormPage2Callback {
        val visitButtonContainer: ViewGroup
        val visitButton: Button
        val missButton: Button
    }
}
