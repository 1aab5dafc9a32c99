/*
 * Extension functions on FormPage2 that find a form control's view model, follow its first
 * "onclicked" event to a page-level handler, and then run or prepare that handler's data-submit
 * action. Every lookup reads the shared dataVMSet through readVM and then matches the event's
 * handler code against pageBean.handlers. exceASubmitAction runs the submit action and reports the
 * outcome through a callback. prepareExceASubmitAction only checks the submit condition, can
 * validate, fetches the getter values, and turns every failure into a thrown exception with a
 * message. executeEventExceptLogicCode marks matching submit actions as filtered on the context
 * before handing it to executeEvent.
 */
package com.ixrenix.apaas.engine.newapproval

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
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
 * Sets a property on the first FormViewModel found for code; if no control matches or its model is
 * not a FormViewModel, nothing happens.
 */
fun FormPage2.setViewModel(code: String, porperty: String, value: String) {
    dataVMSet.readVM { vms ->
        val ctrlVM = firstViewVM(vms, code) as? FormViewModel
        ctrlVM?.run {
            this.setProperty(porperty, value)
        }
    }
}

@Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
fun FormPage2.exceASubmitAction(ctrlCode: String, completion: (Boolean) -> Unit) {
    val ctrlVm = dataVMSet.readVM { vms ->
        firstViewVM(vms, ctrlCode) as? FormViewModel
    }

    // Each early exit calls completion(false) once, so the caller always gets exactly one answer.
    if (ctrlVm == null) {
        completion(false)
        return
    }

    val eventList = ctrlVm.ctrlBean.eventList

    // Only the first event with trigger "onclicked" is used, and any later ones are ignored.
    val buttonEvent = eventList.firstOrNull { it.trigger == "onclicked" }

    if (buttonEvent?.handler == null) {
        completion(false)
        return
    }

    var submitBean:ActionBean? = null
    // Within the matched handler, only the first action of type "submitdata" is taken.
    pageBean.handlers?.firstOrNull { it.code == buttonEvent.handler }?.let {
        submitBean = it.actions.firstOrNull { it.type == "submitdata" }
    }

    if (submitBean == null) {
        completion(false)
        return
    }

    // ActionRegister maps the action type to a class name, which is loaded by reflection. The
    // class needs a no-arg constructor and must implement ActionHandler, or the reflective call or
    // the cast throws.
    val name = ActionRegister.getHandlerClass(submitBean!!.type)
    if (name.isNullOrEmpty()) {
        completion(false)
        return
    }
    val handler = Class.forName(name).newInstance() as ActionHandler
    // The action runs with a fresh EventContext, so no state from the triggering event is passed
    // along.
    val result = handler.runAction(this, EventContext(), submitBean!!)

    // An ASYNC result delivers its outcome later through waitResult. Success means the first
    // callback element is an ActionResult whose type is YES.
    if (result.type == ActionResult.Type.ASYNC) {
        if (result !is AsyncActionResult) {
            completion(false)
            return
        }
        result.waitResult(emptyArray()) { res ->
            val bean = res.firstOrNull() as? ActionResult
            if (bean?.type == ActionResult.Type.YES) {
                completion(true)
            } else {
                completion(false)
            }
        }
        return
    } else {
        // A synchronous result succeeds only when its type is YES.
        val b = result.type == ActionResult.Type.YES
        completion(b)
        return
    }
}

/**
 * The result is always Pair(true, values), because every failure throws instead. JvmOverloads
 * gives Java callers a one-argument form with validate set to true.
 */
@JvmOverloads
@Throws(java.lang.Exception::class)
fun FormPage2.prepareExceASubmitAction(ctrlCode: String, validate: Boolean = true): Pair<Boolean, FetchedValue> {
    try {
        val handlerCode = findButtonHandlerEventCode(ctrlCode)
        if (handlerCode == null) {
            throw Exception("表单配置错误")
        }
            
        val handler = pageBean.handlers?.firstOrNull { it.code == handlerCode }
        val action = handler?.actions?.firstOrNull { it is DataSubmitBean}
            ?: throw Exception("表单配置错误")
            
        val submitBean = action as DataSubmitBean
        // 首先验证条件表达式
        val condition = submitBean.condition
        // The submit is refused only when a non-empty condition is a logic expression that
        // evaluates to false against uiFlyCodePage; other conditions are not checked here.
        if (condition.isNotEmpty() && 
            LogicExpressionParser.isLogicExpression(condition) && 
            !LogicExpressionParser.executeConditionExpression2(this.uiFlyCodePage, condition)
        ) {
            // 逻辑表达式不满足
            throw Exception("不符合提交条件")
        }
        
        // 读取虚拟DOM并获取值
        val value = dataVMSet.readVM { vms ->
            if (validate == true) {
                // Validation runs before fetching inside the same readVM, so a ConstrainException
                // stops the fetch.
                val getters = submitBean.getter.map { GetterMixture(EventContext(), it) }
                ValueValidator.validateGettersValue(formID, vms, getters)
            }
            // The getters are wrapped again for fetching, each with its own fresh EventContext.
            val getList = submitBean.getter.map { GetterMixture(EventContext(), it) }
            ValueFetcher.fetchGettersValue(this.uiFlyCodePage, vms, getList)
        }
        
        return Pair(true, value!!)
        
    } catch (e: Exception) {
        if (e is ConstrainException) {
            // A constraint failure is reported by its first error message, with a default text
            // when the list is empty.
            val errorMsg = e.errorMessage.firstOrNull() ?: "提交失败"
            throw Exception(errorMsg)
        } else if (e is Exception) {
            val msg = e.message
            // An exception with no message is replaced by one carrying a generic message; any
            // other is rethrown unchanged.
            if (msg.isNullOrEmpty()) {
                throw Exception("提交异常")
            } else {
                throw e
            }
        } else {
            throw e
        }
    }
}

/**
 * Returns the handler code of the control's first "onclicked" event, or null when the control, the
 * event or the handler is missing.
 */
fun FormPage2.findButtonHandlerEventCode(ctrlCode: String): String? {
    val ctrlVm = dataVMSet.readVM { vms ->
        firstViewVM(vms, ctrlCode) as? FormViewModel
    }
    
    if (ctrlVm == null) {
        return null
    }

    val eventList = ctrlVm.ctrlBean.eventList
    val buttonEvent = eventList.firstOrNull { it.trigger == "onclicked" }
    return buttonEvent?.handler
}

/**
 * 执行事件处理（过滤掉 logicCode 与参数 logicCode 相同的数据提交动作）
 */
fun FormPage2.executeEventExceptLogicCode(
    eventContext: EventContext,
    logicCode: String,
    callback: EventCompletionCallback?
) {


    // 找到对应的事件处理器
    val eventHandler = pageBean.handlers?.filter { it.code == eventContext.handlerId }?.firstOrNull()
    
    // When no handler matches, the event is dropped and callback is never invoked.
    if (eventHandler == null) {
        return
    }

    // 过滤掉排除的 logicCode
    eventHandler.actions.forEachIndexed { index, action ->
        if (action is DataSubmitBean) {
            // Each DataSubmitBean whose logicCode equals the argument has its code added to the
            // context's filter list, and that list goes with the context into executeEvent.
            val actionLogicCode = action.logicCode
            if (actionLogicCode == logicCode) {
                eventContext.addFilterAction(action.code)
            }
        }
    }

    // 执行事件
    executeEvent(eventContext, callback)
}
