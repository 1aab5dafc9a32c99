/*
 * Drives submitting and saving drafts of an approval application from a form page. Both entry
 * points read the UI info from preApplyStep and take the business value from the page's submit
 * action. A first submit creates a process through newApplyStep and then predicts the next
 * approvers through predictApplyStep. If newApplyStep already holds a process and value,
 * submitting again only predicts, with the process file. applyProcessConfirm then needs the
 * process, value, UI info and prediction result all present before nextApplyStep submits, page
 * events run and the page cache is cleared.
 */
package com.ixrenix.apaas.engine.newapproval.ui.newdo

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.category.executeExpression
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.findButtonHandlerEventCode
import com.ixrenix.apaas.engine.newapproval.executeEventExceptLogicCode
import com.ixrenix.apaas.engine.newapproval.prepareExceASubmitAction
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.step.NewApplyStep
import com.ixrenix.apaas.engine.newapproval.step.NextApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PreApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PredictApplyStep
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable

class ApplyViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One manager is shared by all four steps, so cancel() reaches requests started by any of
     * them.
     */
    private val approvalManager: ApprovalManager = ApprovalManager()
    val preApplyStep = PreApplyStep(approvalManager)
    private val newApplyStep = NewApplyStep(approvalManager)
    private val predictApplyStep = PredictApplyStep(approvalManager)
    private val nextApplyStep = NextApplyStep(approvalManager)

    /**
     * 新版本的submit 流程入口
     */
    fun submitOnNewApply(page: FormPage2, callback: (Boolean, Any?) -> Unit) {
        try {
            // Without UI info nothing else runs: the caller gets a failure and the method returns.
            val uiInfo = preApplyStep.getUiInfo()
            if (uiInfo == null) {
                callback(false, Exception("参数异常，界面参数异常"))
                return
            }

            /**
             * 新版本的按钮绑定的提交逻辑
             */
            val submitbuttoncode = uiInfo.mobileUi.submitbuttoncode

            // The draft path passes false as a second argument here; this call leaves it out.
            val pair = page.prepareExceASubmitAction(submitbuttoncode)
            /**
             * BizValue
             */
            val value =
                pair.component2()

            // When newApplyStep already holds both a value and a process, no new process is
            // created. The freshly collected value is sent for prediction with resubmit set to
            // true.
            if (newApplyStep.bizValue != null && newApplyStep.applyProcess != null) {
                predictNextStepInfo(newApplyStep.applyProcess!!, value!!, true, callback)
            } else {
                /**
                 * 发起流程
                 */
                applyProcess(page, uiInfo, value, callback)
            }

        } catch (e: Exception) {
            // Exceptions thrown while this method runs are handed to the callback as a failure
            // rather than propagated.
            callback(false, e)
        }
    }

    fun performDraftBtnClick(page: FormPage2, callback: (Boolean, Any?) -> Unit) {
        try {
            val uiInfo = preApplyStep.getUiInfo()
            if (uiInfo == null) {
                callback(false, Exception("参数异常，界面参数异常"))
                return
            }

            /**
             * 新版本的按钮绑定的提交逻辑
             */
            val submitbuttoncode = uiInfo.mobileUi.submitbuttoncode

            /**
             * BizValue
             */
            val value =
                page.prepareExceASubmitAction(submitbuttoncode, false).component2()

            // Drafts skip next-step prediction, and the draft result goes straight to the caller.
            applyDraftProcess(
                page, uiInfo, value, callback
            )

        } catch (e: Exception) {
            callback(false, e)
        }
    }

    /**
     * 预测下一步的审批信息，重新提交时带上流程文件
     */
    private fun predictNextStepInfo(
        applyProcessInstance: ApplyProcessInstance,
        bizValue: FetchedValue,
        resubmit: Boolean,
        callback: (Boolean, Any?) -> Any?,
    ) {

        // Adapts the step's CompletionCallback to the caller's lambda; success passes the
        // predicted PersonDescri, failure passes the exception.
        val internalCallback = object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                callback(true, result)
            }

            override fun failHandler(e: Exception) {
                callback(false, e)
            }
        }
        // Only a resubmit uses the variant that carries the process file; a freshly created
        // process uses the plain prediction.
        if (resubmit) {
            predictApplyStep.predictNextStepInfoWithFile(
                applyProcessInstance,
                bizValue,
                internalCallback
            )
        } else {
            predictApplyStep.predictNextStepInfo(applyProcessInstance, bizValue, internalCallback)
        }

    }

    /**
     *发起流程
     */
    private fun applyProcess(
        page: FormPage2,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue?,
        callback: (Boolean, Any?) -> Any?,
    ) {
        var instanceName = uiInfo.instanceNameRule
        // Instance name: an empty rule uses defineName, otherwise the rule is evaluated as an
        // expression against the page.
        instanceName = if (TextUtils.isEmpty(instanceName)) {
            uiInfo.defineName
        } else {
            page.executeExpression(instanceName
            )
        }
        // An expression that evaluates to empty or null also falls back, so rule "x" yielding ""
        // still ends up as defineName.
        if (TextUtils.isEmpty(instanceName)) {
            instanceName = uiInfo.defineName
        }
        newApplyStep.applyFlowProcess(instanceName!!, uiInfo, bizValue!!,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(value: ApplyProcessInstance) {
                    /**
                     * 预测 生成每个memberID 对应的流程审核信息
                     */
                    predictNextStepInfo(value!!, bizValue, false, callback)
                }

                override fun failHandler(e: Exception) {
                    callback(false, e)
                }
            })
    }

    /**
     * 流程提交
     */
    fun applyProcessConfirm(
        page: FormPage2,
        nextStepMemberID: String,
        callback: (Boolean, Any?) -> Any?,
    ) {
        val applyProcess = newApplyStep.applyProcess
        val bizValue = newApplyStep.bizValue
        val uiInfo = preApplyStep.getUiInfo()
        val personDescri = predictApplyStep.personDescri

        // All four values are needed; if any is null the request is never sent and the caller gets
        // a failure.
        if (applyProcess != null && bizValue != null && uiInfo != null && personDescri != null) {
            nextApplyStep.applyProcess(
                applyProcess, uiInfo, bizValue, personDescri,
                nextStepMemberID, object : CompletionCallback<ApplyProcessInstance> {
                    override fun successHandler(result: ApplyProcessInstance) {
                        /**
                         * 首先拿到 applylogiccode
                         *
                         */
                        val applylogiccode = uiInfo.uiConfig.actions.applylogiccode
                        // The same submit button code used when collecting the value picks the
                        // handler event for the page.
                        val submitbuttoncode = uiInfo.mobileUi.submitbuttoncode

                        val handlerCode = page.findButtonHandlerEventCode(submitbuttoncode)
                        // TextUtils.isEmpty is true for null as well, so a missing handler code
                        // becomes an empty event code.
                        val currentEventCode = if (TextUtils.isEmpty(handlerCode)) "" else handlerCode
                        /**
                         * 在执行当前的逻辑
                         */
                        val context = EventContext(currentEventCode)
                        // Page events run only after the server accepted the submission, with
                        // applylogiccode passed alongside the event context.
                        page.executeEventExceptLogicCode(context,
                            applylogiccode,
                            EventCompletionCallback {
                                //流程已发起，通知外部刷新当前UI
                                GlobalObservable.postUpdate(RefreshTodoList.observerKey)
                                /**
                                 * 需要将文件中的缓存清理掉
                                 */
                                PageCacheManager.deleteCache(page.formID)
                                callback(true, null)

                            })
                    }

                    // A submit failure skips page events, the refresh and the cache deletion.
                    override fun failHandler(e: Exception) {
                        // 错误处理
                        callback(false, e)
                    }
                })
        } else {
            // Reported when any prerequisite is null.
            callback(false, Exception("参数异常"))
        }
    }


    private fun applyDraftProcess(
        page: FormPage2?,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue?,
        callback: (Boolean, Any?) -> Any?,
    ) {
        var instanceName = uiInfo.instanceNameRule
        instanceName = if (TextUtils.isEmpty(instanceName)) {
            uiInfo.defineName
        } else {
            // page is nullable here and is only dereferenced when a naming rule has to be
            // evaluated.
            page!!.executeExpression(instanceName
            )
        }
        if (TextUtils.isEmpty(instanceName)) {
            instanceName = uiInfo.defineName
        }

        // Uses the same name resolution as applyProcess, but calls the draft request on
        // newApplyStep.
        newApplyStep.applyDraftProcess(
            instanceName!!, uiInfo, bizValue!!,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback(true, result)
                }

                override fun failHandler(e: Exception) {
                    callback(false, e)
                }
            }
        )
    }

    /**
     * 取消接口请求
     */
    fun cancel() {
        // Cancels through the shared manager; the steps themselves are not touched here.
        approvalManager.cancel()
    }
}
