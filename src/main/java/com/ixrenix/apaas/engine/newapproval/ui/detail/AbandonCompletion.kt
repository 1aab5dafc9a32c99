/*
 * When the abort step succeeds, this opens the activity's support screen in TYPE_ABORT mode with
 * NewPersonHandler.NULL and ignores the returned ProcessDetail. Failures fall to
 * CompletionCallback's default failHandler.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.CompletionCallback

internal class AbandonCompletion(private val activity: DetailActivity) :
    CompletionCallback<ProcessDetail> {

    override fun successHandler(result: ProcessDetail) {
        activity.startSupportActivity(null, null, "TYPE_ABORT", NewPersonHandler.NULL)
    }
}
