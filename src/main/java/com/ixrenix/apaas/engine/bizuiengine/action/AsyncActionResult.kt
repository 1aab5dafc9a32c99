/*
 * Lets an action pause the action chain and resume it later. The caller stores the remaining
 * actions and a continuation with waitResult. The async work then calls nofityResult, which first
 * tells any listener set through setListenNofity and then runs the continuation. The continuation
 * gets an AsyncResultBean placed ahead of the remaining actions.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 异步Action结果
 */
class AsyncActionResult : ActionResult(Type.ASYNC) {

    private var nextActions: Array<ActionBean>? = null
    private var continueRun: ((Array<ActionBean>) -> Unit)? = null

    private var listenNotify: ((Boolean) -> Unit)? = null

    /**
     * 等待异步Action结果，拿到结果继续执行Action
     */
    fun waitResult(
        nextActions: Array<ActionBean>,
        continueRun: (Array<ActionBean>) -> Unit
    ) {
        this.nextActions = nextActions
        this.continueRun = continueRun
    }

    /**
     * 异步Action完成时必须调用该方法通知执行结果
     */
    fun nofityResult(result: Boolean) {
        //通知上层异步操作完成
        listenNotify?.invoke(result)

        //返回结果构造返回结果bean放到Action列表首位
        val returnBean = AsyncResultBean(result)
        // When no actions were stored, the continuation still receives a list that holds only the
        // result bean.
        val taskList = if (nextActions.isNullOrEmpty()) {
            arrayListOf<ActionBean>()
        } else {
            nextActions?.toMutableList()
        }
        taskList?.add(0, returnBean)
        //继续执行后续Action
        continueRun?.invoke(taskList!!.toTypedArray())
    }

    /**
     * 监听异步操作结束
     */
    fun setListenNofity(result: (Boolean) -> Unit) {
        this.listenNotify = result
    }
}
