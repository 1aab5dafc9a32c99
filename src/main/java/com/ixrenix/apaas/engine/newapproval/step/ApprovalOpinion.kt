package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.newapproval.model.detail.Choice

/** The choice taken on a task (its number as in ApprovalOptions) and the comments given with it. */
class ApprovalOpinion(var comments: String, val choice: Choice?) {
    val choiceId: Int = choice?.choiceId?.toIntOrNull() ?: ApprovalOptions.UNKNOWN.i
    val choiceName: String = choice?.choiceName ?: ""
}
