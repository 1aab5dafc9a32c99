package com.ixrenix.apaas.android.visitflow.activity

import android.os.Bundle
import android.view.View

/**
 * Shows, read-only, the reason a visit step was skipped (extra "skip"), from a visit record.
 */
class VisitSkipReviewActivity : VisitSkipActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reasonInput.setText(intent.getStringExtra("skip") ?: "")
        reasonInput.isEnabled = false
        submitButton.visibility = View.GONE
    }
}
