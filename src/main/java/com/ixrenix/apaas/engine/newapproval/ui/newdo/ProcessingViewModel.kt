/*
 * Runs the approval actions of one form page: review submit (a next-step prediction), temporary
 * save, commit to the next node, abandon and delete. Every action reads the process detail held by
 * reviewApplyStep, and fails through its callback when that detail is null. Each result goes to a
 * callback as (Boolean, Any?), with a payload or null on success and an Exception on failure.
 * confirmProcessFromDraft uses the person and business values kept on predictApplyStep, which the
 * predict call of submitOnReviewApply is the one to reach. All steps share one ApprovalManager,
 * which cancel() stops.
 */
package com.ixrenix.apaas.engine.newapproval.ui.newdo

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.prepareExceASubmitAction
import com.ixrenix.apaas.engine.newapproval.step.NextApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PredictApplyStep
import com.ixrenix.apaas.engine.newapproval.step.ReviewApplyStep
import com.ixrenix.apaas.utils.CompletionCallback

class ProcessingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All three steps get this single manager, so cancel() reaches requests started by any of
     * them.
     */
    private val approvalManager = ApprovalManager()
    private val nextApplyStep = NextApplyStep(approvalManager)   //提交
    private val reviewApplyStep = ReviewApplyStep(approvalManager) //审批单据
    private val predictApplyStep = PredictApplyStep(approvalManager) //预检请求

    /**
     * Returns the same instance whose processDetail every action below reads.
     */
    fun getReviewApplyStep() : ReviewApplyStep {
        return reviewApplyStep
    }

    /**
     * A review submit only runs the predict step. Committing to the next node happens later in
     * confirmProcessFromDraft. Success reports (true, the predicted PersonDescri); a failure reports
     * (false, an Exception).
     */
    fun submitOnReviewApply(page:FormPage2,callback: (Boolean, Any?) -> Unit) {
        try{
            val reviewDetailParam = reviewApplyStep.processDetail
            if(reviewDetailParam == null){
                callback(false,Exception("参数异常，审批详情参数异常"))
                return
            }
            //提交
            val actionCode =  reviewDetailParam.taskUiConfig.mobileui.submitbuttoncode

            val fetchData = page.prepareExceASubmitAction(actionCode)
            // If this second component is null, the !! in the next call throws a
            // NullPointerException with no message, so the catch reports it as "提交失败".
            val fetchValue = fetchData.component2() as FetchedValue?

            predictApplyStep.predictNextStepInfo(reviewDetailParam,fetchValue!!, SubmitOnReviewApplyCallback(callback))

        }catch (e:Exception){
            // A message-less exception falls back to the fixed text.
            callback(false, if(TextUtils.isEmpty(e.message)) Exception("提交失败") else e)
        }
    }

    //预检查的回调
    private inner class SubmitOnReviewApplyCallback(private val callback : (Boolean,Any?) -> Unit) : CompletionCallback<PersonDescri> {
        override fun successHandler(result: PersonDescri) {
            callback(true,result)
        }
        override fun failHandler(e: Exception) {
            // The interface's own failHandler runs before the caller is told of the failure.
            super.failHandler(e)
            callback(false,e)
        }
    }

    /**
     * Temporary save takes the same submitbuttoncode action as review submit to collect the form
     * values. On success the returned ApplyProcessInstance is dropped and the caller gets (true,
     * null).
     */
    fun performDraftBtnClick(page:FormPage2,callback: (Boolean, Any?) -> Unit){
        try{
            val reviewDetailParam = reviewApplyStep.processDetail
            if(reviewDetailParam == null){
                callback(false,Exception("参数异常，审批详情参数异常"))
                return
            }
            //暂存动作
            val actionCode =  reviewDetailParam.taskUiConfig.mobileui.submitbuttoncode

            val fetchData = page.prepareExceASubmitAction(actionCode)
            val fetchValue = fetchData.component2() as FetchedValue?

            reviewApplyStep.applyTempSaveFlowProcess(reviewDetailParam,fetchValue!!, object :
                CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback(true,null)
                }

                override fun failHandler(e: Exception) {
                    super.failHandler(e)
                    callback(false,e)
                }
            })

        }catch (e:Exception){
            callback(false, if(TextUtils.isEmpty(e.message)) Exception("提交失败") else e)
        }
    }

    //提交下一节点
    fun confirmProcessFromDraft(page:FormPage2,nextStepMemberID:String,callback: (Boolean, Any?) -> Unit) {
        // If any of these three is still null, the commit is refused with (false, "参数异常") before
        // any request is made.
        val reviewDetailParam = reviewApplyStep.processDetail
        val personDescri = predictApplyStep.personDescri
        val bizValue = predictApplyStep.bizValue

        if(reviewDetailParam == null || bizValue == null || personDescri == null){
            callback(false, Exception("参数异常"))
            return
        }
        // This method has no try/catch, so an exception thrown synchronously inside applyProcess
        // reaches the caller instead of the callback.
        nextApplyStep.applyProcess(reviewDetailParam,bizValue, personDescri, nextStepMemberID,
                ConfirmProcessFromDraftCallback(page,callback))
    }

    private inner class ConfirmProcessFromDraftCallback(val page: FormPage2,private val callback : (Boolean,Any?) -> Unit
    ) : CompletionCallback<ApplyProcessInstance> {
        override fun successHandler(result: ApplyProcessInstance) {
            callback(true, null)
        }

        override fun failHandler(e: Exception) {
            super.failHandler(e)
            callback(false, e)
        }
    }

    //作废
    fun applyAbandonProcess(page:FormPage2,abandonComments: String, callback: (Boolean, Any?) -> Any?) {
        // Unlike the submit and save paths, the catch passes the exception on unchanged, even when
        // it has no message, and prints its stack trace first.
        try {
            val reviewDetailParam = reviewApplyStep.processDetail
            if (reviewDetailParam == null) {
                callback(false, Exception("参数异常，审批详情参数异常"))
                return
            }

            //作废动作
            val actionCode = reviewDetailParam.taskUiConfig.mobileui.submitbuttoncode

            val fetchData = page.prepareExceASubmitAction(actionCode)
            val fetchValue = fetchData.component2() as FetchedValue?

            nextApplyStep.applyAbandonProcess(reviewDetailParam, fetchValue!!, abandonComments,ApplyAbandonProcessCallback(callback))

        } catch (e: Exception) {
            e.printStackTrace()
            callback(false, e)
        }
    }

    private inner class ApplyAbandonProcessCallback(private val callback : (Boolean,Any?) -> Any?) : CompletionCallback<ApplyProcessInstance>{
        override fun successHandler(result: ApplyProcessInstance) {
            callback(true, null)
        }
        override fun failHandler(e: Exception) {
            super.failHandler(e)
            callback(false, e)
        }
    }

    //删除新老逻辑
    fun applyDeleteProcess(page:FormPage2,callback: (Boolean, Any?) -> Any?){
        // Picks the path by deletelogiccode. An empty code, or no process detail, since
        // getDeleteLogicCode then returns "", takes the old path. Any other value, including
        // whitespace, takes the new action-based path.
        if(TextUtils.isEmpty(getDeleteLogicCode())){
            applyOldDeleteProcess(callback)
        }else{
            applyNewDeleteProcess(page,callback)
        }
    }

    //旧：删除逻辑
    private fun applyOldDeleteProcess(callback: (Boolean,Any?) -> Any?){
        // The old path sends only processInstanceId and does not collect form values, so it needs
        // no page. It has no try/catch.
        val reviewDetailParam = reviewApplyStep.processDetail
        if(reviewDetailParam == null){
            callback(false,Exception("参数异常，审批详情参数异常"))
            return
        }
        //删除动作
        nextApplyStep.applyOldDeleteProcess(reviewDetailParam.processInstanceId,ApplyOldDeleteProcessCallback(callback))

    }
    private fun getDeleteLogicCode() : String{
        val uiConfig = reviewApplyStep.processDetail?.taskUiConfig
        // Returns "" when no process detail is loaded, which routes deletion to the old path.
        return if (uiConfig != null) uiConfig.actions.deletelogiccode else ""
    }

    fun isDraftDelEnable() : Boolean{
        // Needs both codes to be non-blank. isNotBlank rejects a code of "  " here, while
        // TextUtils.isEmpty in applyDeleteProcess treats it as present and picks the new path.
        val reviewDetailParam = reviewApplyStep.processDetail ?: return false
        return reviewDetailParam.taskUiConfig.actions.deletemodelcode.isNotBlank() && reviewDetailParam.taskUiConfig.actions.deletelogiccode.isNotBlank()
    }

    private inner class ApplyOldDeleteProcessCallback(private val callback : (Boolean,Any?) -> Any?) : CompletionCallback<Boolean>{
        /**
         * The Boolean result is not inspected; any success call reports (true, null).
         */
        override fun successHandler(result: Boolean) {
            callback(true, null)
        }
        override fun failHandler(e: Exception) {
            super.failHandler(e)
            callback(false, e)
        }
    }

    //新：删除逻辑（对应action）
    private fun applyNewDeleteProcess(page:FormPage2,callback: (Boolean,Any?) -> Any?){
        try {
            val reviewDetailParam = reviewApplyStep.processDetail
            if (reviewDetailParam == null) {
                callback(false, Exception("参数异常，审批详情参数异常"))
                return
            }
            //删除动作
            val actionCode = reviewDetailParam.taskUiConfig.mobileui.submitbuttoncode

            val fetchData = page.prepareExceASubmitAction(actionCode)
            // A null second component again throws a NullPointerException at the !!; the catch
            // below passes it to the callback as (false, e).
            val fetchValue = fetchData.component2() as FetchedValue?

            nextApplyStep.applyNewDeleteProcess(
                reviewDetailParam,
                fetchValue!!,
                ApplyNewDeleteProcessCallback(callback)
            )

        } catch (e: Exception) {
            e.printStackTrace()
            callback(false, e)
        }
    }

    private inner class ApplyNewDeleteProcessCallback(private val callback : (Boolean,Any?) -> Any?) : CompletionCallback<ApplyProcessInstance>{
        override fun successHandler(result: ApplyProcessInstance) {
            callback(true, null)
        }
        override fun failHandler(e: Exception) {
            super.failHandler(e)
            callback(false, e)
        }
    }

    /**
     * Stops the shared manager for all steps at once. Nothing in this class calls it, so the owner
     * of the view model has to.
     */
    fun cancel(){
        approvalManager.cancel()
    }
}
