/*
 * Runs a form submission action: it validates the getter values, gathers them as input, records
 * tracing data, optionally shows a progress dialog and sends the data through BizModelActor. The
 * outcome arrives through a callback. On success the setters write the response into the page
 * data, the page cache may be cleared and a tip is shown; on failure an error hint is shown. The
 * returned AsyncActionResult is then notified with true or false, while an exception thrown before
 * the call returns gives an immediate ERROR result instead. detailProbe is set by recordRequest
 * and read by recordResponse, so the request must be recorded first.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.ValueValidator
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataSubmitBean
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.DIStoreChase
import com.ixrenix.apaas.engine.bizuiengine.exception.ConstrainException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.SubmitMethod
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe.DataSubmitProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.sendProbe
import com.ixrenix.apaas.engine.form.handler.RequestResultTipHandler
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.showError

/**
 * 表单提交处理类型
 */
class DataSubmitHandler : ActionHandler() {

    /**
     * Because this is a field, it holds the probe from the latest recordRequest on this handler
     * instance; it stays null while spanProbe is null.
     */
    private var detailProbe: DataSubmitProbe? = null
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {

        // The cast sits outside the try, so a bean of another type throws ClassCastException to
        // the caller instead of producing an ERROR result.
        val thisActionBean = actionBean as DataSubmitBean
        // Returned to the caller without a value yet; the callbacks complete it later through
        // nofityResult.
        val actionResult = AsyncActionResult()

        // Validation runs first inside this try, so a ConstrainException stops the flow before
        // input is read, the request is recorded or a dialog opens.
        try {

            // 提交校验
            validate(formPage, eventContext, thisActionBean)

            // 获取输入参数
            val inputParams = getInputParams(formPage, eventContext, thisActionBean)

            //记录请求
            recordRequest(formPage, thisActionBean, inputParams)

            //记录数据中台支撑点
            recordDIStoreChase(formPage, thisActionBean, inputParams)

            //获取队列码和执行方式
            val submitMethod = SubmitMethod(thisActionBean.queue, thisActionBean.mode)

            // Display name of the request; for example, title "Order" and desc "Save" give "Order
            // Save".
            val requestName = formPage.title + " " + thisActionBean.desc

            // 开启提示框
            var isOpenProgress = false
            // The dialog opens when isShowHint is null, empty or "1"; any other value, such as
            // "0", suppresses it.
            if (thisActionBean.isShowHint.isNullOrEmpty() || thisActionBean.isShowHint == "1") {
                // Lets both callbacks close only a dialog that this call opened.
                isOpenProgress = true
                val processHint =
                    if (!thisActionBean.processHint.isNullOrEmpty()) thisActionBean.processHint else "正在提交数据，请稍候"
                ProgressDialog.Continue.open(activity, processHint)
            }

            // 执行提交
            val modelActor = BizModelActor(
                formPage.taskRequest,
                formPage.formID,
                spanProbe?.nextSpan()
            )
            // The result comes back through the callback, so exceHandler may return actionResult
            // before the submit finishes.
            modelActor.execBizSubmit2(
                thisActionBean.logicCode,
                requestName,
                submitMethod,
                inputParams,
                object : CompletionCallback<Map<String, Any>> {
                    // The response is recorded before anything else, and the setters write data
                    // before the cache is cleared and the tip is shown.
                    override fun successHandler(result: Map<String, Any>) {
                        //记录返回
                        recordResponse(formPage, result)

                        // 关闭提示框
                        if (isOpenProgress) {
                            ProgressDialog.Continue.close(500L)
                        }

                        //显示结果
                        setOutputData(formPage, eventContext, thisActionBean, result)

                        //清理缓存
                        if (formPage.cacheOperation.cacheSetting.submitEvents.contains(thisActionBean.code)
                            || formPage.cacheOperation.isCacheEnable
                        ) {
                            // Clears the cache when this action's code is listed in submitEvents
                            // or when page caching is enabled at all; with caching enabled, every
                            // successful submit clears it, whatever submitEvents holds.
                            formPage.cacheOperation.execCleanPageCacheImmediate()
                        }

                        //根据配置显示提示
                        RequestResultTipHandler.showTip(activity, result)

                        //处理下一个事件
                        actionResult.nofityResult(true)
                    }

                    // The response is recorded with a null result, so the span's result attribute
                    // becomes an empty map and the exception is attached.
                    override fun failHandler(e: Exception) {

                        //记录返回
                        recordResponse(formPage, null, e)

                        // 关闭提示框
                        if (isOpenProgress) {
                            ProgressDialog.Continue.close()
                        }

                        //提示错误
                        showFailHint(activity, formPage, actionBean, e)
                        // Reports false to the action chain after the hint is shown.
                        actionResult.nofityResult(false)
                    }
                },
            )

        } catch (e: Exception) {
            e.printStackTraceAndLog()
            // A ConstrainException shows its first message, or "校验错误" if the list is empty; other
            // exceptions go through showFailHint. In both cases an ERROR result replaces the async
            // one, so nofityResult is never called for this run.
            if (e is ConstrainException) {
                activity.showError(e.errorMessage.firstOrNull() ?: "校验错误")
            } else {
                showFailHint(activity, formPage, actionBean, e)
            }
            return ActionResult(ActionResult.Type.ERROR)
        }
        return actionResult

    }

