/*
 * Collects a trimmed, non-empty skip reason and returns it with RESULT_OK under the extra reason.
 * Leaving by back returns no OK result, and both callers then send nothing.
 */
package com.ixrenix.apaas.android.visitflow.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.showInfo

/**
 * Asks why a visit step is skipped; returns the written reason (extra [reason]) to the step's
 * screen, which started it under [requestCode].
 */
open class VisitSkipActivity : NavigationActivity() {
    companion object {
        /**
         * VisitFormPageActivity and VisitLightFormActivity both match on this code in
         * onActivityResult.
         */
        const val requestCode = 6201
        /**
         * Key of the reason extra in the returned intent.
         */
        const val reason = "skipreason"
    }

    /**
     * Protected so that subclasses such as VisitSkipReviewActivity can fill or lock the field and
     * hide the button after super.onCreate.
     */
    protected lateinit var reasonInput: EditText
    protected lateinit var submitButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationBar.setTitle(translate(getString(R.string.visit_skip_title)))
        setContentView(R.layout.activity_visit_skip)
        reasonInput = findViewById(R.id.visit_skip_reason)
        submitButton = findViewById(R.id.visit_skip_submit)
        submitButton.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                val text = reasonInput.text.toString().trim()
                // Blank or space-only input shows a hint and keeps the screen open without a
                // result.
                if (text.isEmpty()) {
                    showInfo(this@VisitSkipActivity, translate(getString(R.string.visit_skip_hint)))
                    return
                }
                setResult(Activity.RESULT_OK, Intent().putExtra(reason, text))
                finish()
            }
        })
    }
}
