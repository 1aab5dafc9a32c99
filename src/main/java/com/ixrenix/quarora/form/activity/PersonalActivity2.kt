/*
 * Hosts a form page inside this screen: on resume it asks FormPageNavigation for the page
 * identified by pageCode, hands it the navigation parameters and binds it to this activity as its
 * callback. The page then reaches the host through activity and renderBodyToView. renderBodyToView
 * returns content_form_root from the layout set in onCreate, so onCreate must run before the page
 * loads.
 */
package com.ixrenix.quarora.form.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.widget.activity.NoNavigationActivity

class PersonalActivity2 : NoNavigationActivity(), FormPage2Callback {

    var formPage: FormPage2? = null
        private set

    var navParam: FormPageNavHelper.NavParam? = null
        private set

    var pageCode = "902816413838872675"
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_form)
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // A non-null formPage makes later resumes skip loading, so the page is built once per
        // instance; a null result from startAPage is retried on each resume.
        if (formPage != null) return
        loadPage()
    }

    private fun loadPage() {
        try {
            this.formPage = FormPageNavigation.startAPage(pageCode)
            val currentPage = formPage ?: return
            // Unchecked cast; a null navParam gives the page null navigation params.
            currentPage.navigationParams = navParam?.param as Map<String, Any>?
            currentPage.binding(this)
        } catch (error: Exception) {
            // Errors from building or binding are logged and swallowed, and formPage keeps
            // whatever startAPage returned.
            error.printStackTraceAndLog()
        }
    }

    override val activity: Activity? get() {
        // Returns null once the activity is finishing or destroyed, so the page stops receiving a
        // dying activity.
        if (isFinishing || isDestroyed) return null
        return this
    }

    override fun renderPageTitle(anyElement: Any) {

    }

    override fun renderPageMenu(menu: View?) {

    }

    override fun renderBodyToView(): View {
        return findViewById(R.id.content_form_root)
    }
}
