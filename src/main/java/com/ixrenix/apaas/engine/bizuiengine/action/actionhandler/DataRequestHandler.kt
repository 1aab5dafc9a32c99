/*
 * Runs a data-request action: it builds input parameters from the page's view models, lets any
 * responsible complex view models veto the call, and then sends the business request
 * asynchronously, showing a progress dialog if configured. On success, the output is written back
 * into the view models, broadcast on GlobalObservable under observerKey, and a tip is shown. On
 * failure, an empty map is broadcast and a failure hint is shown. When a tracing span exists,
 * recordRequest runs before recordResponse so that detailProbe already holds the params. The
 * returned AsyncActionResult resolves true or false, which lets the next action run or stops the
 * chain.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe.DataRequestProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.sendProbe
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.form.handler.RequestResultTipHandler
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.safeToInt
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

class DataRequestHandler: ActionHandler(){


    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {

        val action = actionBean as DataRequestBean
        val inputParam = getInputParams(formPage, eventContext, action)

        // canRequest is evaluated before recordRequest, so a skipped request is still traced with
        // its inputs, and the recordResponse call with nulls then sends that probe.
        val canRequest = canRequest(formPage, eventContext, action, inputParam)

        recordRequest(formPage, action, inputParam)
        if (!canRequest) {
            recordResponse(formPage, null, null)
            // A skipped request returns a synchronous YES, so the action chain continues as if the
            // request had succeeded.
            return ActionResult(ActionResult.Type.YES)
        }

        val result = AsyncActionResult()
        val method = RequestMethod(action.mode)

        var isOpenProgress = false
        // An empty isShowHint is treated like "1", so the dialog appears unless the action sets
        // some other value.
        if (action.isShowHint.isEmpty() || action.isShowHint == "1"){
            isOpenProgress = true
            val showText = if (action.processHint.isNotEmpty()) action.processHint else "加载中，请稍候"
            ProgressDialog.Continue.open(activity, showText)
        }
        // Both callbacks read isOpenProgress, so the dialog is closed only when this handler
        // opened it.
        BizModelActor(formPage.taskRequest, formPage.formID, spanProbe?.nextSpan()).execBizRequest2(action.logicCode, inputParam, method, object :
            CompletionCallback<Map<String, Any?>> {
            override fun successHandler(output: Map<String, Any?>) {

                recordResponse(formPage, output, null)

                if (isOpenProgress){
                    try {
                        ProgressDialog.Continue.close(500)
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    }
                }
                setOutputData(formPage, eventContext, action, output)

                // Observers receive the action bean, a success flag and the output. The failure
                // path sends false with an empty map, so listeners always get a non-null map.
                GlobalObservable.postUpdate(observerKey, arrayOf(actionBean, true, output))

                RequestResultTipHandler.showTip(activity, output)
                //执行action成功，通知开启下一个action
                result.nofityResult(true)
            }
            override fun failHandler(e: Exception) {
                recordResponse(formPage, null, e)
                if (isOpenProgress){
                    try {
                        ProgressDialog.Continue.close()
                    } catch (e1: OutOfMemoryError) {
                        e1.printStackTrace()
                    }
                }
                GlobalObservable.postUpdate(observerKey, arrayOf(actionBean, false, mapOf<String, Any?>()))

                showFailHint(activity, formPage, actionBean, e)
                //执行action失败，停止执行下一个action
                result.nofityResult(false)
            }
        })
        return result
    }

    private fun getInputParams(formPage: FormPage2, eventContext: EventContext, actionBean: DataRequestBean): FetchedValue {
        val inputParam = FetchedValue()
        // All reads happen inside a single readVM block, so the getters, sorter and paging all see
        // the same view-model dictionary.
        formPage.dataVMSet.readVM { vmDic ->

            val getter = ValueFetcher.fetchGettersValue(
                formPage.uiFlyCodePage,
                vmDic,
                actionBean.getter.map { GetterMixture(eventContext, it) })
            inputParam.appendFetchedValue(getter)

            // The sorter is fetched only when it names a control code; otherwise nothing is added
            // for sorting.
            if (actionBean.sorter.ctrlCode.isNotEmpty()) {
                val sorter =
                    ValueFetcher.fetchValue(formPage.formID, vmDic, actionBean.sorter)
                inputParam.appendFetchedValue(sorter)
            }
            // Paging is added only when pageSize parses to a positive number. The page index is
            // read from the first PagingModel view model's Key_index and falls back to 0 when that
            // model is missing or the index is not an integer. For example, pageSize "10" with a
            // stored index "3" yields PagingModel(3, 10).
            if (actionBean.pageSize.isNotEmpty() && (actionBean.pageSize.safeToInt() > 0)) {
                val per_record = actionBean.pageSize.toIntOrNull() ?: 20
                val page = (vmDic.firstMemoryVM(PagingModel.name)?.fetchValue() as? Map<*, *>)
                    ?.get(PagingModel.Key_index)?.toString()?.toIntOrNull() ?: 0
                val paging = PagingModel(page, per_record).toHashMap()
                inputParam.appendBizData(mapOf(PagingModel.name to paging))
            }
        }
        return inputParam
    }


    private fun canRequest(formPage: FormPage2, eventContext: EventContext, dataSetGettterBean: DataRequestBean, inputParam: FetchedValue) : Boolean {
        // With no setters there is no target view model to consult, so the request is always
        // allowed.
        if (dataSetGettterBean.setter.isEmpty()) return true

        var canRequest = true
        val firstSetter = dataSetGettterBean.setter.first()
        // If readVM yields null, the list is empty, no view model is asked, and the request is
        // allowed.
        val complexVMList = formPage.dataVMSet.readVM { vmDic->  vmDic.filterIsInstance<ComplexValueProtocol>()  } ?: emptyList()

        val controlVMList = complexVMList.filter {  it.isResponsible(firstSetter.ctrlCode, eventContext)   }
        // Only the first setter's ctrlCode is used. Each responsible view model assigns canRequest
        // in turn, so the answer from the last one in list order is what gets returned.
        controlVMList.forEach { item->
            canRequest = item.shouldRequestOption(SetterMixture(eventContext, firstSetter), inputParam.bizData)
        }
        return canRequest
    }

    private fun setOutputData(formPage: FormPage2, eventContext: EventContext, actionBean: DataRequestBean, data: Map<String, Any?>) {
        // Without setters, the whole output map is applied as raw values. With setters, each
        // setter maps its part of the output into its target.
        if (actionBean.setter.isEmpty()){
            formPage.dataVMSet.writeVM {
                ValueUpdater.updateRawValue(eventContext, it, data)
            }
        }else{
            formPage.dataVMSet.writeVM {
                ValueUpdater.updateSettersValue(
                    formPage.formID,
                    it,
                    actionBean.setter.map { setter ->  SetterMixture(eventContext, setter) },
                    data
                )
            }
        }
    }

    /**
     * Set by recordRequest and consumed by recordResponse on the same handler instance. It stays
     * null when there is no spanProbe, and then nothing detailed is sent.
     */
    private var detailProbe: DataRequestProbe? = null
    private fun recordRequest(formPage: FormPage2, actionBean: DataRequestBean, inputParam: FetchedValue) {
        // Tracing errors are printed and swallowed, so a tracing failure never stops the request.
        try {
            spanProbe?.let {
                val fileInfo = inputParam.fileInfo.map { it.toMap() }
                it.setAttribute(mapOf(
                    "bizData" to inputParam.bizData,
                    "fileInfo" to fileInfo
                ))
                detailProbe = DataRequestProbe(it).apply {
                    params = mapOf(
                        "bizData" to inputParam.bizData,
                        "fileInfo" to fileInfo
                    )
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    private fun recordResponse(formPage: FormPage2, result: Map<String, Any?>?, expection: Exception?) {
        try {
            // A null result is recorded as an empty map, so the span always carries a result
            // attribute, even on failure or skip.
            spanProbe?.setAttribute("result", result ?: emptyMap<String, Any?>())
            expection?.let {
                spanProbe?.recordException(it)
            }
            // The probe is sent with the params stored in recordRequest plus the result, which is
            // null when the request failed or was skipped.
            detailProbe?.let{
                it.result = result
                it.sendProbe()
            }
        }catch (_: Exception){}
    }

    companion object {
        /**
         * Key under which completion updates are posted for subscribers to this handler's results.
         */
        val observerKey = "DataRequestHandler"
    }

}
