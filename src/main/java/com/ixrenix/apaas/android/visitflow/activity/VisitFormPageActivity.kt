/*
 * Hosts a visit step's form in this screen's own layout and hands the form engine the body, the
 * submit container and the submit button from that layout. When VisitSkipActivity comes back with
 * OK, the written reason is passed to the VisitFormPage.
 */
package com.ixrenix.apaas.android.visitflow.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.android.visitflow.VisitFormPage
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2

/**
 * Screen of a visit step's form page (page type 62): the form, its submit button, and the skip
 * reason that VisitSkipActivity returns to the page.
 */
class VisitFormPageActivity : FormPageBaseActivity2(), VisitFormPage.Callback {
    private lateinit var rootView: View

    override fun configScaffold() {
        super.configScaffold()
        // The layout must be set before rootView is looked up, because findViewById searches the
        // content view that was just set.
        setContentView(R.layout.activity_visit_form_page)
        rootView = findViewById(R.id.paasform)
    }

    /**
     * Returns rootView, so this is valid only after configScaffold has run.
     */
    override fun renderBodyToView(): View = rootView

    override fun getSubmitButtonContainer(): ViewGroup = findViewById(R.id.visit_form_submit_container)

    override fun getSubmitButton(): Button = findViewById(R.id.visit_form_submit_button)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled skips are left to the base class. A missing reason
        // extra arrives as an empty string. If formPage is not a VisitFormPage, the reason is
        // dropped.
        if (requestCode == VisitSkipActivity.requestCode && resultCode == Activity.RESULT_OK) {
            (formPage as? VisitFormPage)?.recvSkipReason(data?.getStringExtra(VisitSkipActivity.reason) ?: "")
        }
    }
}
