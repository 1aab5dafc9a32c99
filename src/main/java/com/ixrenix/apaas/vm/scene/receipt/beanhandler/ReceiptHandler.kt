/*
 * Handles a receipt action. It reads the amount and name from the form's view models, packs them
 * with the bean's settings and the fetched order input into an intent, and starts ReceiptActivity.
 * After the launch it registers a listener on ReceiptRequestManager, so that event codes raised by
 * the receipt screen run on the calling form page. The action returns YES as soon as the activity
 * is started and does not wait for a result.
 */
package com.ixrenix.apaas.vm.scene.receipt.beanhandler

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.scene.receipt.OnExcEventListener
import com.ixrenix.apaas.vm.scene.receipt.ReceiptActivity
import com.ixrenix.apaas.vm.scene.receipt.ReceiptRequestManager
import java.io.Serializable

class ReceiptHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // This is a cast that also makes the parameter a ReceiptBean; any other bean type throws
        // ClassCastException here.
        actionBean as ReceiptBean

        val amount = getAmount(formPage, actionBean.amount)
        val receiptname = getReceiptName(formPage, actionBean.receiptName)

        val intent = Intent(activity, ReceiptActivity::class.java)
        intent.putExtra("amount", amount)
        intent.putExtra("receiptname", receiptname)
        intent.putExtra("formId", formPage.formID)
        // For the "qufuba" service, fixed interface identifiers and the flag "1" are sent and the
        // bean's interfaces are ignored. Otherwise the configured interfaces are passed with the
        // flag "0".
        if ("qufuba" == actionBean.service) { //渠付吧收银台
            intent.putExtra("getreceipturl", "1120878392602923095")
            intent.putExtra("receiptwithcode", "1120878392602923097")
            intent.putExtra("getstatus", "1120878392602923093")
            intent.putExtra("qufuba", "1")
        } else {
            intent.putExtra("getreceipturl", actionBean.interfaces.getReceiptURL)
            intent.putExtra("receiptwithcode", actionBean.interfaces.receiptWithCode)
            intent.putExtra("getstatus", actionBean.interfaces.getStatus)
            intent.putExtra("qufuba", "0")
        }
        intent.putExtra("exceptionhandling", actionBean.exceptionHandling)
        intent.putExtra("complationhandling", actionBean.complationHandling)
        intent.putExtra("orderinfoStr", actionBean.orderInfoStr)
        // putStringArrayListExtra requires an ArrayList, so the channels array is copied into one.
        intent.putStringArrayListExtra("channels", ArrayList(actionBean.channels.toList()))

        val inputParams = getInputParams( formPage,eventContext, actionBean)
        val  bundle =  Bundle()
        // bizData is cast so it can go into the Bundle. A non-serializable value throws
        // ClassCastException here, while null is stored as null.
        bundle.putSerializable("inputParam", inputParams.bizData as Serializable?)
        intent.putExtras(bundle)

        activity.startActivity(intent)

        // 收银台回调的事件交给当前页面执行
        ReceiptRequestManager.onExcEventListener = (object : OnExcEventListener {
            // The listener sits in one shared slot, so each receipt action replaces the previous
            // one. Each event code becomes the handlerID of a fresh EventContext that runs on this
            // form page with a null second argument.
            override fun excEvent(eventCode: String) {
                formPage.executeEvent(EventContext().apply { handlerID = eventCode }, null)
            }
        })

        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * Wraps each orderinfo getter with the current event context, fetches their values inside a
     * read of the form's view models, and appends them to one FetchedValue.
     */
    private fun getInputParams(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ReceiptBean
    ): FetchedValue {
        val fetchedValue = FetchedValue()
        formPage.dataVMSet.readVM {
            val outerFV = ValueFetcher.fetchGettersValue(
                formPage.uiFlyCodePage,
                it,
                actionBean.orderinfo.map { dataGetterBean ->
                    GetterMixture(eventContext,dataGetterBean)
                })
            fetchedValue.appendFetchedValue(outerFV)
        }
        return fetchedValue
    }

    /**
     * 获取金额
     */
    private fun getAmount(formPage: FormPage2,  ctrlCode: String): String {
        // Finds the first view model bound to ctrlCode. A simple value control yields its value,
        // or "" if that is null. Any other result, including null, gives "0.00". The result of
        // readVM is cast to String.
        return formPage.dataVMSet.readVM { dataVMs ->
            val valueVM = firstViewVM(dataVMs, ctrlCode)
            if (valueVM is SimpleValueProtocol) {
                valueVM.fetchValue(null)  ?: ""
            } else {
                "0.00"
            }
        } as String
    }

    /**
     * 获取收银台名称
     */
    private fun getReceiptName(formPage: FormPage2,  ctrlCode: String): String {
        // Uses the same lookup as getAmount, but falls back to "" rather than "0.00" when the
        // control is not a simple value.
        return formPage.dataVMSet.readVM { dataVMs ->
            val valueVM = firstViewVM(dataVMs, ctrlCode)
            if (valueVM is SimpleValueProtocol) {
                valueVM.fetchValue(null)  ?: ""
            } else {
                ""
            }
        } as String
    }

}
