/*
 * Submits a visit-work form page's data and moves the visit flow on once the server answers.
 * Inputs bound by getters are checked against the page view models, gathered into a FetchedValue,
 * and extended with parameters from the current visit step. They are then sent through
 * BizModelActor.execBizSubmit2, whose callback finishes the returned AsyncActionResult. On success
 * the code writes outputs back, may clear the page cache, refreshes step status and may go to the
 * next step; on failure it shows a hint. recordRequest sets detailProbe before recordResponse
 * reads it.
 */
package com.ixrenix.apaas.android.visitflow.action

import android.app.Activity

import com.ixrenix.apaas.android.visitflow.StepSubmitParam
import com.ixrenix.apaas.android.visitflow.VisitFormPage
import com.ixrenix.apaas.android.visitflow.VisitWorkConst
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.android.visitflow.bean.VisitWorkDataSubmitBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.ValueValidator
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.DIStoreChase
import com.ixrenix.apaas.engine.bizuiengine.exception.ConstrainException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.SubmitMethod
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe.VisitWorkDataSubmitProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.sendProbe
import com.ixrenix.apaas.engine.form.handler.RequestResultTipHandler
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.showError

import java.util.LinkedHashMap

class VisitWorkDataSubmitHandler : ActionHandler() {

	/**
	 * Set by recordRequest only when spanProbe exists; recordResponse fills its result and sends
	 * it.
	 */
	private var detailProbe: VisitWorkDataSubmitProbe? = null

	/**
	 * Returns the AsyncActionResult once the submit is dispatched, or an ERROR result at once when
	 * validation or request setup throws.
	 */
	override fun exceHandler(
		activity: Activity,
		formPage: FormPage2,
		eventContext: EventContext,
		actionBean: ActionBean,
	): ActionResult {
		// The cast sits outside the try, so a bean of another type throws out of this method
		// instead of reaching the catch below.
		val actionBean = actionBean as VisitWorkDataSubmitBean
		val asyncActionResult = AsyncActionResult()
		try {
			// A failed check throws ConstrainException here, so nothing is fetched or sent and the
			// catch shows the first message.
			validate(formPage, eventContext, actionBean);

			val fetchedValue = getInputParams(formPage, eventContext, actionBean)

			val vws = getCurrentVisitWorkStep(formPage)
			// When no step can be found, an empty map is appended, so bizData gets no step fields.
			val stepParam = vws?.let { StepSubmitParam.paramFrom(it) } ?: mapOf()
			fetchedValue.appendBizData(stepParam)

			recordRequest(formPage, actionBean, fetchedValue)
			recordDIStoreChase(formPage, actionBean, fetchedValue)

			val event = SubmitMethod(actionBean.queue, actionBean.mode)
			val logName = formPage.title.plus(" ").plus(actionBean.desc)
			// An empty isShowHint or "1" shows the dialog; any other value, such as "0", submits
			// without it.
			val isShowProcess = (actionBean.isShowHint.isEmpty() || actionBean.isShowHint == "1")
			if (isShowProcess) {//是否显示提交进度提示
				// An empty processHint falls back to the built-in waiting text.
				val hint = if (actionBean.processHint.length > 0) {//自定义进度提示文本
					actionBean.processHint
				} else {
					"正在提交数据，请稍候..."
				}
				ProgressDialog.Continue.open(activity, hint)
			}

			recordRequest(formPage, actionBean, fetchedValue)
			// The submit runs under a child span taken from spanProbe, or none when there is no
			// probe.
			BizModelActor(
				formPage.taskRequest,
				formPage.formID,
				spanProbe?.nextSpan()
			).execBizSubmit2(
				actionBean.logicCode,
				logName,
				event,
				fetchedValue,
				object : CompletionCallback<Map<String, Any>> {
					override fun successHandler(data: Map<String, Any>) {
						recordResponse(formPage, data, null)

						if (isShowProcess) {
							ProgressDialog.Continue.close()
						}

						//设置输出值
						setOutputData(formPage, eventContext, actionBean, data)

						//清除页面缓存
						if (formPage.cacheOperation.cacheSetting.submitEvents.contains(actionBean.code) || formPage.cacheOperation.isCacheEnable) {
							formPage.cacheOperation.execCleanPageCacheImmediate()
						}

						//是否显示提交结果提示
						RequestResultTipHandler.showTip(activity, data)

						// 提交后更新步骤状态
						VisitWorkNavigation.refreshStepStatus()
						//跳转到下一个步骤
						if (formPage.pageBean.type == VisitWorkConst.submitFormPageType) {
							// The next-step data is copied from the bean's nextStep into a plain
							// string map for VisitWorkNavigation.
							val nextStep = LinkedHashMap<String, String>();
							nextStep["type"] = actionBean.nextStep.type
							nextStep["pageCode"] = actionBean.nextStep.pageCode
							nextStep["pageCount"] = actionBean.nextStep.pageCount

							if (vws != null) {
								VisitWorkNavigation.gotoNextStep(activity, vws, nextStep)
							} else {
								spanProbe?.addLog("当前步骤信息为空")
							}
						} else {
							spanProbe?.addLog("无法转跳,表单类型不为".plus(VisitWorkConst.submitFormPageType))
						}

						// Marks the action successful only after outputs, tips and navigation have
						// run.
						asyncActionResult.nofityResult(true)
					}

					override fun failHandler(e: Exception) {
						recordResponse(formPage, null, e)

						if (isShowProcess) {
							ProgressDialog.Continue.close()
						}
						showFailHint(activity, formPage, actionBean, e)

						asyncActionResult.nofityResult(false)
					}
				},
			)
		} catch (e: Exception) {
			e.printStackTraceAndLog()
			if (e is ConstrainException) {
				// 只弹窗提示第一个错误
				val hint: String = e.errorMessage.firstOrNull() ?: "校验错误"
				activity.showError(hint)
			} else {
				showFailHint(activity, formPage, actionBean, e)
			}
			return ActionResult(ActionResult.Type.ERROR)
		}
		return asyncActionResult
	}

