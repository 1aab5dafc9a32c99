/*
 * Once the step succeeds, this opens the support screen in TYPE_SHARE mode with
 * NewPersonHandler.MULTI, whereas the abort, rollback and transform callbacks pass NULL.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.CompletionCallback

internal class ShareCompletion(private val activity: DetailActivity) :
    CompletionCallback<ProcessDetail> {

    override fun successHandler(result: ProcessDetail) {
        activity.startSupportActivity(null, null, "TYPE_SHARE", NewPersonHandler.MULTI)

    }
}
