/*
 * Extension functions on FormPage2 that find a form button's "onclicked" handler in the page bean
 * and then run or prepare that handler's "submitdata" action. exceASubmitAction goes from the
 * control code to its view model, then to the handler code, the matching page handler and its
 * submit action. It then builds the registered ActionHandler by reflection and reports the outcome
 * through the completion callback. prepareExceASubmitAction does the same lookup through
 * findButtonHandlerEventCode, checks the submit condition, then validates and fetches getter
 * values, turning failures into exceptions that carry user-facing messages.
 * executeEventExceptLogicCode marks matching submit actions as filtered in the event context
 * before running the event.
 */
package com.ixrenix.apaas.engine.approval

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueValidator
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataSubmitBean
import com.ixrenix.apaas.engine.bizuiengine.exception.ConstrainException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser

/**
 * Sets the property only when the control resolves to a FormViewModel; a missing code or another
 * view model type is silently ignored.
 */
fun FormPage2.setViewModel(code:String,porperty:String,value:String){
    dataVMSet.readVM {
        val vm = it.firstViewVM(code)
        if(vm is FormViewModel){

            vm.setProperty(porperty,value)
        }
    }
}

// 执行submitdata事件
@Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
fun FormPage2.exceASubmitAction(ctrlCode: String,completion: (result: Boolean) -> Unit){
    // The safe cast inside readVM yields null for both a missing and a non-form view model, so the
    // single check below covers both cases.
    val vm = dataVMSet.readVM {
        it.firstViewVM(ctrlCode) as? FormViewModel
    }
    if(vm !is FormViewModel){
        completion(false)
        return
    }

    // Only the first "onclicked" event is used; any later ones are ignored.
    val eventBean = vm.ctrlBean.eventList.firstOrNull {
        it.trigger == "onclicked"
    }
    if(eventBean == null){
        completion(false)
        return
    }
    val handleBean = eventBean.handler ?: run {
        completion(false)
        return
    }

    // The submit action is taken from the page handler whose code matches the button's handler
    val submitAction = this.pageBean.handlers?.firstOrNull { it.code == handleBean }?.actions?.firstOrNull {
        it.type == "submitdata"
    }

    if (submitAction == null) {
        completion(false)
        return
    }

    // Get the action handler class name
    val className = ActionRegister.getHandlerClass(submitAction.type)
    // An action type with no registered handler class ends in failure through completion instead
    // of an exception.
    if (className.isNullOrEmpty()) {
        completion(false)
        return
    }

    // Create an instance of the action handler
    val handlerClass: Class<*> = Class.forName(className)
    // Reflection failures propagate as the declared exceptions, and a class that is not an
    // ActionHandler fails this cast; in both cases completion is never called.
    val handler = handlerClass.newInstance() as ActionHandler

    // Execute the action
    val result = handler.runAction(this, EventContext(), submitAction)

    // An ASYNC result delays completion until waitResult delivers; every other result type
    // completes at once, with only YES counted as success.
    if (result.type == ActionResult.Type.ASYNC) {
        // Handle async action result
        val asyncResult = result as? AsyncActionResult ?: run{
            completion(false)
            return
        }

        // Wait for async result; only a YES result is reported as success
        asyncResult.waitResult(emptyArray()) { list ->
            val firstResult = list.firstOrNull()
            // For example, an empty list, a first entry that is not an ActionResult, or a first
            // entry of type NO all report false.
            if (firstResult != null && firstResult is ActionResult) {
                if(firstResult.type == ActionResult.Type.YES){
                    completion(true)
                }else{
                    completion(false)
                }
            } else {
                completion(false)
            }
        }
    } else {
        completion(result.type == ActionResult.Type.YES)
    }
}

/**
 * Returns true with the fetched values or throws; the shown paths never return false.
 */
@Throws(Exception::class)
fun FormPage2.prepareExceASubmitAction(ctrlCode: String): Pair<Boolean, FetchedValue> {
    try {
        val eventCode = findButtonHandlerEventCode(ctrlCode)
        if(eventCode == null){
            throw Exception("表单配置错误")
        }
        val handler = pageBean.handlers?.firstOrNull {
            it.code == eventCode
        }
        val submit = handler?.actions?.filterIsInstance<DataSubmitBean>()?.firstOrNull()
        if(submit == null){
            throw Exception("表单配置错误")
        }

        val logicCode = submit.condition
        // An empty condition, or one the parser does not treat as a logic expression, skips the
        // check and allows submission.
        if(logicCode.length > 0 && LogicExpressionParser.isLogicExpression(logicCode)){
            val conditionMet = LogicExpressionParser.executeConditionExpression2(this.uiFlyCodePage,logicCode)
            if(!conditionMet){
                throw Exception("不符合提交条件")
            }
        }

        // Getters are validated before their values are fetched, both within one readVM call, and
        // each GetterMixture gets a fresh EventContext.
        val values= this.dataVMSet.readVM {
            this.let { page ->
                ValueValidator.validateGettersValue(page.formID, it, ArrayList(submit.getter.map { getter ->
                    GetterMixture(
                        EventContext(),
                        getter
                    )
                }))
                ValueFetcher.fetchGettersValue(
                    this.uiFlyCodePage,
                    it, ArrayList(submit.getter.map {
                        GetterMixture(EventContext(), it)
                    }))
            }
        }
        return Pair(true, values!!)
    } catch (err: Exception) {
        // A ConstrainException is rethrown carrying its first error message, or "提交失败" if it has
        // none; the configuration errors thrown above keep their messages.
        if (err is ConstrainException) {
            val errLogMessage = err.errorMessage
            val errMessage = errLogMessage.firstOrNull() ?: "提交失败"
            throw Exception(errMessage)
        } else {
            // Other exceptions with a null or empty message are replaced by "提交异常"; the rest are
            // rethrown unchanged.
            if(err.message == null || err.message.isNullOrEmpty()){
                throw Exception("提交异常")
            }
            throw(err)
        }
    }
}

/**
 * Returns null when the control has no form view model, no "onclicked" event, or an event without
 * a handler.
 */
fun FormPage2.findButtonHandlerEventCode(ctrlCode: String): String?{
    // Find the view model for the specified control code
    val vm = dataVMSet.readVM { it.firstViewVM(ctrlCode) as? FormViewModel } ?: return null

    // Find the "onclicked" event for the button
    val eventBean = vm.ctrlBean.eventList.firstOrNull { it.trigger == "onclicked" }

    return eventBean?.handler
}

/**
 * If the page has no handlers, or none matches eventContext.handlerId, this returns without
 * running the event or invoking callback.
 */
fun FormPage2.executeEventExceptLogicCode(eventContext: EventContext, logicCode: String, callback: EventCompletionCallback?) {
    // 获取事件处理器
    val handlers = this.pageBean.handlers ?: return
    val handler = handlers.firstOrNull { it.code == eventContext.handlerId } ?: return

    for (action in handler.actions) {
        // Every submit action with the given logicCode goes into the context's filter list
        // before the event runs. A handler with no matching submit action adds nothing and
        // runs unfiltered.
        if (action is DataSubmitBean && action.logicCode == logicCode) {
            eventContext.addFilterAction(action.code)
        }
    }

    this.executeEvent(eventContext, callback)
}
