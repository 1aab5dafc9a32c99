package com.ixrenix.apaas.engine.newapproval.ui.comm

/** Loads the members that may be mentioned in a comment (the task's member tree) into the callback. */
internal fun ApprovalCommActivity.loadCommData(callback: CommMemberCallback) {
    vm.getSelectionList(callback)
}

/** The members are loaded: the progress closes and the member picker opens. */
internal fun refreshCommList(activity: ApprovalCommActivity) {
    activity.closeProgress()
    activity.showDialog()
}
