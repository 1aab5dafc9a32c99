/*
 * After a successful step, this opens ApprovalCommActivity with the activity's pageId under
 * DetailSupportActivity.ID_TAG. It starts that activity for a result, so the reply reaches
 * DetailActivity's onActivityResult under request code 1012.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.content.Intent
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.ui.comm.ApprovalCommActivity
import com.ixrenix.apaas.utils.CompletionCallback

internal class CommActivityCompletion(private val activity: DetailActivity) :
    CompletionCallback<ProcessDetail> {
    override fun successHandler(result: ProcessDetail) {
        val intent = Intent(activity, ApprovalCommActivity::class.java)
        intent.putExtra(DetailSupportActivity.ID_TAG, activity.pageId)
        activity.startActivityForResult(intent, 1012)
    }
}
