/*
 * Keeps one visit's state in a process-wide singleton and moves the user through its steps.
 * prepareNewSteps clears the old state and stores the store map, work model, parameter map and
 * probe. It then loads today's active steps from pl_visitworkstep, keeps those that pass
 * VisitWorkRule.caleRule, and attaches today's work records to them. gotoFirstStep and
 * gotoNextStep walk the ordered step array, skip steps that already have a record, and open either
 * a light form activity or a form page. disposeSteps nulls every field, so gotoNextStep then
 * returns at once.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.android.visitflow.activity.VisitLightFormActivity
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.android.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.GlobalObservable
import java.util.Calendar

object VisitWorkNavigation {

    /**
     * Store attributes for the current visit. The "id" entry becomes customerid in the record
     * query, the whole map is checked by the step rules, and it is copied into the link parameters
     * of form pages.
     */
    var storeInfo: Map<String, String>? = null
        private set
    var visitWorkModel: VisitWorkModel? = null
        private set
    var visitStepListParam: Map<String, Any>? = null
        private set


    /**
     * Steps that passed the status, date and rule filters, sorted by seq. The array stays null
     * until initVisitWorkSteps succeeds, and refreshVisitWorkStepsRecord fills each element's
     * workRecord.
     */
    var visitWorkStepModels: Array<VisitWorkStepModel>? = null
        private set

    var spanProbe: SpanProbe? = null
        private set

    /**
     * 准备拜访阶段
     * @param storeInfo: 客户信息
     * @param visitWorkModel: 拜访工作
     * @param visitStepListParam: 数据临时存仓
     * @param spanProbe: 日志链路Span
     */
    fun prepareNewSteps(
        storeInfo: Map<String, String>,
        visitWorkModel: VisitWorkModel,
        visitStepListParam: Map<String, Any>?,
        spanProbe: SpanProbe?
    ) {
        // Clearing first means a failed load below leaves no steps or records from the previous
        // visit behind.
        disposeSteps()

        this.storeInfo = storeInfo
        this.visitWorkModel = visitWorkModel
        this.visitStepListParam = visitStepListParam
        this.spanProbe = spanProbe

        // The order matters because the record lookup needs the step array that initVisitWorkSteps
        // builds.
        this.initVisitWorkSteps()
        this.refreshVisitWorkStepsRecord()

        this.spanProbe?.addEvent("prepareNewSteps")
    }


    /**
     * 销毁维度
     */
    fun disposeSteps() {
        this.visitWorkStepModels = null

        this.storeInfo = null
        this.visitWorkModel = null
        this.visitStepListParam = null

        this.unbelievableVisitWorkStep = null

        this.spanProbe = null
    }

    /**
     * 初始化维度
     */
    private fun initVisitWorkSteps() {
        val storeInfo = this.storeInfo ?: return
        val visitWorkModel = this.visitWorkModel ?: return

        // Takes the trusted time and truncates it to local midnight, so 14:30 becomes 00:00 of the
        // same day.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = TrueTimeService.getTime()

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val todayStart: Long = calendar.timeInMillis

        // A step is active when starttime is empty or at or before today's midnight, and endtime
        // is empty or at or after it. Because seq is text, it is cast to int so that 10 sorts
        // after 9 and not before 2.
        val sql = "select * " +
                "from pl_visitworkstep where " +
                "workid = '${visitWorkModel.workID}' " +
                "and status = '1' " +
                "and ((starttime = '' and endtime = '') or (starttime <= ${todayStart} and endtime = '') or (starttime = '' and endtime >= ${todayStart}) or (starttime <= ${todayStart} and endtime >= ${todayStart})) " +
                "order by cast(seq as int)"

        // A query failure is printed and the method returns, leaving visitWorkStepModels null.
        val result = try {
            OfflineData.execSelectSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return


        // A step with an empty rule array always passes, because all() on an empty array is true.
        this.visitWorkStepModels = result.map { VisitWorkStepModel(it) }
            .filter { VisitWorkRule.caleRule(storeInfo, it.rules) }
            .toTypedArray()
    }


    /**
     * 刷新拜访记录（当天）
     */
    private fun refreshVisitWorkStepsRecord() {
        // Returns without touching any record when an input is missing, including when there is no
        // logged-in account.
        val storeInfo = this.storeInfo ?: return
        val userInfo = UserInfo.getAccountInfo() ?: return
        val visitWorkModel = this.visitWorkModel ?: return
        val visitWorkSteps = this.visitWorkStepModels ?: return

        if (visitWorkSteps.isEmpty()) {
            return
        }

        // Builds the IN list, so step IDs a and b give 'a','b'.
        val stepIDs: String =
            visitWorkSteps.map { "'${it.stepID}'" }.joinToString(separator = ",")

        // A missing id makes the query use customerid = '', which matches only rows with an empty
        // customer.
        val storeID = storeInfo["id"] ?: ""

        val todayTime = TrueTimeService.getTime()

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = todayTime

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val todayStartTime = calendar.timeInMillis

        // Adding 24 hours and then truncating gives the next midnight. The range below is
        // inclusive at both ends, so a record stamped exactly at that midnight also counts.
        calendar.timeInMillis = todayTime + (24 * 60 * 60 * 1000)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val todayEndTime = calendar.timeInMillis

        val sql =
            "select * from kx_visit_workrecord where userid = '${userInfo.mbCode}' and customerid = '${storeID}' and visittime >= ${todayStartTime} and visittime <= ${todayEndTime} and workid = '${visitWorkModel.workID}' and stepid in (${stepIDs}) order by cast(visittime as int) desc"


        val results = try {
            OfflineData.execSelectSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return
        val visitWorkRecords = results.map { WorkRecordModel(it) }

        // Rows are ordered by visittime descending, so firstOrNull takes each step's latest
        // record. A step with no matching row gets null, which clears any older value.
        visitWorkSteps.forEach { step ->
            step.workRecord = visitWorkRecords.firstOrNull { it.stepID == step.stepID }
        }
    }

    /**
     * Re-reads today's records, then notifies observers with stepStatusUpdated.
     */
    fun refreshStepStatus() {
        this.refreshVisitWorkStepsRecord()
        GlobalObservable.postUpdate(VisitWorkConst.stepStatusUpdated)
    }

    /**
     * The step most recently passed to the private gotoNextStep. It is set before that step's page
     * opens and cleared by disposeSteps.
     */
    var unbelievableVisitWorkStep: VisitWorkStepModel? = null
        private set

    /**
     * 开始拜访
     */
    fun gotoFirstStep(activity: Activity, currentVisitWorkStep: VisitWorkStepModel) {
        // Opens the given step itself through the public method, which moves past it to the next
        // unrecorded step.
        this.spanProbe?.addEvent(
            "gotoFirstStep", mutableMapOf<String, Any>(
                "currentVisitWorkStep" to currentVisitWorkStep.raw
            )
        )
        this.gotoNextStep(activity, currentVisitWorkStep)
    }

    /**
     * 结束当前阶段，跳转下一阶段
     * //firstCurrentSource 起始的 Form 类型
     * //firstCurrentValue ，当前页的pageCode
     */
    fun gotoNextStep(
        activity: Activity, currentVisitWorkStep: VisitWorkStepModel,
        param: Map<String, String>? = null
    ) {
        this.spanProbe?.addEvent(
            "gotoNextStep", mutableMapOf<String, Any>(
                "currentVisitWorkStep" to currentVisitWorkStep.raw,
                "param" to (param ?: emptyMap())
            )
        )
        // Nothing happens when no steps are loaded or when the current step is not in the array.
        val visitWorkSteps = this.visitWorkStepModels ?: return

        // 结束当前阶段
        val currentIndex =
            visitWorkSteps.indexOfFirst { it.stepID == currentVisitWorkStep.stepID }
        if (currentIndex == -1) {
            return
        }

        // 区分是Activity内的跳转，还是Activity间的跳转
        val firstCurrentSource = param?.get("type") ?: ""
        // 返回当前页的pageCode
        val firstCurrentValue = param?.get("pageCode") ?: ""
        // 返回当前页的pageCount
        val secondCurrentValue = param?.get("pageCount") ?: ""

        // 下一页的序号
        var nextIndex = currentIndex + 1

        // 跳过已有拜访记录的阶段
        while (nextIndex < visitWorkSteps!!.size && visitWorkSteps!![nextIndex]!!.workRecord != null) {
            nextIndex++
        }

        // 没有下一阶段，返回对应页面
        if (nextIndex >= visitWorkSteps.size) {
            // With no pageCode and no pageCount, the user returns to the list page if any step
            // still lacks a record, and to the store detail page otherwise. When
            // finishToPageByPageType returns false, only the current page is finished.
            if (firstCurrentValue.isEmpty() && secondCurrentValue.isEmpty()) {
                val unFinishedsteps = visitWorkSteps.filter { it.workRecord == null }
                val shouldListPage = unFinishedsteps.isNotEmpty()//有没完成的阶段，就返回清单页
                val pageType =
                    if (shouldListPage) VisitWorkConst.visitListPageType else VisitWorkConst.storeDetailPageType
                if (FormPageNavigation.finishToPageByPageType(pageType) == false) {
                    FormPageNavigation.finishPage()
                }
            } else if (!firstCurrentSource.isEmpty() && !firstCurrentValue.isEmpty()) {//按照 返回当前页的pageCode 跳转
                FormPageNavigation.finishToPage(firstCurrentValue)
            } else if (!firstCurrentSource.isEmpty() && !secondCurrentValue.isEmpty()) {
                // A pageCount that is not a number becomes 0.
                FormPageNavigation.finishPageCount(secondCurrentValue.toIntOrNull() ?: 0)
            }
            this.spanProbe?.addEvent(
                "endNextStep", mutableMapOf<String, Any>(
                "index" to nextIndex
                )
            )
            return
        }

        val nextVisitWorkStep = visitWorkSteps!![nextIndex]!!
        // A final end-node step opens only when every other must-do step has a record. Example:
        // with a must-do step still unrecorded, the count is 1, so the user is sent back to the
        // list page instead.
        if (nextIndex == visitWorkSteps!!.size - 1 && nextVisitWorkStep!!.isEndNode == true) {//如果前往的下一阶段是结束节点，且结束节点前一个必做节点未完成，不记录文件，且不跳下一阶段
            val unFinishedStepsCount =
                visitWorkSteps!!.filter { it!!.isMustDo == true && it!!.workRecord == null && it != nextVisitWorkStep }
                    .size
            if (unFinishedStepsCount > 0) {
                if (FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType) == false) {
                    FormPageNavigation.finishPage()
                }
                this.spanProbe?.addEvent("endNextStep")
                return
            }
        }

        // Returns to the list page, or finishes the current page, before the next step is opened
        // from there.
        if (FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType) == false) {
            FormPageNavigation.finishPage()
        }

        // Kotlin prefers the candidate that needs no default argument, so this calls the private
        // two-argument overload and opens the next step directly.
        this.gotoNextStep(activity, nextVisitWorkStep)
    }

    /**
     * 跳转到指定阶段的页面
     */
    private fun gotoNextStep(activity: Activity, currentVisitWorkStep: VisitWorkStepModel) {
        this.unbelievableVisitWorkStep = currentVisitWorkStep

        if (currentVisitWorkStep.isLightForm) {
            recordLink("轻表单", emptyMap())
            gotoLightFormActivity(activity, currentVisitWorkStep)
        } else {
            // A form step without editPageCode opens nothing, but it is still stored in
            // unbelievableVisitWorkStep.
            val editPageCode = currentVisitWorkStep.editPageCode ?: return
            val linkParam = LinkedHashMap<String, Any?>()
            linkParam.putAll(
                this.storeInfo ?: emptyMap()
            )


            // 设置页面状态，添加visitcontentid
            val occurrence: WorkRecordModel? = currentVisitWorkStep.workRecord //拜访记录
            if (occurrence != null) {
                // Only VISITED or VISITING records open the page with __pagestatus "2" and their
                // visitcontentid. Any other status opens it without them.
                if (occurrence.visitStatus == WorkRecordModel.VisitStatusType.VISITED || occurrence.visitStatus == WorkRecordModel.VisitStatusType.VISITING) {
                    linkParam["__pagestatus"] = "2"
                    linkParam["visitcontentid"] = occurrence.visitContentID
                }
            }

            // Passes the probe's next span so the opened page can continue the same trace. Without
            // a probe, this is an empty map.
            val nextSpan = this.spanProbe?.nextSpan()?.toMap() ?: emptyMap()
            val param = mapOf<String, Any>(
                "__linkparam" to linkParam,
                "__traceParam" to nextSpan,
                VisitWorkConst.visitWorkStep to currentVisitWorkStep.raw   //当前的 step
            )

            this.recordLink(editPageCode, param)
            FormPageActivityEntry.start(activity, editPageCode, param)
        }


    }

    /**
     * 跳转到轻表单
     */
    private fun gotoLightFormActivity(activity: Activity, vws: VisitWorkStepModel) {
        // Only the first uimap entry of type "litheform" is used. Without one, no activity starts.
        val uimap = vws.uimap.firstOrNull { it.type == "litheform" }
            ?: return

        val intent = Intent(activity, VisitLightFormActivity::class.java)

        // Copies raw into a LinkedHashMap, which is Serializable, so it can go in as an intent
        // extra.
        intent.putExtra(VisitWorkConst.visitWorkStep, LinkedHashMap(vws.raw))
        intent.putExtra("PAGE_CODE", uimap.code)
        intent.putExtra("TITLE", uimap.title)

        if (this.showSkipBtn(vws)) {// 需要实现跳过功能，标记一下
            intent.putExtra("NAV_RIGHT_TEXT", "跳过")
            intent.putExtra("IS_VISIT_WORK", true)
        }

        activity.startActivity(intent)
    }

    /**
     * 显示跳过按钮
     * 1、必须是有序执行
     * 2、其他维度
     * 3、非必做节点
     */
    private fun showSkipBtn(visitWorkStep: VisitWorkStepModel?): Boolean {
        // The skip button is shown only when isExeBySeq is not false, isOtherNode is not false and
        // isMustDo is not true. A null flag on the work or step model passes its check.
        val visitWorkModel = this.visitWorkModel ?: return false
        visitWorkStep ?: return false
        if (visitWorkModel.isExeBySeq == false) {
            return false
        }
        if (visitWorkStep.isOtherNode == false) {
            return false
        }
        if (visitWorkStep.isMustDo != true) {
            return true
        }

        return false
    }

    /**
     * Adds a "link" event with the target code, its page title (empty when the index has none) and
     * the params. Nothing is logged without a probe. Exceptions are printed, so logging never
     * stops navigation.
     */
    internal fun recordLink(
        toPageCode: String,
        params: Map<String, Any?>
    ) {
        try {
            this.spanProbe?.let { spanProbe ->
                val pageName = UIForm.getPageIndex(toPageCode)?.title ?: ""
                spanProbe.addEvent(
                    "link", mutableMapOf<String, Any>(
                        "params" to params,
                        "toPageCode" to toPageCode,
                        "toPageName" to pageName
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
