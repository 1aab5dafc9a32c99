/*
 * Binds a report page to a local BackendServer and runs its two report actions. rp_datarequest
 * fills the report control rp1 from data code R1001, and rp_conditionrequest fills the dropdown
 * store with the choices of RP1001. The first two cases log in by posting to the server's login
 * API, store the tokens in TokenStore and bind the page directly. The third logs the demo user in
 * with the engine's base data and opens the server's P_REPORT page through FormPageActivity2.
 * Results are read as the texts of every TextView under the page's view.
 */
package com.ixrenix.apaas.vm.scene.report

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.registerDefaultAction
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.vm.VMService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.ixrenix.apaas.testsupport.bindPage
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A report page's rp_datarequest and rp_conditionrequest actions against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportRequestTest {
    /**
     * JUnit makes a new instance for each case, so each case gets its own started server, stopped
     * after it.
     */
    private val server = BackendServer().apply { start() }

    @After
    fun stop() = server.stop()

    private val protocol = """{pageinfo:{code:'RP', title:'Sales', type:'1'},
        view:{body:{type:'layout', code:'root', content:[{type:'dropdownbox', code:'store', title:'Store'},
            {type:'report', code:'rp1', title:'Sales'}]}},
        presenter:{handlers:[{code:'load', actions:[{type:'rp_datarequest', reportctrlcode:'rp1', datacode:'R1001'}]},
            {code:'stores', actions:[{type:'rp_conditionrequest', conditionctrlcode:'store', datacode:'RP1001'}]}]}}"""

    /**
     * Collects the texts of all TextViews under view, depth first, so a shown value can be found
     * without knowing the layout.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private lateinit var page: FormPage2
    private lateinit var body: FormDynamicView

    /**
     * Order matters: the endpoint and tokens are set before any request, and the actions and
     * widgets are registered before the page is bound.
     */
    private fun openReportPage() {
        QuaroraServicese.startup()
        BizHttpAddress.bizEndpoint = server.baseUrl
        // A blocking request through BizTaskGroup; dataAsMap gives the login's data fields.
        val login = BizTaskGroup().request(BizServiceTask::class) {
            it.postBizURIRequest2("/api/auth/login", mapOf("username" to "demo", "password" to "demo1234"))
        }.dataAsMap()
        // The token, its expiry and the refresh token, as the server's login returns them.
        TokenStore.store(login["token"] as String, login["tokenexpires"] as String, login["refreshtoken"] as String)
        registerDefaultAction()
        VMService.startup()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        bindPage(host, protocol).let { page = it.first; body = it.second }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs a page handler and waits for its request to come back. */
    private fun run(handler: String, done: () -> Boolean) {
        page.executeEvent(EventContext().apply { handlerID = handler }, null)
        // Waits up to 10 seconds and drains the main looper between checks; on timeout it returns
        // without error, and the caller's assertion fails, showing the texts.
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theReportControlShowsTheRowsTheServerSums() {
        openReportPage()
        // The server's sums for R1001 include 72; the wait ends once that value is shown.
        run("load") { texts(body).contains("72") }
        // The message lists every text found, so a failure shows what was rendered.
        assertTrue(texts(body).toString(), texts(body).containsAll(listOf("Sales", "1001", "72")))
    }

    @Test
    fun theConditionControlGetsTheChoicesOfTheReportParameter() {
        openReportPage()
        // The dropdown's view model, found by its code among the page's data view models.
        val store = page.dataVMSet.readVM { firstViewVM(it, "store") } as SimpleValueProtocol
        // a key is shown by the text of its choice only once the choices have come
        run("stores") { store.updateValue("1002", null); texts(body).contains("Hilltop Grocery") }
        assertTrue(texts(body).toString(), texts(body).contains("Hilltop Grocery"))
        // The value stays the key 1002 while its choice's text is shown.
        assertEquals("1002", store.fetchValue(null))
    }

    @Test
    fun theDemoReportPageTakesItsFragmentFromTheServer() {
        // engine = true also downloads the base data the engine needs to open a page from the
        // server.
        val host = loginAsDemo(server, engine = true)
        var screen: FormPageActivity2? = null
        try {
            // start only launches an intent; the host's next started intent is taken and built
            // into the activity.
            FormPageActivityEntry.start(host, "P_REPORT", null)
            screen = Robolectric.buildActivity(FormPageActivity2::class.java, shadowOf(host).nextStartedActivity).setup().get()
            // the fragment RD1001 brings the store filter and the handler that loads its choices
            await { screen.formPage?.dataVMSet?.readVM { firstViewVM(it, "storeid") } != null }
            // The class's page field points at the screen's page, so run() sends its events there.
            page = screen.formPage!!
            val store = page.dataVMSet.readVM { firstViewVM(it, "storeid") } as SimpleValueProtocol
            // h_stores is the handler from the fragment; texts are read from the whole window,
            // since there is no directly bound body.
            run("h_stores") { store.updateValue("1002", null); texts(screen.window.decorView).contains("Hilltop Grocery") }
            assertTrue(texts(screen.window.decorView).toString(), texts(screen.window.decorView).contains("Hilltop Grocery"))
        } finally {
            // left as a user leaves it, so the load's progress dialog, shared by the next pages, is not dismissed on a stale window
            screen?.finish()
            LoginOperation.forceLogoutIfNeed()
            TrueTimeService.resume()
        }
    }
}
