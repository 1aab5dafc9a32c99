package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import backend.DataRoutes
import com.ixrenix.apaas.android.lightform.LightFormRegister
import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitLightFormActivity
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.widget.view.menu.MenuItemValue
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitStepPageActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity
import com.ixrenix.apaas.android.visitflow.widget.VisitStepListView
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.time.Duration
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.afollestad.materialdialogs.MaterialDialog
import org.robolectric.shadows.ShadowDialog
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.widget.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A store visit walked against the backend stand-in, as the program joins it: the start-up
 * registrations, login and offline data, then the store detail page (type 60) that a store link
 * opens, its visit button, the step list (type 61) and each step's light form.
 */
@RunWith(RobolectricTestRunner::class)
class VisitFlowTest {

    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    private lateinit var host: AppCompatActivity

    @Before
    fun login() {
        LightFormRegister.register()
        VisitflowRegister.register()
        host = loginAsDemo(server, engine = true)
    }

    @After
    fun logout() {
        LoginOperation.forceLogoutIfNeed()
        TrueTimeService.resume()
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        await { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun tap(view: View) {
        view.performClick()
        // the click guard of the app's buttons lets the next click through a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    private fun <T> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), cls) }
        else -> null
    }

    /** What the light-form web app sends when its form is submitted ("complete"). */
    private fun VisitLightFormActivity.pageCompletes() {
        val injector = shadowOf(webView.getChildAt(0) as WebView).getJavascriptInterface("BridgeInjector")
        injector.javaClass.getMethod("postMessage", String::class.java).invoke(injector, Gson().toJson(mapOf("handlerName" to "operation",
            "data" to Gson().toJson(mapOf("name" to "complete", "params" to mapOf("collectionid" to "C1"))))))
    }

    private fun records() = server.area<DataRoutes>().tables.query("kx_visit_workrecord", JsonObject())
        .filter { it["customerid"].asString == "1001" && it.has("stepid") }

    @Test
    fun storeVisitWalksItsStepsToTheSubmit() {
        // a store link opens the store detail page, which loads its store and offers the visit
        FormPageActivityEntry.start(host, "P_STOREDETAIL", mapOf("__linkparam" to mapOf("id" to "1001")))
        val detail = open(host, VisitStoreDetailPageActivity::class.java)
        val visit = detail.findViewById<View>(R.id.visit_store_visit_button)
        storeLoaded(detail)
        tap(visit)
        // two visit works under the page's visit key: the user chooses one
        val choice = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("请选择拜访流程", choice.titleView.text.toString())
        await { choice.recyclerView.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("Store visit", "Order visit"), choice.items!!.map { it.toString() })
        choice.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the step list shows the visit's three steps; the first opens its light form
        val list = open(detail, VisitStepPageActivity::class.java)
        val steps = find(list.window.decorView, VisitStepListView::class.java)!!
        await { steps.adapter!!.itemCount == 3 }
        steps.callback!!.clickedItemAtIndex(0)
        val checkIn = open(list, VisitLightFormActivity::class.java)
        assertEquals("LF_CHECKIN", checkIn.intent.getStringExtra(LightFormActivity.PAGE_CODE))
        checkIn.pageCompletes()
        await { checkIn.isFinishing }
        // the next step (not a must) can be skipped, with a reason
        val shelf = open(checkIn, VisitLightFormActivity::class.java)
        assertEquals("跳过", shelf.intent.getStringExtra(LightFormActivity.NAV_RIGHT_TEXT))
        shelf.navBarRightMenuClick()
        val skip = open(shelf, VisitSkipActivity::class.java)
        skip.findViewById<EditText>(R.id.visit_skip_reason).setText("Closed for stocktaking")
        tap(skip.findViewById(R.id.visit_skip_submit))
        shadowOf(shelf).receiveResult(shadowOf(shelf).nextStartedActivityForResult.intent, shadowOf(skip).resultCode, shadowOf(skip).resultIntent)
        await { shelf.isFinishing }
        val checkOut = open(shelf, VisitLightFormActivity::class.java)
        checkOut.pageCompletes()
        await { checkOut.isFinishing }
        // the server keeps each step's work record: done, skipped (with its reason), done
        await { records().size == 3 }
        assertEquals(listOf("S1" to "3", "S2" to "4", "S3" to "3"), records().map { it["stepid"].asString to it["visitstatus"].asString }.sortedBy { it.first })
        assertEquals("Closed for stocktaking", records().first { it["stepid"].asString == "S2" }["visitcontent"].asString)
        // the list shows each step's state from the records the steps wrote on the device
        assertEquals(listOf(VisitStepListView.ViewHolderConfig.StatueType.FINISH, VisitStepListView.ViewHolderConfig.StatueType.SKIP,
            VisitStepListView.ViewHolderConfig.StatueType.FINISH), (0..2).map { steps.callback!!.viewHolderConfigForIndex(it).status })
    }

    @Test
    fun aMissedVisitIsNotedWithItsReason() {
        FormPageActivityEntry.start(host, "P_STOREDETAIL", mapOf("__linkparam" to mapOf("id" to "1001")))
        val detail = open(host, VisitStoreDetailPageActivity::class.java)
        val miss = detail.findViewById<View>(R.id.visit_store_miss_button)
        storeLoaded(detail)
        tap(miss)
        // the store's miss-visit page gets the store, and keeps the reason the user gives
        val page = open(detail, FormPageActivity2::class.java)
        await { texts(page.window.decorView).contains("Riverside Mart") }
        val reason = find(page.window.decorView, com.ixrenix.apaas.widget.view.input.FormTextInput::class.java)!!
        find(reason, EditText::class.java)!!.text.append("Shop closed")   // typed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))   // the input's debounce
        tap(find(page.window.decorView, com.ixrenix.apaas.widget.view.FormButton::class.java)!!)
        await { server.area<DataRoutes>().tables.query("kx_visit_miss", JsonObject()).isNotEmpty() }
        val kept = server.area<DataRoutes>().tables.query("kx_visit_miss", JsonObject()).single()
        assertEquals(listOf("1001", "Shop closed"), listOf(kept["customerid"].asString, kept["reason"].asString))
    }

    /** The buttons show from the start; they act once the page's store has come. */
    private fun storeLoaded(detail: Activity) {
        await { texts(detail.window.decorView).contains("Riverside Mart") }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun formStepsSkipWithAReasonAndSubmitThroughTheirAction() {
        // a visit whose steps are form pages (type 62), as the step list starts it
        val work = OfflineData.execSelectSQL("select * from pl_visitwork where workid = 'W1002'").single()
        VisitWorkNavigation.prepareNewSteps(mapOf("id" to "1001"), VisitWorkModel(work), null, null)
        val steps = VisitWorkNavigation.visitWorkStepModels!!
        assertEquals(listOf("S11", "S12"), steps.map { it.stepID })
        VisitWorkNavigation.gotoFirstStep(host, steps[0])
        val order = open(host, VisitFormPageActivity::class.java)
        val page = order.formPage as VisitFormPage
        assertEquals("S11", page.visitWorkStep!!.stepID)
        // its "跳过" menu asks for a reason, which the page's skip event submits
        page.onClickMenuItem(MenuItemValue("", "跳过", "1000"), 0)
        val skip = open(order, VisitSkipActivity::class.java)
        skip.findViewById<EditText>(R.id.visit_skip_reason).setText("No buyer today")
        tap(skip.findViewById(R.id.visit_skip_submit))
        shadowOf(order).receiveResult(shadowOf(order).nextStartedActivityForResult.intent, shadowOf(skip).resultCode, shadowOf(skip).resultIntent)
        await { records().any { it["stepid"].asString == "S11" } }
        assertEquals("4", records().single { it["stepid"].asString == "S11" }["visitstatus"].asString)
        // the last step submits through its "visitworkdatasubmit" action
        val checkOut = open(order, VisitFormPageActivity::class.java)
        val submit = checkOut.findViewById<View>(R.id.visit_form_submit_button)
        assertEquals(View.VISIBLE, checkOut.findViewById<View>(R.id.visit_form_submit_container).visibility)
        tap(submit)
        await { records().any { it["stepid"].asString == "S12" } }
        assertEquals("3", records().single { it["stepid"].asString == "S12" }["visitstatus"].asString)
        // the last step done, the visit leaves its pages
        await { checkOut.isFinishing }
    }
}
