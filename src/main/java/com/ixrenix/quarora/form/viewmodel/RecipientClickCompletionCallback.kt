/*
 * Completion callback for a recipient event that clears the view model's loading flag, then either
 * builds the tree and opens the picker or shows a short error toast.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.widget.Toast
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.utils.translate
import com.ixrenix.quarora.util.ApaasUtils

class RecipientClickCompletionCallback(val viewModel: RecipientViewModel, val context: Context) : EventCompletionCallback {

    override fun handler(result: Boolean) {
        // Cleared first so that later list values are applied as the selection instead of stored.
        viewModel.isLoadingOptions = false
        if(result)viewModel.updateNodesAndJumpActivityTask()
        else Toast.makeText(context, translate(ApaasUtils.getResourcesString(R.string.error_get_serverdata)),Toast.LENGTH_SHORT).show()
    }
}
