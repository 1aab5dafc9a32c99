package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.view.View
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import ixrenix.quarora.workreports.view.RecipientView

/**
 * A tap on the recipient field: the click event loads the candidate recipients (updateValue stores
 * them while isLoadingOptions is set), then the completion callback opens the picker.
 */
class RecipientClickHandler(
    private val event: EventTriggerBean?,
    private val viewModel: RecipientViewModel,
    private val context: Context,
) : RecipientView.RecipientClickListener {

    override fun onRecipientClick(view: View) {
        if (viewModel.isReadonly) return
        viewModel.isLoadingOptions = true
        viewModel.execEvent2(event, RecipientClickCompletionCallback(viewModel, context))
    }
}
