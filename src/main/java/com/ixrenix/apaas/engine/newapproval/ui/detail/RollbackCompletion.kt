/*
 * Handles the rollback step's result, and both paths close the activity's progress indicator.
 * Success then opens the support screen in TYPE_ROLLBACK mode with NewPersonHandler.NULL, while
 * failure runs the inherited failHandler before closing it.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.CompletionCallback

internal class RollbackCompletion(private val activity: DetailActivity) :
    CompletionCallback<ProcessDetail> {


    override fun successHandler(result: ProcessDetail) {
        activity.closeProgress()
        activity.startSupportActivity(null, null, "TYPE_ROLLBACK", NewPersonHandler.NULL)
    }

    override fun failHandler(e: Exception) {
        super.failHandler(e)
        activity.closeProgress()
    }
}