	/**
	 * 获取输入参数
	 */
	private fun getInputParams(
		formPage: FormPage2,
		eventContext: EventContext,
		actionBean: VisitWorkDataSubmitBean,
	): FetchedValue {
		val value = FetchedValue()
		// Getter values for the action are fetched from the page view models and merged into value
		// inside the readVM callback.
		formPage.dataVMSet.readVM { pageVMs ->
			val value2 = ValueFetcher.fetchGettersValue(
				formPage.uiFlyCodePage,
				pageVMs,
				actionBean.getter.map { GetterMixture(eventContext, it) },
			)
			value.appendFetchedValue(value2)
		}
		return value
	}

	/**
	 * 设置输出值
	 */
	private fun setOutputData(
		formPage: FormPage2,
		eventContext: EventContext,
		actionBean: VisitWorkDataSubmitBean,
		data: Map<String, Any?>,
	) {
		// Each setter picks its field from the response data and writes it into the page view
		// model.
		formPage.dataVMSet.writeVM { pageVM ->
			ValueUpdater.updateSettersValue(
				formPage.formID, pageVM, actionBean.setter.map { SetterMixture(eventContext, it) }, data
			)
		}
	}

	@Throws(Exception::class)
	private fun validate(
		formPage: FormPage2,
		eventContext: EventContext,
		actionBean: VisitWorkDataSubmitBean,
	) {
		// Runs the same getter list as getInputParams, so a value rejected here is never
		// submitted.
		formPage.dataVMSet.readVM { pageVMs ->
			ValueValidator.validateGettersValue(formPage.formID, pageVMs, actionBean.getter.map { GetterMixture(eventContext, it) })
		}
	}

	private fun recordDIStoreChase(formPage: FormPage2, actionBean: VisitWorkDataSubmitBean, fetchedValue: FetchedValue) {
		// Trace errors are printed and swallowed, so the submit itself goes ahead.
		try {
			DIStoreChase.submit(
				traceId = spanProbe?.traceId ?: "",
				spanId = spanProbe?.spanId ?: "",
				formPage = formPage,
				dataSubmitBean = actionBean.rawValue,
				fetchedValue = fetchedValue
			)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	private fun recordRequest(
		formPage: FormPage2,
		actionBean: VisitWorkDataSubmitBean,
		fetchedValue: FetchedValue,
	) {
		try {
			// With no spanProbe nothing is recorded and detailProbe is left as it was.
			spanProbe?.apply {
				setAttribute(
					mapOf(
						"bizData" to fetchedValue.bizData,
						"fileInfo" to fetchedValue.fileInfo.map { it.toMap() }
					)
				)
				detailProbe = VisitWorkDataSubmitProbe(this).apply {
					params = mapOf(
						"bizData" to fetchedValue.bizData,
						"fileInfo" to fetchedValue.fileInfo.map { it.toMap() }
					)
				}
			}

		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	private fun recordResponse(
		formPage: FormPage2,
		result: Map<String, Any?>?,
		expection: Exception?,
	) {
		try {
			spanProbe?.apply {
				// A null result, as on failure, is stored as an empty map.
				setAttribute("result", result ?: mapOf<String, Any?>())
			}
			if (expection != null) {
				spanProbe?.recordException(expection)
			}

			// The detail probe is sent on both success and failure, with a null result on failure.
			detailProbe?.let {
				it.result = result
				it.sendProbe()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	private fun getCurrentVisitWorkStep(formPage: FormPage2): VisitWorkStepModel? {
		// Looks for the step in three places in turn: the visitWorkStep of a VisitFormPage, then a
		// map-valued navigation parameter wrapped in VisitWorkStepModel, and last
		// VisitWorkNavigation's fallback step. A navigation value that is not a map counts as
		// absent.
		return ((if (formPage is VisitFormPage) formPage else null)?.visitWorkStep
			?: formPage.navigationParams?.get(VisitWorkConst.visitWorkStep)
				?.let { if (it is Map<*, *>) VisitWorkStepModel(it as Map<String, String>) else null }
			?: run {
				val vws = VisitWorkNavigation.unbelievableVisitWorkStep
				// Use of the fallback step is logged as an event, with its raw data or an empty
				// map.
				spanProbe?.apply {
					addEvent(
						"log", mutableMapOf(
							"tip" to "使用不可信步骤信息",
							"vws" to (vws?.raw ?: mapOf<String, String>()),
						)
					)
				}
				vws
			})
	}
}
