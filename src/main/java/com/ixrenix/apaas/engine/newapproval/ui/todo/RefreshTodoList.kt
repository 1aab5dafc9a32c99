package com.ixrenix.apaas.engine.newapproval.ui.todo

/** The GlobalObservable key posted when a flow changed, so that the approval lists reload. */
object RefreshTodoList {
    const val observerKey = "approval_refresh_todo_list"
}
