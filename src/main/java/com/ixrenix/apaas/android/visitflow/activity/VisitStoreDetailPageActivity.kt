package com.ixrenix.apaas.android.visitflow.activity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ixrenix.apaas.android.visitflow.VisitStoreDetailPage
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2

/**
 * Screen of the store detail page (page type 60): the form, and below it the "visit" and "miss"
 * buttons that VisitStoreDetailPage shows once the store is loaded.
 */
class VisitStoreDetailPageActivity : FormPageBaseActivity2(), VisitStoreDetailPage.Callback {
    private lateinit var rootView: View

    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_visit_store_detail)
        rootView = findViewById(R.id.paasform)
    }

    override fun renderBodyToView(): View = rootView

    override val visitButtonContainer: ViewGroup
        get() = findViewById(R.id.visit_store_buttons)
    override val visitButton: Button
        get() = findViewById(R.id.visit_store_visit_button)
    override val missButton: Button
        get() = findViewById(R.id.visit_store_miss_button)
}