    /**
     * 获取输入参数
     */
    private fun getInputParams(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: DataSubmitBean
    ): FetchedValue {
        val fetchedValue = FetchedValue()
        // readVM supplies the current view-model data as it, which ValueFetcher reads together
        // with the page.
        formPage.dataVMSet.readVM {
            val uiFlyCodePage = formPage.uiFlyCodePage
            // Each getter is wrapped with the same event context before its value is fetched.
            val getterMixtures = actionBean.getter.map {
                GetterMixture(eventContext, it)
            }
            val fetchedGettersValue =
                ValueFetcher.fetchGettersValue(uiFlyCodePage, it, getterMixtures)
            fetchedValue.appendFetchedValue(fetchedGettersValue)
        }
        return fetchedValue
    }

    /**
     * 设置输出参数
     */
    private fun setOutputData(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: DataSubmitBean,
        data: Map<String, Any>
    ) {
        // Each setter, bound to the event context, maps fields of the response into the data under
        // writeVM.
        formPage.dataVMSet.writeVM {
            val formID = formPage.formID
            val list = actionBean.setter.map {
                SetterMixture(eventContext, it)
            }
            ValueUpdater.updateSettersValue(formID, it, list, data)
        }
    }

    /**
     * 执行校验
     */
    private fun validate(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: DataSubmitBean
    ) {
        // Checks the same getter list that getInputParams reads later, so any error it throws
        // reaches exceHandler's catch before input is fetched.
        formPage.dataVMSet.readVM {
            val formID = formPage.formID
            val list = actionBean.getter.map {
                GetterMixture(eventContext, it)
            }
            ValueValidator.validateGettersValue(formID, it, list)
        }
    }

    /**
     * 记录数据中台支撑点
     */
    private fun recordDIStoreChase(
        formPage: FormPage2,
        actionBean: DataSubmitBean,
        fetchedValue: FetchedValue
    ) {
        try {
            // A missing probe gives empty ids, so the chase record is still submitted without
            // tracing.
            val traceId = spanProbe?.traceId ?: ""
            val spanId = spanProbe?.spanId ?: ""
            val rawValue = actionBean.rawValue

            DIStoreChase.submit(traceId, spanId, formPage, rawValue, fetchedValue)

        } catch (e: Exception) {
            // Failures are only printed, so this recording never stops the submit.
            e.printStackTrace()
        }
    }

    /**
     * 记录请求上报
     */
    private fun recordRequest(
        formPage: FormPage2,
        actionBean: DataSubmitBean,
        fetchedValue: FetchedValue
    ) {
        try {
            // Nothing is recorded without a span probe, and detailProbe keeps its previous value.
            spanProbe?.let { spanProbe ->
                spanProbe.setAttribute(mapOf("bizData" to fetchedValue.bizData,
                    "fileInfo" to fetchedValue.fileInfo.map {
                        it.toMap()
                    }
                ))
                // Stored for recordResponse; its params repeat the span attribute, with each file
                // info converted by toMap.
                val probe = DataSubmitProbe(spanProbe)
                detailProbe = probe
                probe.params = mapOf("bizData" to fetchedValue.bizData,
                    "fileInfo" to fetchedValue.fileInfo.map {
                        it.toMap()
                    }
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 记录返回结果上报
     */
    private fun recordResponse(
        formPage: FormPage2,
        result: Map<String, Any>?,
        expection: Exception? = null
    ) {
        try {
            // A null result is recorded as an empty map.
            spanProbe?.setAttribute("result", result ?: emptyMap<String, Any>())
            expection?.let {
                spanProbe?.recordException(it)
            }
            // The result is attached and the probe is sent only if recordRequest created it.
            detailProbe?.let {
                it.result = result
                it.sendProbe()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
