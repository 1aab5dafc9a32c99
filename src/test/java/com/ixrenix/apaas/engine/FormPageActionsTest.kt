/*
 * Runs whole form pages under Robolectric against a BackendServer that is started once for the
 * class. Each test logs in as the demo user, opens a page by code through FormPageActivityEntry
 * and builds the started FormPageActivity2 from its intent. Pages a test defines are written as
 * JSON into the form store and indexed in the user's pageindex table, the two places open() looks
 * a page up in. Helpers read and write control values through the page's data view models, run a
 * handler through executeEvent and wait for its callback, and find views, texts and rows in the
 * rendered body. Assertions look at control values, server and local tables, started activities,
 * dialogs, popups and on-screen positions.
 */
package com.ixrenix.apaas.engine

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import backend.DataRoutes
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.engine.persistence.uiform.uiFormStorePath
import com.ixrenix.apaas.engine.persistence.multilanguage.LanguageConfig
import com.ixrenix.apaas.engine.persistence.QuaroraTranslator
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.utils.translate
import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.engine.bizuiengine.activity.FormSwitchPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormSwitchPage2
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui.OfflineTaskPanel
import org.junit.Assert.assertNotNull
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.servicese.webbrowser.InitKey
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity
import com.ixrenix.apaas.utils.appDatabasePath
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.ixrenix.apaas.widget.view.report.FormReportChartView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Form pages opened through the engine after a login against the backend stand-in, and the
 * registered actions run by their events: the demo pages' server requests and submits, and a
 * page of the other actions.
 */
@RunWith(RobolectricTestRunner::class)
class FormPageActionsTest {

    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()

        /** A page of the other actions; P_ACT2 goes back to it. */
        private const val P_ACT = """{"pageinfo": {"code": "P_ACT", "title": "Actions", "type": "200", "eventlist": [{"trigger": "onload", "handler": "h_load"}]},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "textinput", "code": "c_a", "name": "a", "title": "A"},
   {"type": "textinput", "code": "c_b", "name": "b", "title": "B"},
   {"type": "textinput", "code": "c_n", "name": "n", "title": "N"},
   {"type": "textinput", "code": "c_d", "name": "d", "title": "D"},
   {"type": "button", "code": "c_btn", "title": "Mark", "eventlist": [{"trigger": "onclicked", "handler": "h_mark"}]}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [{"code": "h_called", "key": "act.call"}], "handlers": [
   {"code": "h_load", "actions": [
     {"type": "receivelink", "code": "a1", "param": {"name": "__linkparam", "datatype": "object", "properties": [{"name": "id", "ctrl": {"code": "c_a"}}]}},
     {"type": "flycode", "code": "a2", "script": "CtrlImp.setValue('n', '' + (Number(CtrlImp.getValue('n', null) || 0) + 1), null)"}]},
   {"code": "h_mark", "actions": [{"type": "flycode", "code": "a3", "script": "CtrlImp.setValue('b', 'marked ' + CtrlImp.getValue('a', null), null)"}]},
   {"code": "h_ctrl", "actions": [{"type": "ctrlevent", "code": "a4", "ctrlcode": "c_btn", "trigger": "onclicked"}]},
   {"code": "h_chain", "condition": "le:1 == 1", "actions": [{"type": "eventlink", "code": "a5", "handler": "h_mark"}]},
   {"code": "h_call", "actions": [{"type": "call", "code": "a6", "key": "act.call", "param": {"name": "p", "datatype": "object", "ctrl": {}, "properties": [{"name": "who", "ctrl": {"code": "c_a"}}]}}]},
   {"code": "h_called", "actions": [{"type": "flycode", "code": "a7", "script": "CtrlImp.setValue('b', 'called by ' + (IN.who || IN.p.who), null)"}]},
   {"code": "h_refresh", "actions": [{"type": "refresh", "code": "a8"}]},
   {"code": "h_url", "actions": [{"type": "urllink", "code": "a14", "targetctrl": "c_d", "queryparams": [{"name": "id", "ctrl": {"code": "c_a"}}]}]},
   {"code": "h_web", "actions": [{"type": "urllink2", "code": "a9", "value": "http://127.0.0.1/help", "queryparams": [{"name": "q", "datatype": "object", "ctrl": {}, "properties": [{"name": "id", "ctrl": {"code": "c_a"}}]}]}]},
   {"code": "h_alert", "actions": [{"type": "alert", "code": "a10", "message": "Mark it?", "choices": [{"title": "Yes", "handler": "h_mark"}, {"title": "No", "handler": ""}]}]},
   {"code": "h_stores", "actions": [{"type": "offlinemodelrequest", "code": "a11", "modelnames": ["store"]}]},
   {"code": "h_objects", "actions": [{"type": "flycode", "code": "a13", "script": "PageImp.setTitle('Objects'); ErrorImp.setErrorMessage('none'); CtrlImp.setValue('a', SessionImp.getUserCode() + '/' + SystemImp.getUser().userinfoID + '/' + DBImp.genId(), null); var rows = DBImp.query({params: {}}, \"select title from pageindex where pagecode = 'P_ORDER'\"); CtrlImp.setValue('b', rows[0].title + '/' + JsBridge.runJavaFunctionWithParams('strlen', ['abcd']), null); ModelImp.requestServer('store.query', {kx_store: {id: '1001'}}, function (r) { CtrlImp.setValue('n', JSON.stringify(r), null); }, function (e) { CtrlImp.setValue('n', 'failed ' + e, null); }, function () {}); XPEFCSQLiteDB.exceQuery(\"select address from kx_store where id = '1001'\", function (rows) { CtrlImp.setValue('d', rows[0].address, null); }, function (e) { CtrlImp.setValue('d', 'failed ' + e, null); }, function () {});"}]},
   {"code": "h_db", "actions": [{"type": "flycode", "code": "a15", "script": "CtrlImp.setValue('b', DBImp.query({}, \"select title from pageindex where pagecode = 'P_ORDER'\")[0].title, null); XPEFCSQLiteDB.insertObject({__metaname: 'kx_store', id: '1009', storename: 'Corner Shop'}, function (r) { CtrlImp.setValue('d', 'saved', null); }, function (e) { CtrlImp.setValue('d', 'failed ' + e, null); }, function () {});"}]},
   {"code": "h_link", "actions": [{"type": "link", "code": "a12", "pagecode": "P_ACT2", "param": {"name": "p", "datatype": "object", "ctrl": {}, "properties": [{"name": "id", "ctrl": {"code": "c_a"}}]}}]}]}}"""

        /**
         * Reached through P_ACT's link action; its h_back handler's return action names P_ACT,
         * which closes this screen and leaves P_ACT open.
         */
        private const val P_ACT2 = """{"pageinfo": {"code": "P_ACT2", "title": "Back", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "content": [{"type": "textinput", "code": "c_x", "name": "x", "title": "X"}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [{"code": "h_back", "actions": [{"type": "return", "code": "r1", "pagecode": "P_ACT"}]}]}}"""
    }

    /**
     * The logged-in activity loginAsDemo returns; pages opened from it queue their intents on its
     * shadow.
     */
    private lateinit var host: AppCompatActivity

    @Before
    fun login() {
        // Runs before each test, so every test starts from its own demo login; the script engine
        // is opened after the login, and logout() closes it before logging out, in reverse order.
        host = loginAsDemo(server, engine = true)
        // the main screen opens the script engine
        UIFlyCodeBizOperation.openOperation(false)
    }

    @After
    fun logout() {
        UIFlyCodeBizOperation.closeOperation()
        // Ends the session this test's login opened, so the next test's login starts logged out.
        LoginOperation.forceLogoutIfNeed()
        TrueTimeService.resume()
    }

    /** Opens a page of the index as a link does and returns its screen once its load events ran. */
    private fun open(from: Activity, pageCode: String, params: Map<String, Any?>? = null): FormPageBaseActivity2 {
        // The page code is looked up in the page index; params reach the page as its link
        // parameters, which is how the id 7 in the actions test gets to receivelink.
        FormPageActivityEntry.start(from, pageCode, params)
        return next(from)
    }

    private fun next(from: Activity): FormPageBaseActivity2 {
        // nextStartedActivity takes the intent off the shadow's queue, so each call handles one
        // started screen; with nothing queued, the non-null Intent type fails at once.
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(FormPageActivity2::class.java.name, intent.component!!.className)
        // setup() runs create, start, postCreate, resume and visible; idling the main looper
        // afterwards runs what the page posted, such as its onload handlers, before the caller
        // reads values.
        return Robolectric.buildActivity(FormPageActivity2::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Finds the control by code among the page's data view models and reads it through
     * SimpleValueProtocol; a control without that protocol fails with a ClassCastException.
     */
    private fun FormPageBaseActivity2.value(code: String) =
        formPage!!.dataVMSet.readVM { (firstViewVM(it, code) as SimpleValueProtocol).fetchValue(null) }

    /**
     * Writes through the same readVM access that value() uses, straight into the data view model
     * rather than through the view.
     */
    private fun FormPageBaseActivity2.set(code: String, value: String) =
        formPage!!.dataVMSet.readVM { (firstViewVM(it, code) as SimpleValueProtocol).updateValue(value, null) }

    /** Runs a handler of the page as its controls do and waits for its end. */
    private fun FormPageBaseActivity2.run(handler: String): Boolean {
        var result: Boolean? = null
        // The handler is picked only by the code in the EventContext; the callback gets whether
        // the handler ran to its end, false when an action stops it, like the empty required field
        // in the submit test.
        formPage!!.executeEvent(EventContext().apply { handlerID = handler }, EventCompletionCallback { result = it })
        // The callback may come later from posted or background work, so await polls until it has
        // stored a result.
        await { result != null }
        // Non-null once await has returned.
        return result!!
    }

    private fun install(code: String, protocol: String) {
        // Writes the protocol as <code>.json into the form store; the pageindex row below is also
        // needed before open() finds the page.
        File(uiFormStorePath(), "$code.json").writeText(protocol)
        // The row goes into the logged-in user's own database, named by getUserUniqueID, with the
        // code also as the title, page type '200' and status '1', bound through the argument
        // array.
        SQLiteDatabase.openDatabase(appDatabasePath("BizDB-${UserInfo.getUserUniqueID()}.db"), null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("insert into pageindex (pagecode, title, pagetype, status) values (?, ?, '200', '1')", arrayOf(code, code))
        }
    }

    /**
     * P_ORDER and its handlers come with the login's download, not from install().
     */
    @Test
    fun demoPagesRequestAndSubmitThroughTheBackend() {
        // the downloaded index knows the demo pages
        assertEquals("New order", UIForm.getPageIndex("P_ORDER")!!.title)
        // datarequest of a store (mode 1, server) after receivelink of its id
        val order = open(host, "P_ORDER")
        assertEquals("New order", order.navigationBar.title)
        // Values go into the data view models as typed text would leave them; h_submit then sends
        // them to the server.
        order.set("c_storeid", "1001")
        order.set("c_product", "Tea")
        order.set("c_quantity", "3")
        assertTrue(order.run("h_submit"))
        // Queried with an empty condition object; the check looks for a row holding the product
        // and quantity just sent, so other rows in the table don't matter.
        val kept = server.area<DataRoutes>().tables.query("kx_order", JsonObject())
        assertTrue(kept.toString(), kept.any { it["product"]?.asString == "Tea" && it["quantity"]?.asString == "3" })
        // a required control left empty stops the submit before the server
        order.set("c_product", "")
        // false from run() means the submit handler stopped; the unchanged row count below shows
        // nothing reached the server.
        assertEquals(false, order.run("h_submit"))
        assertEquals(kept.size, server.area<DataRoutes>().tables.query("kx_order", JsonObject()).size)
    }

    @Test
    fun actionsOfAPageRunByItsEvents() {
        // P_ACT's onload copies the link parameter's id into c_a, then its script adds 1 to n: ''
        // or null || 0 gives 0, so the first run writes '1' and c_n counts how often onload ran.
        // P_ACT2 is installed too, because h_link opens it.
        install("P_ACT", P_ACT)
        install("P_ACT2", P_ACT2)
        // The map becomes the page's link parameters, from which receivelink reads id into c_a.
        val page = open(host, "P_ACT", mapOf("id" to "7"))
        // receivelink and flycode of onload
        assertEquals("7", page.value("c_a"))
        // Awaited, since the script's write may land after open() has returned.
        await { page.value("c_n") == "1" }
        // ctrlevent fires the button's handler; eventlink runs another handler once its condition holds
        assertTrue(page.run("h_ctrl"))
        // h_ctrl fired c_btn's onclicked, whose h_mark wrote 'marked ' + a, which is "marked 7".
        assertEquals("marked 7", page.value("c_b"))
        page.set("c_b", "")
        // c_b was just cleared, so "marked 7" again can only come from h_mark run through
        // eventlink; h_chain's condition 1 == 1 holds whatever the page holds.
        assertTrue(page.run("h_chain"))
        assertEquals("marked 7", page.value("c_b"))
        // call posts to the interface key that runs h_called
        assertTrue(page.run("h_call"))
        // h_called writes IN.who || IN.p.who, so it finds c_a's value whether the call hands the
        // parameter's properties flat or under the name p.
        await { page.value("c_b") == "called by 7" }
        // refresh runs onload again
        assertTrue(page.run("h_refresh"))
        // onload ran a second time through refresh, so c_n went from 1 to 2.
        await { page.value("c_n") == "2" }
        // urllink hands the URL's values to the target control
        assertTrue(page.run("h_url"))
        // urllink writes the link it built into c_d; the check looks for query={id=7}, the query
        // parameter taken from c_a.
        assertTrue(page.value("c_d").toString(), page.value("c_d").toString().contains("query={id=7}"))
        // urllink2 opens the browser with the query built from the getters
        assertTrue(page.run("h_web"))
        // urllink2 is expected to start WebBrowserActivity, with the full address under
        // InitKey.index.
        val web = shadowOf(page).nextStartedActivity
        assertEquals(WebBrowserActivity::class.java.name, web.component!!.className)
        // Worked example: the q object {id=7} is percent-encoded, { as %7B, = as %3D and } as %7D,
        // and appended to the action's value after ?q=.
        assertEquals("http://127.0.0.1/help?q=%7Bid%3D7%7D", web.getStringExtra(InitKey.index))
        // alert asks, and its button runs its handler
        page.set("c_b", "")
        // h_alert shows a MaterialDialog and run() returns true before anyone answers, so c_b was
        // cleared beforehand and is awaited after the tap.
        assertTrue(page.run("h_alert"))
        val dialog = ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        // POSITIVE is the dialog's first choice, "Yes", whose handler is h_mark.
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        await { page.value("c_b") == "marked 7" }
        // offlinemodelrequest brings the named offline model's changes into the user's database
        server.area<DataRoutes>().tables.save("kx_store", JsonObject().apply { addProperty("id", "1001"); addProperty("storename", "Riverside Market") })
        // The server's row for store 1001 was just renamed; after the offlinemodelrequest for
        // "store", the local kx_store row must carry the new name.
        assertTrue(page.run("h_stores"))
        // single() fails unless exactly one local row has id 1001.
        assertEquals("Riverside Market", OfflineData.execSelectSQL("select storename from kx_store where id = '1001'").single()["storename"])
        // link opens the next page with its parameters; return comes back, finishing the pages above
        assertTrue(page.run("h_link"))
        // The link was started from P_ACT's own screen, so next() reads the intent from page and
        // not from host.
        val second = next(page)
        // Link parameters sit under __linkparam: the action's param p becomes the key "p" holding
        // {id=7}, next to a __traceParam map.
        val linked = second.formPage!!.navigationParams!!["__linkparam"] as Map<*, *>
        assertEquals(mapOf("id" to "7"), linked["p"])
        // the link carries the page's trace on to the next page
        assertEquals(page.formPage!!.pageProbeManager.spanProbe!!.traceId, (linked["__traceParam"] as Map<*, *>)["traceid"])
        // h_back's return names P_ACT, so the screen above it, P_ACT2, finishes while P_ACT stays.
        assertTrue(second.run("h_back"))
        assertTrue(second.isFinishing)
        assertTrue(!page.isFinishing)
        // finishPageCount(5) is expected to finish P_ACT as well, the screen return left open.
        FormPageNavigation.finishPageCount(5)
        assertTrue(page.isFinishing)
    }

    @Test
    fun pageListRequestHandsTheFoldersPagesToTheMenuControl() {
        // the app's widgets, as the program's init registers them
        com.ixrenix.quarora.NativeRegister.register()
        // P_LISTS uses an affairlistnav control, one of the widgets registered just above; h_nav's
        // pagelistrequest fills it from the "homepage" folder.
        install("P_LISTS", """{"pageinfo": {"code": "P_LISTS", "title": "Lists", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "content": [{"type": "affairlistnav", "code": "c_nav", "name": "nav"}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [
   {"code": "h_nav", "actions": [{"type": "pagelistrequest", "code": "b1", "ctrlcode": "c_nav", "folderkey": "homepage", "bizproperties": []}]}]}}""")
        val page = open(host, "P_LISTS")
        // the home folder's pages of the downloaded navigation, those the user's functions allow
        assertTrue(page.run("h_nav"))
        // The menu is the first RecyclerView in the rendered body; its three items are the home
        // folder's pages the demo user's functions allow.
        val menu = page.renderBodyToView().find(androidx.recyclerview.widget.RecyclerView::class.java).first()
        assertEquals(3, menu.adapter!!.itemCount)
    }

    @Test
    fun scriptObjectsReachThePageTheUserTheDataAndTheServer() {
        install("P_ACT", P_ACT)
        install("P_ACT2", P_ACT2)
        val page = open(host, "P_ACT")
        // h_objects sets the title, writes userCode/userinfoID/genId into a and P_ORDER's title
        // with strlen('abcd') into b, and starts a server request and a local query whose
        // callbacks fill n and d later.
        assertTrue(page.run("h_objects"))
        assertEquals("Objects", page.navigationBar.title)
        val user = UserInfo.getAccountInfo()!!.userInfoID
        // Split on "/" into three parts; for the demo user the session's user code and SystemImp's
        // userinfoID both equal the account's userInfoID.
        val (code, id, genId) = page.value("c_a").toString().split("/")
        assertEquals(user to user, code to id)
        // ids come from the pool the server handed out at login
        assertTrue(genId, genId.toLong() in 1 until server.area<DataRoutes>().tables.newId().toLong())
        // "New order" is P_ORDER's title in the local pageindex, and 4 is what the Java function
        // strlen returns for "abcd".
        assertEquals("New order/4", page.value("c_b"))
        // c_n gets the server's store.query reply as JSON, which holds store 1001's address; both
        // callbacks arrive after run() returns, so they are awaited.
        await { page.value("c_n").toString().contains("12 River Rd") }
        await { page.value("c_d") == "12 River Rd" }
        // a query without params, and a row saved to the table its __metaname names
        assertTrue(page.run("h_db"))
        // DBImp.query is given an empty object instead of {params: {}} and still returns P_ORDER's
        // title.
        assertEquals("New order", page.value("c_b"))
        // c_d still holds the address from h_objects until insertObject's callback writes "saved",
        // so the test waits for the change before checking it.
        await { page.value("c_d") != "12 River Rd" }
        assertEquals("saved", page.value("c_d"))
        // The row lands in the local table its __metaname names, kx_store.
        assertEquals("Corner Shop", OfflineData.execSelectSQL("select storename from kx_store where id = '1009'").single()["storename"])
    }

    @Test
    fun scriptObjectsOfTheControlsAndTheLocation() {
        install("P_CTRLS", P_CTRLS)
        val page = open(host, "P_CTRLS")
        // Two photo records go in as a JSON array string; h_ctrls then asks for the count and the
        // second photo's address, and tags the first.
        page.set("c_photo", """[{"source": "a.jpg", "datetime": "1765700000000"}, {"source": "b.jpg", "datetime": "1765700000000"}]""")
        assertTrue(page.run("h_ctrls"))
        // XPEFCCombinedControl: the tab board's second card chosen, its first hidden
        assertEquals("1/2", page.value("c_a"))
        // c_a held "1/2": active index 1 over two cards, the hidden card still counted; the
        // TabLayout shows the same, tab 1 selected and tab 0's view GONE.
        val tabs = page.renderBodyToView().find(TabLayout::class.java).single()
        assertEquals(1, tabs.selectedTabPosition)
        assertEquals(View.GONE, tabs.getTabAt(0)!!.view.visibility)
        // XPEFCPickerControl: the options given, the one marked chosen
        assertEquals("2", page.value("c_pick"))
        // XPEFCPhotoControl: the count and a photo's address, a photo's tags
        val (count, url) = page.value("c_b").toString().split("|")
        // getCount gives 2, and getUrl with index 1 gives the second record, an address ending in
        // b.jpg.
        assertEquals("2", count)
        assertTrue(url, url.endsWith("b.jpg"))
        // updateTag put 'shelf' on photo 0, so the control's value string includes it.
        assertTrue(page.value("c_photo").toString().contains("shelf"))
        // LocationImp: the device's fix and the distances from it
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        com.ixrenix.apaas.lbs.QuaroraLBSService.updateUserAgreement(app) // as the welcome screen does once the user agrees
        // The device is placed at 31.23, 121.47 before h_where asks for its position.
        com.ixrenix.apaas.testsupport.deviceAt(31.23, 121.47)
        assertTrue(page.run("h_where"))
        // h_where clears c_b first, so a non-empty c_b means the completion callback with the
        // distance has run.
        await { page.value("c_b") != "" }
        assertEquals("31.23,121.47", page.value("c_a"))
        // Worked example: the distance point lies 0.01 degree of latitude north at the same
        // longitude, about 1112 m, so 1100..1120 leaves room for rounding and the formula.
        assertTrue(page.value("c_b").toString(), page.value("c_b").toString().toInt() in 1100..1120)
    }

    @Test
    fun anApprovalPageScriptReadsItsTaskThroughFlowPageImp() {
        // the program's init() starts the approval service, which adds FlowPageImp to the script engine opened after it
        com.ixrenix.apaas.engine.approvalservice.AppApprovalService.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService")
        // The approval service is registered and started before the engine is closed and opened
        // again, so the engine used by the pages after it is one made after the service started.
        com.ixrenix.apaas.engine.approvalservice.AppApprovalService.start()
        UIFlyCodeBizOperation.closeOperation()
        UIFlyCodeBizOperation.openOperation(false)
        // the flow's form page reads its task's detail when it loads
        File(uiFormStorePath(), "P_EXPENSE.json").writeText(P_FLOW)
        // P_EXPENSE's file now holds P_FLOW, whose onload writes
        // FlowPageImp.currentInfo().af_processinstanceid into c_title; applyAndSubmit("Taxi")
        // makes the flow instance to show.
        val instance = com.ixrenix.apaas.engine.newapproval.ApprovalFlowTest.applyAndSubmit("Taxi")
        // naviToDetail gets the instance's ids under the af_ keys that currentInfo reads back,
        // plus newversion "1".
        com.ixrenix.apaas.engine.approvalservice.ApprovalRegisterMap.getSelectedModule("newapprovallist")!!.naviToDetail(host, mapOf("newversion" to "1",
            "af_processinstanceid" to instance.processInstanceId, "af_taskid" to instance.taskId, "af_taskkey" to instance.taskKey, "af_processdefineid" to instance.processDefineId))
        // The detail screen is started through the application context, so its intent is read from
        // the application's shadow, not host's.
        val detail = Robolectric.buildActivity(com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity::class.java,
            shadowOf(host.application).nextStartedActivity).setup().get()
        // Passes once the first EditText on the detail screen shows the instance id the script
        // read through FlowPageImp.
        await { detail.rootView?.find(EditText::class.java)?.firstOrNull()?.text?.toString() == instance.processInstanceId }
    }

    @Test
    fun aPageDraftIsOfferedWhenThePageOpensAgain() {
        // the advanced setting's switch of page drafts
        PageCacheManager.updateAllPageCacheEnable(true)
        // With drafts switched on, P_ORDER's typed values are kept once the screen closes.
        val order = open(host, "P_ORDER")
        // The first EditText in the body is expected to be c_storeid, which the value check below
        // confirms.
        val input = order.renderBodyToView().find(EditText::class.java).first()
        // typed by the user: a touch, then the keys
        input.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Text appended to the EditText goes through its watchers as typed keys would; two seconds
        // of looper time let delayed work after the typing run.
        input.text.append("1001")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("1001", order.value("c_storeid"))
        var cached = false
        // isHaveCache answers through a callback, so each poll asks again and returns the last
        // answer stored in cached.
        await { PageCacheManager.isHaveCache("P_ORDER") { cached = it }; cached }
        // The draft is stored by now; finishing the screen and opening P_ORDER again makes the
        // page offer it.
        order.finish()
        val again = open(host, "P_ORDER")
        // The offer is a dialog shown after the page loads; its POSITIVE button restores the
        // draft, bringing c_storeid back to "1001".
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog)
            .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        await { again.value("c_storeid") == "1001" }
    }

    @Test
    fun textsAreTranslatedIntoTheChosenLanguage() {
        // the downloaded languages of the tenant
        LanguageConfig.setCurrentLanguage("2")
        // With language "2" chosen, the tenant's language table translates this text; a text with
        // no entry comes back unchanged.
        assertEquals("Choose a position", QuaroraTranslator.translate("选择岗位"))
        assertEquals("未知", QuaroraTranslator.translate("未知"))
        // the demo tenant does not localize its texts
        assertEquals("选择岗位", "选择岗位".translate())
        // The language picker lists the tenant's four languages.
        QuaroraTranslator.popUpSelectLanguage(host)
        val picker = ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        assertEquals(4, picker.items!!.size)
        // Resets to language "0" so later tests see the default texts.
        LanguageConfig.setCurrentLanguage("0")
    }

    @Test
    fun aTabbedPageShowsATabPerReferredPageAndLoadsTheFirst() {
        // P_ACT2 is the page of the second and third refs.
        install("P_ACT2", P_ACT2)
        // the third ref's hidden expression holds: it gets no tab
        val tabs = """{"pageinfo": {"code": "P_TABS", "title": "Tabs", "type": "2", "eventlist": []},
            "pageswitch": {"mode": "2", "pagerefs": [{"title": "Order", "pagecode": "P_ORDER"}, {"title": "Back", "pagecode": "P_ACT2"},
                {"title": "Hidden", "pagecode": "P_ACT2", "hidden": "le:1 == 1"}]},
            "view": {"body": {"type": "layout", "code": "body", "content": []}, "menu": [], "subviews": []},
            "presenter": {"initial": [], "interface": [], "handlers": []}}"""
        // The page goes into the form store and the index with page type '2' in both, and
        // FormPageActivityEntry starts FormSwitchPageActivity2 for it, as asserted below.
        File(uiFormStorePath(), "P_TABS.json").writeText(tabs)
        SQLiteDatabase.openDatabase(appDatabasePath("BizDB-${UserInfo.getUserUniqueID()}.db"), null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("insert into pageindex (pagecode, title, pagetype, status) values ('P_TABS', 'Tabs', '2', '1')")
        }
        // Started without open(), since next() expects FormPageActivity2.
        FormPageActivityEntry.start(host, "P_TABS")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(FormSwitchPageActivity2::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(FormSwitchPageActivity2::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = screen.window.decorView.find(TabLayout::class.java).single()
        assertEquals(listOf("Order", "Back"), (0 until bar.tabCount).map { bar.getTabAt(it)!!.text.toString() })
        // subPages is keyed by page code; the first ref's page, P_ORDER, is loaded and carries its
        // title "New order".
        val first = (screen.formPage as FormSwitchPage2).subPages["P_ORDER"] as FormPage2
        assertEquals("New order", first.title)
    }

    @Test
    fun withTracingOnAPageCarriesADebugBubbleThatShowsThePage() {
        // the developer setting of the settings screen
        host.getSharedPreferences("userinfo", 0).edit().putBoolean("develop_setting", true).commit()
        // The click listener class keeps a static timer; setting it to null by reflection lets the
        // next taps through.
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        val order = open(host, "P_ORDER")
        val content = order.findViewById<ViewGroup>(android.R.id.content)
        // The debug bubble's tag is the page code followed by "debugbtn"; tapping it shows the
        // menu tagged with the page code and "debugMenu".
        content.findViewWithTag<View>("P_ORDERdebugbtn").performClick()
        content.findViewWithTag<View>("P_ORDERdebugMenu").findViewById<View>(com.ixrenix.apaas.engine.R.id.btn_display_page_info).performClick()
        val info = ShadowDialog.getLatestDialog()
        assertTrue(info.isShowing)
        // The page info dialog lists items, one of which names the page code.
        assertTrue((info as com.afollestad.materialdialogs.MaterialDialog).items!!.any { it.contains("P_ORDER") })
        // Clearing "userinfo" turns the developer setting off again for later tests.
        host.getSharedPreferences("userinfo", 0).edit().clear().commit()
        // the tap's lock would outlive this test and swallow the next test's taps
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun offlineDataIsDownloadedInItsPanel() {
        // The store is saved on the server first, so the download started from the panel has a new
        // row to bring.
        server.area<DataRoutes>().tables.save("kx_store", JsonObject().apply { addProperty("id", "1002"); addProperty("storename", "Hilltop Market") })
        // the main screen shows it
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // the login's download counts for today: forgotten, so the end of this one shows
        com.ixrenix.apaas.engine.persistence.Util.saveToSharePreference("OfflineObjectTimeStamp" + UserInfo.getUserUniqueID(), "0")
        // The panel is shown on a plain AppCompatActivity used as the main screen.
        OfflineTaskPanel.show(screen)
        // Waits until the new store reaches the local kx_store table.
        await { OfflineData.execSelectSQL("select storename from kx_store where id = '1002'").singleOrNull()?.get("storename") == "Hilltop Market" }
        // all its tasks ended before the logout closes the database
        await { !com.ixrenix.apaas.engine.persistence.OfflineTaskDownloader.isNeedInitOrUpdate() }
        // Idles the main looper so what the finished tasks posted runs before logout.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // -- the rows of a table: cachedatarequest and the array script objects --

    private val pCache = """{"pageinfo": {"code": "P_CACHE", "title": "Stores", "type": "200", "eventlist": [{"trigger": "onload", "handler": "h_load"}]},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "textinput", "code": "c_q", "name": "q", "title": "Q"},
   {"type": "table", "code": "c_tab", "name": "tab", "rows": {"content": [
     {"type": "text", "code": "t_name", "name": "storename", "title": "Store"},
     {"type": "text", "code": "t_address", "name": "address", "title": "Address"}]}}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [
   {"code": "h_load", "actions": [{"type": "datarequest", "code": "c1", "logiccode": "L1002001", "mode": "1", "isshowhint": "0", "getter": [],
     "setter": [{"ctrlcode": "c_tab", "name": "kx_store", "datatype": "list", "properties": [{"name": "storename", "ctrl": {"code": "t_name"}}, {"name": "address", "ctrl": {"code": "t_address"}}]}]}]},
   {"code": "h_search", "actions": [{"type": "cachedatarequest", "code": "c2", "containerctrlcode": "c_tab",
     "conditions": {"ctrlcode": "c_q", "properties": [[{"name": "address", "ctrl": {"code": "c_q"}, "comparison": "contain"}]]}}]},
   {"code": "h_rows", "actions": [{"type": "flycode", "code": "c3", "script": "var first = {section: 0, row: 0}; CtrlImp.setValue('q', XPEFCArrayControl.getRowNumber('tab') + '/' + XPEFCArrayControl.getArrayRowValue('tab', first, 'address'), null); XPEFCArrayControl.setArrayRowValue('tab', first, 'address', 'moved'); XPEFCArrayRowControl.setHidden(true, 'storename', 'tab', first); if (!XPEFCArrayRowControl.getHidden('storename', 'tab', first)) CtrlImp.setValue('q', 'not hidden', null);"}]}]}}"""

    /**
     * Reads c_tab's view model as the table's class: totalRowVMs holds every loaded row,
     * currentRowVMs those a filter left.
     */
    private fun FormPageBaseActivity2.rows() = formPage!!.dataVMSet.readVM { firstViewVM(it, "c_tab") } as com.ixrenix.apaas.vm.viewmodel.FormXWTableViewModel

    @Test
    fun cacheDataRequestKeepsTheTableRowsThatMatchAControlsText() {
        // P_CACHE's onload fills the table from logic L1002001 with each store's name and address;
        // h_search keeps rows whose address contains c_q's text, and h_rows uses the array script
        // objects on row {section 0, row 0}.
        install("P_CACHE", pCache)
        val page = open(host, "P_CACHE")
        // the stores of the backend, loaded by onload
        await { page.rows().totalRowVMs.size >= 3 }
        // Worked example: "1 Station Sq" and "3 Hill St" contain "St", while store 1001's "12
        // River Rd" does not.
        page.set("c_q", "St")
        assertTrue(page.run("h_search"))
        val shown = page.rows().currentRowVMs.map { it.fetchValue("address") }
        // Sorted before comparing, since the filter's row order isn't checked.
        assertEquals(listOf("1 Station Sq", "3 Hill St"), shown.sortedBy { it.toString() })
    }

    @Test
    fun scriptsReadAndChangeTheRowsOfATable() {
        install("P_CACHE", pCache)
        val page = open(host, "P_CACHE")
        await { page.rows().totalRowVMs.size >= 3 }
        // The first row and its address are taken before the script changes them, to compare
        // afterwards.
        val first = page.rows().totalRowVMs[0]
        val address = first.fetchValue("address")
        assertTrue(page.run("h_rows"))
        // Worked example: with n rows and a first address A the script writes "n/A"; had hiding
        // storename failed, it would have written "not hidden" over it.
        assertEquals("${page.rows().totalRowVMs.size}/$address", page.value("c_q"))
        assertEquals("moved", first.fetchValue("address"))
        // The script hid the storename cell of that one row.
        assertTrue(first.firstVMByName("storename").isHidden)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aTablesStatisticsRowIsBelowItsRowsAndAPullDownRefreshesIt() {
        // Builds P_TOTAL from P_CACHE by text replacement: the table gets flex 1, refresh, an
        // onrefresh handler and a statistics row, and h_refreshed becomes the first handler,
        // writing "refreshed" into q.
        install("P_TOTAL", pCache.replace("P_CACHE", "P_TOTAL").replace(""""name": "tab",""", """"name": "tab", "flex": "1", "refreshable": "1",
            "eventlist": [{"trigger": "onrefresh", "handler": "h_refreshed"}], "statisticsrow": [{"title": "合计", "rules": []}],""")
            .replace(""""handlers": [""", """"handlers": [{"code": "h_refreshed", "actions": [{"type": "flycode", "code": "c4", "script": "CtrlImp.setValue('q', 'refreshed', null)"}]},"""))
        // frames drawn as on a device, so that the refresh spinner's animation ends
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true)
        // These ShadowView switches are static, so the finally block turns both off again for the
        // tests that follow.
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true)
        try {
            val page = open(host, "P_TOTAL")
            await { page.rows().totalRowVMs.size >= 3 }
            val body = page.renderBodyToView()
            shown(body)
            // For header, rows and statistics row in that order, each view gives a pair of its top
            // in the window and its height.
            val (header, rows, total) = listOf(com.ixrenix.apaas.widget.R.id.headerLayout, com.ixrenix.apaas.widget.R.id.recyclerView, com.ixrenix.apaas.widget.R.id.bottomLayout)
                .map { body.findViewById<View>(it).let { v -> IntArray(2).also { xy -> v.getLocationInWindow(xy) }[1] to v.height } }
            // The rows begin below the header and end at or above the statistics row, and both the
            // rows and the total have height.
            assertTrue("$header $rows $total", header.first < rows.first && rows.first + rows.second <= total.first && rows.second > 0 && total.second > 0)
            // a finger pulls the rows down
            page.drag(rows.first + 5f, 400f)
            // The drag starts 5 px inside the rows' top and goes 400 px down; the pull-to-refresh
            // then fires onrefresh, whose handler writes "refreshed".
            await { page.value("c_q") == "refreshed" }
        } finally {
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false)
            org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(false)
        }
    }

    /** A finger put on the screen at [y] and moved down by [dy] (up when negative). */
    private fun Activity.drag(y: Float, dy: Float) {
        // Every event carries down time t; x stays at 50 px.
        val t = android.os.SystemClock.uptimeMillis()
        // Dispatched through the decor view, so the event reaches whichever view lies under the
        // finger, as on a device.
        fun touch(action: Int, at: Long, to: Float) = window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, at, action, 50f, to, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, t, y)
        // Worked example: for y = 100 and dy = 400, ten moves go to 140, 180, ... 500 in 20 ms
        // steps, and the up lands at 500 after 220 ms.
        for (i in 1..10) touch(android.view.MotionEvent.ACTION_MOVE, t + 20L * i, y + dy * i / 10)
        touch(android.view.MotionEvent.ACTION_UP, t + 220, y + dy)
    }

    @Test
    fun aReorderListFilledByThePagesLoadShowsItsRows() {
        // P_CACHE with the table's type swapped for reorderlist, so the same onload fills it.
        install("P_ORDERED", pCache.replace("P_CACHE", "P_ORDERED").replace(""""type": "table"""", """"type": "reorderlist""""))
        val body = open(host, "P_ORDERED").renderBodyToView()
        // Passes once every store name on the server is among the shown texts.
        await { shown(body).containsAll(storeColumn("storename")) }
    }

    // -- form controls of the backend stand-in's pages --

    /** The texts [view] shows, once its screen was laid out. */
    private fun shown(view: View): List<String> {
        // A second of looper time lets posted and delayed layout and binding run before anything
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // find walks the tree depth first, so texts come in view order; hidden or empty TextViews
        // are left out.
        return view.find(android.widget.TextView::class.java).filter { it.isShown && it.text.isNotEmpty() }.map { it.text.toString() }
    }

    @Test
    fun aSectionListDrawsEveryRowOfItsSections() {
        // P_SECTIONS is one of the downloaded pages.
        val body = open(host, "P_SECTIONS").renderBodyToView()
        await { shown(body).contains("South 3") }
        // Headers and rows come in section order, each header before its three rows.
        assertEquals(listOf("North", "North 1", "North 2", "North 3", "South", "South 1", "South 2", "South 3"),
            shown(body).filter { it.startsWith("North") || it.startsWith("South") })
    }

    @Test
    fun aSectionListShowsItsRowsInOrderAfterASectionIsInsertedAndARowMoved() {
        install("P_SECT", P_SECT)
        val page = open(host, "P_SECT")
        val body = page.renderBodyToView()
        // Keeps texts whose first word is a section's area, headers ("North") and rows ("North 1")
        // alike.
        fun rows() = shown(body).filter { it.split(" ")[0] in listOf("West", "North", "South") }
        // onload's script gives the list two sections, North and South, with one row each.
        await { rows() == listOf("North", "North 1", "South", "South 1") }
        // the page script inserts a section at the top, then swaps the first rows of the first two sections
        assertTrue(page.run("h_insert"))
        // insertSections at index 0 puts West and its row ahead of North.
        assertEquals(listOf("West", "West 1", "North", "North 1", "South", "South 1"), rows())
        assertTrue(page.run("h_move"))
        // moveRow from (0,0) to (1,0) shows as a swap: West's one row becomes North 1 and North's
        // becomes West 1.
        assertEquals(listOf("West", "North 1", "North", "West 1", "South", "South 1"), rows())
    }

    @Test
    fun aPageFillsTheScreensWidthWhileARowKeepsItsButtonsOnScreen() {
        install("P_ROW", P_ROW)
        val page = open(host, "P_ROW")
        val body = page.renderBodyToView()
        shown(body)
        // The decor view's width is the screen's width.
        val screen = page.window.decorView.width
        val field = body.find(com.ixrenix.apaas.widget.view.input.FormTextInput::class.java).single()
        // Worked example: the input's 12 dp margin on each side leaves screen - 2 × dp2px(12) for
        // it, so the body fills the full width.
        assertEquals(screen - 2 * com.ixrenix.apaas.utils.DisplayUtil.dp2px(12f), field.width)
        val buttons = body.find(com.ixrenix.apaas.widget.view.FormButton::class.java).map {
            // Each button becomes its left x in the window paired with its right edge.
            val at = IntArray(2).also { xy -> it.getLocationInWindow(xy) }[0]
            at to at + it.width
        }
        // Two buttons, the first ending at or before the second begins, and the second ending
        // inside the screen.
        assertTrue(buttons.toString(), buttons.size == 2 && buttons[0].first < buttons[0].second && buttons[0].second <= buttons[1].first && buttons[1].second <= screen)
    }

    @Test
    fun aHorizontalScrollViewLaysItsChildrenSideBySide() {
        install("P_STRIP", P_STRIP)
        val body = open(host, "P_STRIP").renderBodyToView()
        shown(body)
        // Each entry is [x, y, width] in window coordinates.
        val at = body.find(com.ixrenix.apaas.widget.view.FormButton::class.java).map { IntArray(2).also { xy -> it.getLocationInWindow(xy) }.toList() + it.width }
        // Three buttons, neighbours sharing y and each beginning at or after the previous one's
        // right edge, so the strip runs sideways.
        assertTrue(at.toString(), at.size == 3 && at.zipWithNext().all { (a, b) -> a[1] == b[1] && a[0] + a[2] <= b[0] })
    }

    @Test
    fun theExpenseFormsSubmitButtonShowsItsWord() {
        val body = open(host, "P_EXPENSE").renderBodyToView()
        // The one FormButton shows exactly one non-empty text, "Submit".
        assertEquals(listOf("Submit"), shown(body.find(com.ixrenix.apaas.widget.view.FormButton::class.java).single()))
    }

    @Test
    fun aDateRangePickedInItsDialogFillsTheField() {
        val page = open(host, "P_CONTROLS")
        // new_daterange_begin is the range field's begin text; tapping it opens the picker dialog.
        val begin = page.renderBodyToView().findViewById<android.widget.TextView>(com.ixrenix.apaas.widget.R.id.new_daterange_begin)
        begin.performClick()
        // tv_select confirms the dialog's current choice, which fills both the shown begin text
        // and the control's value.
        ShadowDialog.getLatestDialog().findViewById<View>(com.ixrenix.apaas.widget.R.id.tv_select).performClick()
        await { begin.text.isNotEmpty() }
        assertTrue(page.value("c_period").toString(), page.value("c_period").toString().isNotEmpty())
    }

    @Test
    fun aPresetPickedInTheDateRangeDialogAndCancelledLeavesTheValue() {
        // P_RANGE offers one preset range in its defranges.
        install("P_RANGE", P_RANGE)
        val page = open(host, "P_RANGE")
        val begin = page.renderBodyToView().findViewById<android.widget.TextView>(com.ixrenix.apaas.widget.R.id.new_daterange_begin)
        begin.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.ixrenix.apaas.widget.R.id.tv_select).performClick()
        await { begin.text.isNotEmpty() }
        // A first range is picked as in the test above, to have a value to keep.
        val picked = page.value("c_period").toString()
        begin.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // range_text picks the preset; tv_cancle then closes without applying it.
        dialog.findViewById<View>(com.ixrenix.apaas.widget.R.id.range_text).performClick()
        dialog.findViewById<View>(com.ixrenix.apaas.widget.R.id.tv_cancle).performClick()
        // The value still equals the first pick, so a cancelled preset changes nothing.
        assertEquals(picked, page.value("c_period").toString())
    }

    @Test
    fun closeWindowClosesTheScreenOnTopOfTwoOfTheSamePage() {
        val first = open(host, "P_WEB")
        // The second P_WEB screen is opened from the first, so two screens of the same page are
        // stacked.
        val second = open(first, "P_WEB")
        val web = second.renderBodyToView().find(com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView::class.java).single()
        // The bridge gets the JSON a page script would send: a handler name, null data and a
        // response id.
        web.bridge!!.receiveJSMessage("""{"handlerName": "closeWindow", "data": null, "jsResponseID": "j1"}""")
        await { second.isFinishing }
        // The first screen, below it, stays open.
        assertTrue(!first.isFinishing)
    }

    @Test
    fun theWebControlHandsTheSessionOnlyToAPageOfTheAppsServer() {
        val web = open(host, "P_WEB").renderBodyToView().find(com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView::class.java).single()
        fun deviceInfo(): String {
            web.bridge!!.receiveJSMessage("""{"handlerName": "getDeviceInfo", "data": null, "jsResponseID": "j1"}""")
            // The reply goes back as script run in the inner WebView, the first child of
            // web.webView, and Robolectric keeps the last such script.
            return shadowOf(web.webView.getChildAt(0) as android.webkit.WebView).lastEvaluatedJavascript
        }
        // A page of the app's server.
        web.webView.loadUrl("${server.baseUrl}/help")
        // That page's device info carries the session token.
        assertTrue(deviceInfo().contains(com.ixrenix.apaas.servicese.TokenStore.token))
        // a link on it to another site: that page gets the device but not the session
        web.webView.loadUrl("https://example.com/")
        val reply = deviceInfo()
        // The other site still gets softVersion, but not the token.
        assertTrue(reply, reply.contains("softVersion") && !reply.contains(com.ixrenix.apaas.servicese.TokenStore.token))
    }

    @Test
    fun theWebControlAsksTheUserBeforeAPageGetsTheLocation() {
        val web = open(host, "P_WEB").renderBodyToView().find(com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView::class.java).single()
        val answers = mutableListOf<Boolean>()
        // The callback records each allow answer; nothing is recorded before the user answers the
        // dialog.
        web.webView.webChromeClient.onGeolocationPermissionsShowPrompt(server.baseUrl) { _, allow, _ -> answers += allow }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Boolean>(), answers)
        val dialog = ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        // POSITIVE allows the location, recorded once as true.
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertEquals(listOf(true), answers)
    }

    @Test
    fun theWebControlHearsOfAVideoCaptureTheUserCancelled() {
        val page = open(host, "P_WEB")
        val web = page.renderBodyToView().find(com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView::class.java).single()
        shadowOf(page.application).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // chosen starts as an empty array, not null, so null afterwards proves the callback ran
        // with no files.
        var chosen: Array<android.net.Uri>? = arrayOf()
        // The chooser asks for video with capture on, which starts the camera screen.
        web.webView.webChromeClient.onShowFileChooser(web.webView, { chosen = it }, object : com.tencent.smtt.sdk.WebChromeClient.FileChooserParams() {
            override fun getAcceptTypes() = arrayOf("video/*")
            override fun isCaptureEnabled() = true
            override fun getMode() = 0
        })
        // The camera screen is built from the intent the page started.
        val camera = Robolectric.buildActivity(com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        // The activity the camera screen started for a result answers RESULT_CANCELED with no
        // data.
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(null, chosen)
    }

    @Test
    fun aRichTextsImagesAreSwappedInAndItsLoadReportedOnTheMainThread() {
        // One byte is enough for a file at the image's local path.
        val image = File(host.cacheDir, "rich.jpg").apply { writeBytes(byteArrayOf(1)) }
        val layout = com.ixrenix.apaas.widget.view.FormRichTextEditorLayout(host)
        // The bean ties the img id "img1" to the local file.
        layout.setImageBeanList(listOf(com.ixrenix.apaas.widget.bean.WebviewImageUri().apply { imgid = "img1"; localPath = image.path }))
        var loadedOnMain: Boolean? = null
        // Records whether the load report came on the main looper.
        layout.setImageLoadListener { loadedOnMain = Looper.myLooper() == Looper.getMainLooper() }
        // The HTML's img with id img1 is the one the bean's file goes into.
        layout.loadData("<p><img id=\"img1\"></p>", "")
        // the page has finished loading
        val listener = com.ixrenix.apaas.widget.view.FormRichTextWebView::class.java.getDeclaredField("webViewPageListener").apply { isAccessible = true }
        (listener.get(layout.webView) as com.ixrenix.apaas.widget.view.FormRichTextWebView.WebViewPageListener).onPageFinished()
        // onPageFinished was called on the private listener by reflection, as the WebView would
        // after loading; the load report may be posted, so it is awaited.
        await { loadedOnMain != null }
        assertEquals(true, loadedOnMain)
        // The last evaluated script names img1, so the image went into the page through script.
        assertTrue(shadowOf(layout.webView).lastEvaluatedJavascript.contains("img1"))
    }

    @Test
    fun theReportPageDrawsTheReportItsLoadAsksFor() {
        // P_REPORT's onload asks for the report, which shows store 1001 with 72.
        val body = open(host, "P_REPORT").renderBodyToView()
        await { shown(body).containsAll(listOf("1001", "72")) }
        // the report's filter row above its table
        assertTrue(shown(body).toString(), shown(body).indexOf("Store") in 0 until shown(body).indexOf("1001"))
        // its store filter lists the stores; a store picked narrows the report to it
        server.area<DataRoutes>().tables.save("kx_order", JsonObject().apply { addProperty("storeid", "1002"); addProperty("amount", "7") })
        // Clears the tap lock before the dropdown is tapped.
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        // The DropDownView's text and its arrow share a parent, which is the view tapped below.
        val text = body.find(com.ixrenix.apaas.widget.view.dropdown.DropDownView::class.java).single().findViewById<View>(com.ixrenix.apaas.widget.R.id.dropdown_content_text)
        // its arrow at the end of its text, on the same line
        val arrow = (text.parent as View).findViewById<View>(com.ixrenix.apaas.widget.R.id.dropdown_content_arrow)
        // The arrow begins at or after the text's end and its top is above the text's bottom, so
        // both sit on one line.
        assertTrue(arrow.left >= text.right && arrow.top < text.bottom)
        (text.parent as View).performClick()
        // The tap opens a DropDownListDialog holding a NumberPicker of the stores.
        val dialog = ShadowDialog.getLatestDialog() as com.ixrenix.apaas.widget.view.dropdown.DropDownListDialog
        val picker = dialog.findViewById<android.widget.NumberPicker>(com.ixrenix.apaas.widget.R.id.drop_down_list_dialog_picker)!!
        // The picker's values are the store names in the order the server returns them.
        assertEquals(storeColumn("storename"), picker.displayedValues.toList())
        // The id column comes back in the same order as the names, so the index of "1002" picks
        // that store.
        picker.value = storeColumn("id").indexOf("1002")
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        // Confirming applies the filter; the report reloads with store 1002 and its order of 7.
        dialog.findViewById<View>(com.ixrenix.apaas.widget.R.id.drop_down_list_dialog_confirm_button)!!.performClick()
        // Passes once 1002 and 7 are shown and 1001 is gone.
        await { shown(body).containsAll(listOf("1002", "7")) && "1001" !in shown(body) }
    }

    @Test
    fun aChartReportGoesToTheChartPageWhichIsHandedTheReport() {
        // the main screen's application tab opens it
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, com.ixrenix.quarora.apaas.ui.fragment.ApplicationFragment()).commitNow()
        // Clears the tap lock before the item is tapped.
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        // single fails unless exactly one item shows "Sales by product".
        host.window.decorView.find(com.ixrenix.quarora.apaas.ui.ApplicationItemView::class.java).single { "Sales by product" in it.texts() }.performClick()
        // The tap starts a form page from host, built by next().
        val body = next(host).renderBodyToView()
        // the chart report goes to the chart view, which loads the app's Chart.html
        await { body.find(FormReportChartView::class.java).isNotEmpty() }
        val view = body.find(FormReportChartView::class.java).single()
        val chart = shadowOf(view)
        // The chart view first loads the app's Chart.html asset.
        assertEquals("file:///android_asset/report/Chart.html", chart.lastLoadedUrl)
        // The asset's script calls window.lifecycle.onReady(), the hook the view waits for before
        // sending the report.
        assertTrue(host.assets.open("report/Chart.html").reader().readText().contains("window.lifecycle.onReady()"))
        // once the page has loaded and its script says it is ready, the view hands it the report
        chart.webViewClient.onPageFinished(view, chart.lastLoadedUrl)
        // The "lifecycle" JS interface's onReady is called by reflection, as the page's script
        // would call it.
        chart.getJavascriptInterface("lifecycle").let { js -> js.javaClass.getMethod("onReady").apply { isAccessible = true }.invoke(js) }
        shadowOf(Looper.getMainLooper()).idle()
        // The report goes in as a javascript: URL calling loadChart with the report's JSON, which
        // begins with its widget type, bar.
        assertTrue(chart.lastLoadedUrl, chart.lastLoadedUrl.startsWith("javascript:loadChart({\"widgettype\":\"bar\""))
        assertTrue(chart.lastLoadedUrl, chart.lastLoadedUrl.contains("\"product\":\"Green Tea 500ml\",\"amount\":\"72\""))
    }

    @Test
    fun aTabBoardShowsTheTitlesOfItsCards() {
        val body = open(host, "P_CONTROLS").renderBodyToView()
        val tabs = body.find(TabLayout::class.java).single()
        // The tab board shows one tab per card, titled from the cards.
        assertEquals(listOf("One", "Two"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // the first card's text shows in the board; the attachment after the board follows it inside the page's scroll content
        shown(body)
        // The first card's text view has a visible rect on screen.
        assertTrue(body.find(com.ixrenix.apaas.widget.view.FormTextView::class.java).single().getGlobalVisibleRect(android.graphics.Rect()))
        val board = body.find(com.ixrenix.apaas.widget.view.tabboard.FormTabBoardView::class.java).single()
        val files = body.find(com.ixrenix.apaas.widget.view.attachment.FormAttachmentView::class.java).single()
        // The attachment begins exactly at the board's bottom and ends inside its parent's height.
        assertEquals(board.bottom, files.top)
        assertTrue("${files.bottom} > ${(files.parent as View).height}", files.bottom <= (files.parent as View).height)
    }

    @Test
    fun theHelpPagesWebViewFillsItsBody() {
        val body = open(host, "P_WEB").renderBodyToView()
        shown(body)
        // The web control is as tall as the body.
        assertEquals(body.height, body.find(com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView::class.java).single().height)
    }

    @Test
    fun fieldsOfAPlainPageLeaveRoomForTheControlsAfterThem() {
        install("P_FIELDS", P_FIELDS)
        val page = open(host, "P_FIELDS")
        val body = page.renderBodyToView()
        shown(body)
        val save = body.find(com.ixrenix.apaas.widget.view.FormButton::class.java).single()
        // The save button's bottom in window coordinates, to compare with the decor view's height.
        val bottom = IntArray(2).also { save.getLocationInWindow(it) }[1] + save.height
        // The button has height and ends inside the window, so the fields above it left room.
        assertTrue("$bottom", save.height > 0 && bottom <= page.window.decorView.height)
    }

    @Test
    fun anAttachmentIsDownloadedOnceAndOpened() {
        // The current time in milliseconds, used for the upload and again as the attachment's
        // date.
        val time = System.currentTimeMillis().toString()
        // Uploads a1.txt holding "visit report", the file the attachment's url names.
        com.ixrenix.apaas.servicese.storageservice.OSSStorageService.uploadFile("", time, File(host.filesDir, "a1.txt").apply { writeText("visit report") }.path)
        // Storage permission is granted before the tap that downloads.
        shadowOf(host.application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = open(host, "P_CONTROLS")
        // One attachment: url a1.txt, a display name and the same time.
        page.set("c_files", """[{"url": "a1.txt", "filename": "Visit report.txt", "date": "$time", "storage": ""}]""")
        val body = page.renderBodyToView()
        val list = body.find(com.ixrenix.apaas.widget.view.attachment.FormAttachmentListView::class.java).single()
        shown(body)
        // The first child of the list's RecyclerView is the one attachment row.
        val row = list.find(androidx.recyclerview.widget.RecyclerView::class.java).first().getChildAt(0)
        row.performClick()
        // The download runs before the file opens, so the view intent is awaited.
        await { shadowOf(page).peekNextStartedActivity() != null }
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, opened.action)
        // a content URI of the manifest's FileProvider (a file:// URI is refused on a device)
        assertEquals("content://${host.packageName}.provider", "${opened.data!!.scheme}://${opened.data!!.authority}")
        // Reading through the content resolver gives back the uploaded text.
        assertEquals("visit report", host.contentResolver.openInputStream(opened.data!!)!!.reader().readText())
        // downloaded: the mark is gone, and the next tap opens it at once
        shown(body)
        // After the download the row's download icon is GONE.
        assertEquals(View.GONE, row.findViewById<View>(com.ixrenix.apaas.widget.R.id.icon_download).visibility)
        row.performClick()
        // The second tap starts a view intent for the same URI at once, without awaiting.
        assertEquals(opened.data, shadowOf(page).nextStartedActivity.data)
    }

    @Test
    fun aFilterIsLaidOutQuicklyOnceItsDropdownHasOptions() {
        val page = open(host, "P_FILTER")
        val body = page.renderBodyToView()
        shown(body)
        // Wall-clock time, not the looper's; the check is that the options show within 10 s.
        val started = System.currentTimeMillis()
        assertTrue(page.run("h_options"))
        await { shown(body).contains("Riverside Market") }
        assertTrue(System.currentTimeMillis() - started < 10_000)
    }

    // -- controls that draw rows: the stand-in's store list and its page of store parts --

    /** The rows [this] shows when given all the room it asks for. */
    private fun androidx.recyclerview.widget.RecyclerView.shownRows(): List<View> {
        // A height spec of 0 is UNSPECIFIED with size 0, so the list is free to lay out all its
        // items at 1080 px wide, not just those that fit a screen.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        layout(0, 0, 1080, measuredHeight)
        // The children are the rows now bound, in layout order.
        return (0 until childCount).map { getChildAt(it) }
    }

    /** A soft keyboard's Enter in the focused box: a line break where its EditorInfo asks for no Enter action, else that action; its window has focus, as on a device. */
    private fun EditText.pressEnter() {
        // Focus comes first, so the input connection belongs to the focused box.
        requestFocus()
        val info = android.view.inputmethod.EditorInfo()
        // onCreateInputConnection fills info with the box's imeOptions, read below.
        val ic = onCreateInputConnection(info)!!
        // windowFocusChanged(true) is called by reflection on the root's parent, the window's view
        // root, so the box sits in a focused window.
        rootView.parent.javaClass.getMethod("windowFocusChanged", Boolean::class.java).invoke(rootView.parent, true)
        shadowOf(Looper.getMainLooper()).idle()
        // With IME_FLAG_NO_ENTER_ACTION set, Enter commits "\n"; otherwise the action bits masked
        // by IME_MASK_ACTION go to performEditorAction, such as a search action.
        if (info.imeOptions and android.view.inputmethod.EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) ic.commitText("\n", 1)
        else ic.performEditorAction(info.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION)
    }

    /**
     * Unlike shown(), this keeps hidden and empty TextViews too.
     */
    private fun View.texts() = find(android.widget.TextView::class.java).map { it.text.toString() }

    /**
     * Each server kx_store row's column as a string, in the server's order; a row without that
     * column fails.
     */
    private fun storeColumn(name: String) = server.area<DataRoutes>().tables.query("kx_store", JsonObject()).map { it[name].asString }

    private fun FormPageBaseActivity2.recycler(adapter: Class<*>): androidx.recyclerview.widget.RecyclerView {
        // Renders the body again on each poll and takes the first RecyclerView whose adapter is of
        // the given class.
        val shown = { renderBodyToView().find(androidx.recyclerview.widget.RecyclerView::class.java).firstOrNull { adapter.isInstance(it.adapter) } }
        await { shown() != null }
        // Non-null once await has returned.
        return shown()!!
    }

    /** The stand-in's page of store parts, once its body is drawn. */
    private fun openParts() = open(host, "P_PARTS").also { it.recycler(com.ixrenix.apaas.widget.view.fragment.FragmentEditorAdapter::class.java) }

    @Test
    fun aListShowsTheStoresOfTheBackendInItsRows() {
        // openParts waits until P_PARTS shows its fragment editor, a sign its body is drawn.
        val page = openParts()
        val list = page.recycler(com.ixrenix.apaas.widget.view.normallist.FormNormalListAdapter::class.java)
        // Rows arrive from the server after load, so the item count is awaited.
        await { list.adapter!!.itemCount >= 3 }
        // At least one bound row shows a store name.
        assertTrue(list.shownRows().flatMap { it.texts() }.any { it in storeColumn("storename") })
    }

    @Test
    fun anAccordionShowsAStorePerGroupAndItsAddressInside() {
        val page = openParts()
        val accordion = page.recycler(com.example.expandablelist.adapter.ListAdapter::class.java)
        // At least six items, as each store brings a group and an address row inside it.
        await { accordion.adapter!!.itemCount >= 6 }
        val texts = accordion.shownRows().map { it.texts() }
        // Row 0 is a group with a store name, row 1 the child with its address.
        assertTrue(texts.toString(), texts[0].any { it in storeColumn("storename") })
        assertTrue(texts.toString(), texts[1].any { it in storeColumn("address") })
    }

    @Test
    fun aFragmentEditorShowsItsRowAndAddsAnother() {
        val page = openParts()
        val editor = page.recycler(com.ixrenix.apaas.widget.view.fragment.FragmentEditorAdapter::class.java)
        // a swipe up the page brings it into view
        shown(editor)
        // Worked example: on an 800 px window the finger goes down at 720 and moves up 640 px to
        // 80, scrolling the page up.
        page.drag(page.window.decorView.height * 0.9f, -page.window.decorView.height * 0.8f)
        shown(editor)
        // The editor is on screen after the swipe.
        assertTrue(editor.getGlobalVisibleRect(android.graphics.Rect()))
        // the title, the first empty row with its input, the footer that adds a row
        val rows = editor.shownRows()
        // Row 0 is the title, row 1 the first item with its one input, the last row the footer.
        assertEquals(listOf("Shelf items"), rows[0].texts())
        assertEquals(1, rows[1].find(EditText::class.java).size)
        assertEquals("Add item", rows.last().texts().single())
        rows.last().performClick()
        // The footer tap adds one item, bringing the count to 4.
        await { editor.adapter!!.itemCount == 4 }
    }

    @Test
    fun aListFilledByThePagesLoadLoadsItsNextPageAtItsEnd() {
        install("P_PAGED", P_PAGED)
        val page = open(host, "P_PAGED")
        val list = page.recycler(com.ixrenix.apaas.widget.view.normallist.FormNormalListAdapter::class.java)
        shown(list)
        // pagesize 2 gives two rows on the first load.
        assertEquals(2, list.adapter!!.itemCount)
        // A swipe up from 50 px inside the list scrolls to its end, which fires onloadmore and
        // runs h_load for the next page.
        page.drag(IntArray(2).also { list.getLocationInWindow(it) }[1] + 50f, -300f)
        // Loading continues until the list holds every store on the server.
        await { list.adapter!!.itemCount == storeColumn("storename").size }
    }

    @Test
    fun aCustomDeleteInAFragmentEditorRunsOnTheTappedRow() {
        install("P_FRAG", P_FRAG)
        val page = open(host, "P_FRAG")
        val editor = page.recycler(com.ixrenix.apaas.widget.view.fragment.FragmentEditorAdapter::class.java)
        // h_fill writes Tea into item 0 and Milk into item 1.
        assertTrue(page.run("h_fill"))
        // Index 2 is item 1, after the title at index 0, so its delete runs h_del on that row and
        // c_q gets Milk.
        editor.shownRows()[2].findViewById<View>(com.ixrenix.apaas.widget.R.id.fragment_editor_row_delete).performClick()
        await { page.value("c_q") == "Milk" }
    }

    @Test
    fun aScriptDeletesTheRowsOfAFragmentEditorThatWereChanged() {
        install("P_FRAG", P_FRAG)
        val page = open(host, "P_FRAG")
        val editor = page.recycler(com.ixrenix.apaas.widget.view.fragment.FragmentEditorAdapter::class.java)
        // Only item 1, at index 2, is changed, by appending Milk.
        editor.shownRows()[2].find(EditText::class.java).single().text.append("Milk")
        shown(editor)
        // deleteInScope with 'modified' removes the changed items.
        assertTrue(page.run("h_drop"))
        // One item fewer: three are left.
        await { editor.adapter!!.itemCount == 3 }
        // The item left at index 1 is the untouched one, still empty.
        assertEquals("", editor.shownRows()[1].find(EditText::class.java).single().text.toString())
    }

    @Test
    fun anUnfoldedSortRunsTheFilterWithTheOneSortChosen() {
        install("P_SORT", P_SORT)
        val page = open(host, "P_SORT")
        // The two unfolded sort buttons' tap areas, name then date in layout order.
        val (name, date) = page.renderBodyToView().find(com.ixrenix.apaas.widget.view.filter.FormSortButtonView::class.java).map { it.findViewById<View>(com.ixrenix.apaas.widget.R.id.sort_button_layout) }
        name.performClick()
        // A tap on Name sorts ascending while the date sort reads as nil.
        await { page.value("c_sorted") == "asc|nil" }
        date.performClick()
        await { page.value("c_sorted") != "asc|nil" }
        // Choosing the date sort resets the name sort, giving nil|asc.
        assertEquals("nil|asc", page.value("c_sorted"))
    }

    @Test
    fun aFunctionMenuShowsItsItemsAndOpensTheirPages() {
        val page = openParts()
        val menu = page.renderBodyToView().find(com.ixrenix.apaas.widget.view.functionmenu.FormFunctionGridView::class.java).single()
        // Item views come straight from the grid's adapter, without a layout pass.
        val cell = menu.adapter.getView(0, null, menu)
        assertEquals(listOf("Store list", "New order"), (0 until menu.adapter.count).map { (menu.adapter.getView(it, null, menu) as android.widget.TextView).text.toString() })
        // performItemClick on item 0 opens its page, P_STORELIST.
        menu.performItemClick(cell, 0, 0)
        assertEquals("P_STORELIST", next(page).formPage!!.formID)
    }

    @Test
    fun objectsPickedInTheObjectPickerBecomeItsValue() {
        val page = openParts()
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        // tv_multi_select opens the picker sheet.
        page.findViewById<View>(com.ixrenix.apaas.widget.R.id.tv_multi_select).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is a fragment under the tag "dialog"; its view holds the lists.
        val sheet = page.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        val rows = sheet.findViewById<androidx.recyclerview.widget.RecyclerView>(com.ixrenix.apaas.widget.R.id.firstPageRv)
        // the stores of the backend, with their addresses: a first page of two, then at its end the next page
        await { rows.shownRows().flatMap { it.find(android.widget.CheckBox::class.java) }.size == 2 }
        // An idle scroll state at the end of the list asks for the next page.
        rows.onScrollStateChanged(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE)
        await { rows.shownRows().flatMap { it.find(android.widget.CheckBox::class.java) }.size == storeColumn("id").size }
        // a search, entered: only the store whose name holds it, picked from the search list
        val search = sheet.findViewById<EditText>(com.ixrenix.apaas.widget.R.id.formview_searchbar_edt).apply { setText("Hilltop") }
        // Enter runs the search.
        search.pressEnter()
        val found = sheet.findViewById<androidx.recyclerview.widget.RecyclerView>(com.ixrenix.apaas.widget.R.id.searchRv)
        // The search list shows exactly the store names that contain Hilltop.
        await { found.shownRows().flatMap { it.texts() }.filter { it in storeColumn("storename") } == storeColumn("storename").filter { "Hilltop" in it } }
        val first = found.shownRows().first { it.find(android.widget.CheckBox::class.java).isNotEmpty() }
        val store = first.texts().first { it in storeColumn("storename") }
        assertTrue(first.texts().any { it in storeColumn("address") })
        // Ticking the checkbox adds the store to the selected area.
        first.find(android.widget.CheckBox::class.java).single().performClick()
        assertTrue(sheet.findViewById<View>(com.ixrenix.apaas.widget.R.id.selectLayout).texts().contains(store))
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        // 确定 shows on the small screen, under the list
        val submit = sheet.findViewById<View>(com.ixrenix.apaas.widget.R.id.firstLayout).findViewById<View>(com.ixrenix.apaas.widget.R.id.tv_submit)
        // The confirm button is visible on screen.
        assertTrue(submit.getGlobalVisibleRect(android.graphics.Rect()))
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val id = server.area<DataRoutes>().tables.query("kx_store", JsonObject()).first { it["storename"].asString == store }["id"].asString
        // The picked store's id is in c_pick's value.
        assertTrue(page.value("c_pick").toString(), page.value("c_pick").toString().contains(id))
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun aConditionAndASortChosenInTheFiltersPopupsRunTheFilter() {
        val page = openParts()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // the advanced search: a store's name, confirmed
        val store = storeColumn("storename").first()
        // Opens the advanced search popup.
        page.renderBodyToView().find(com.ixrenix.apaas.widget.view.FormFilterAdvanceSearchView::class.java).single().performClick()
        // Robolectric keeps the latest PopupWindow; its content holds the search input.
        val search = shadowOf(app).latestPopupWindow.contentView
        search.find(EditText::class.java).single().text.append(store)
        // the input's debounce
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // filter_window_ok applies the typed name.
        search.findViewById<View>(com.ixrenix.apaas.widget.R.id.filter_window_ok).performClick()
        // c_filtered holds name|name sort|date sort; both sorts are still nil.
        await { page.value("c_filtered") == "$store|nil|nil" }
        // the list is asked for again with the name: the one store of that name
        val list = page.recycler(com.ixrenix.apaas.widget.view.normallist.FormNormalListAdapter::class.java)
        // The list is asked again with the name and shows one store.
        await { list.adapter!!.itemCount == 1 }
        // the folded sort: its buttons, tapped in the sort popup; with relation "or" a sort resets the other
        page.renderBodyToView().find(com.ixrenix.apaas.widget.view.FormFilterSortView::class.java).single().performClick()
        // The folded sort's popup.
        val sort = shadowOf(app).latestPopupWindow
        val (name, date) = sort.contentView.find(com.ixrenix.apaas.widget.view.filter.FormSortButtonView::class.java).map { it.findViewById<View>(com.ixrenix.apaas.widget.R.id.sort_button_layout) }
        name.performClick()
        await { page.value("c_filtered") == "$store|asc|nil" }
        date.performClick()
        await { page.value("c_filtered") != "$store|asc|nil" }
        // With relation "or", choosing the date sort reset the name sort to nil.
        assertEquals("$store|nil|asc", page.value("c_filtered"))
        sort.dismiss()
        // a name typed in the advanced search again and left with a tap outside is not applied
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        page.renderBodyToView().find(com.ixrenix.apaas.widget.view.FormFilterAdvanceSearchView::class.java).single().performClick()
        val again = shadowOf(app).latestPopupWindow.contentView
        again.find(EditText::class.java).single().text.append("side")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // filter_window_root is the popup's backdrop; a tap there closes it without applying
        // "side".
        again.findViewById<View>(com.ixrenix.apaas.widget.R.id.filter_window_root).performClick()
        shown(page.renderBodyToView())
        // The value still holds the earlier name and sort.
        assertEquals("$store|nil|asc", page.value("c_filtered"))
    }

    @Test
    fun theFiltersAdvancedSearchShowsItsConditionsEachTimeItOpens() {
        val page = openParts()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Opened twice; each time the popup shows one EditText, so opening again adds no second
        // set of conditions.
        repeat(2) {
            OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
            page.renderBodyToView().find(com.ixrenix.apaas.widget.view.FormFilterAdvanceSearchView::class.java).single().performClick()
            val search = shadowOf(app).latestPopupWindow
            assertEquals(1, search.contentView.find(EditText::class.java).size)
            search.dismiss()
        }
    }

    /**
     * Depth-first search returning views of the type in tree order; a view that matches is
     * returned without looking inside it, so a match nested in another match is not found.
     */
    private fun <T : View> View.find(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).find(type) } } ?: emptyList()
}

/** A page of the controls the script objects address: a tab board, a picker, photos. */
private const val P_CTRLS = """{"pageinfo": {"code": "P_CTRLS", "title": "Controls", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "textinput", "code": "c_a", "name": "a", "title": "A"},
   {"type": "textinput", "code": "c_b", "name": "b", "title": "B"},
   {"type": "tabboard", "code": "c_tab", "name": "tab", "cards": [{"code": "c_t1", "title": "One", "content": []}, {"code": "c_t2", "title": "Two", "content": []}]},
   {"type": "dropdownbox", "code": "c_pick", "name": "pick", "title": "Pick"},
   {"type": "photo", "code": "c_photo", "name": "photo", "title": "Photo"}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [
   {"code": "h_ctrls", "actions": [{"type": "flycode", "code": "o1", "script": "XPEFCCombinedControl.setActiveIndex('tab', '1'); XPEFCCombinedControl.setCombinedCartHidden('tab', '0', true); CtrlImp.setValue('a', XPEFCCombinedControl.getActiveIndex('tab') + '/' + XPEFCCombinedControl.getItemCount('tab'), null); XPEFCPickerControl.setOption('pick', [{key: '1', text: 'One'}, {key: '2', text: 'Two', isselected: '1'}], null); XPEFCPhotoControl.updateTag('photo', 0, ['shelf']); CtrlImp.setValue('b', XPEFCPhotoControl.getCount('photo') + '|' + XPEFCPhotoControl.getUrl('photo', 1), null);"}]},
   {"code": "h_where", "actions": [{"type": "flycode", "code": "o2", "script": "CtrlImp.setValue('b', '', null); LocationImp.currentLocation(function (lat, lng) { CtrlImp.setValue('a', lat + ',' + lng, null); }, function (code, msg) { CtrlImp.setValue('a', 'failed ' + msg, null); }, function () { CtrlImp.setValue('b', '' + LocationImp.metersDistanceBetweenMapPoints([{lat: 31.24, lng: 121.47}])[0], null); });"}]}]}}"""


/** The stand-in's store list (P_STORELIST) in pages of two, the list asking for the next. */
private const val P_PAGED = """{"pageinfo": {"code": "P_PAGED", "title": "Stores", "type": "200", "eventlist": [{"trigger": "onload", "handler": "h_load"}]},
 "view": {"body": {"type": "layout", "code": "body", "flex": "1", "content": [
   {"type": "list", "code": "c_stores", "name": "stores", "pageable": "1", "flex": "1", "eventlist": [{"trigger": "onloadmore", "handler": "h_load"}],
    "rows": {"type": "layout", "code": "r_store", "content": [{"type": "text", "code": "t_name", "name": "storename", "title": "Store"}]}}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [
   {"code": "h_load", "actions": [{"type": "datarequest", "code": "a_load", "logiccode": "L1002001", "mode": "1", "pagesize": "2", "isshowhint": "0", "getter": [],
     "setter": [{"ctrlcode": "c_stores", "name": "kx_store", "datatype": "list", "properties": [{"name": "storename", "ctrl": {"code": "t_name"}}]}]}]}]}}"""

/** A fragment editor of two items whose delete is the page's own: it shows the item it is run on; a script drops the changed ones. */
private const val P_FRAG = """{"pageinfo": {"code": "P_FRAG", "title": "Items", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "textinput", "code": "c_q", "name": "q", "title": "Q"},
   {"type": "fragmenteditor", "code": "c_items", "name": "items", "title": "Shelf items", "initnumber": "2", "deletemode": "custom",
    "eventlist": [{"trigger": "ondelete", "handler": "h_del"}],
    "fragment": {"code": "f_item", "content": [{"type": "textinput", "code": "t_item", "name": "item", "title": "Item"}]}}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [
   {"code": "h_fill", "actions": [{"type": "flycode", "code": "f1", "script": "XPEFCArrayControl.setArrayRowValue('items', {section: 0, row: 0}, 'item', 'Tea'); XPEFCArrayControl.setArrayRowValue('items', {section: 0, row: 1}, 'item', 'Milk');"}]},
   {"code": "h_del", "actions": [{"type": "flycode", "code": "f2", "script": "CtrlImp.setValue('q', XPEFCArrayControl.getArrayRowValue('items', XPEFCArrayControl.getFocusRowIndexPath('items'), 'item'), null)"}]},
   {"code": "h_drop", "actions": [{"type": "flycode", "code": "f3", "script": "XPEFCArrayControl.deleteInScope('items', 'modified');"}]}]}}"""

/** A filter whose two sorts show unfolded; its change writes them into a field. */
private const val P_SORT = """{"pageinfo": {"code": "P_SORT", "title": "Sort", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "filter", "code": "c_filter", "name": "filter", "eventlist": [{"trigger": "onvaluechange", "handler": "h_sort"}],
    "sortcondition": {"folded": "0", "content": [{"type": "sortbutton", "code": "f_sort", "name": "sortname", "text": "Name", "valuesets": "asc|desc"},
      {"type": "sortbutton", "code": "f_date", "name": "sortdate", "text": "Date", "valuesets": "asc|desc"}]}},
   {"type": "textinput", "code": "c_sorted", "name": "sorted", "title": "Sorted by"}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [
   {"code": "h_sort", "actions": [{"type": "flycode", "code": "s1", "script": "CtrlImp.setValue('sorted', CtrlImp.getValue('sortname', null) + '|' + CtrlImp.getValue('sortdate', null), null)"}]}]}}"""

/** A date range with a preset: January 2020. */
private const val P_RANGE = """{"pageinfo": {"code": "P_RANGE", "title": "Range", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "daterange", "code": "c_period", "name": "period", "title": "Period",
    "defranges": [{"text": "January 2020", "range": "JSON.stringify({start: 1577836800000, end: 1580428800000})"}]}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": []}}"""

/** A section list of two areas with a store each, and the script calls that insert a section and move a row. */
private const val P_SECT = """{"pageinfo": {"code": "P_SECT", "title": "Sections", "type": "200", "eventlist": [{"trigger": "onload", "handler": "h_load"}]},
 "view": {"body": {"type": "layout", "code": "body", "flex": "1", "content": [
   {"type": "sectionlist", "code": "c_list", "name": "list",
    "headerview": {"type": "layout", "code": "c_head", "content": [{"type": "text", "code": "c_area", "name": "area", "title": "Area"}]},
    "rows": [{"code": "c_row", "name": "store", "content": [{"type": "text", "code": "c_name", "name": "storename", "title": "Store"}]}]}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [
   {"code": "h_load", "actions": [{"type": "flycode", "code": "s1", "script": "CtrlImp.setValue('list', ['North', 'South'].map(function (a) { return {__sectionlist_header: {area: a}, __sectionlist_rows: [{__row_template: 'store', storename: a + ' 1'}]}; }), null);"}]},
   {"code": "h_insert", "actions": [{"type": "flycode", "code": "s2", "script": "XPEFCArrayControl.insertSections('list', [{__sectionlist_header: {area: 'West'}, __sectionlist_rows: [{__row_template: 'store', storename: 'West 1'}]}], 0, null);"}]},
   {"code": "h_move", "actions": [{"type": "flycode", "code": "s3", "script": "XPEFCArrayControl.moveRow('list', {section: 0, row: 0}, {section: 1, row: 0});"}]}]}}"""

/** A field with margins above a row of two buttons. */
private const val P_ROW = """{"pageinfo": {"code": "P_ROW", "title": "Row", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "textinput", "code": "c_a", "name": "a", "title": "A", "marginleft": "12", "marginright": "12"},
   {"type": "layout", "code": "c_row", "flexdirection": "horizontal", "content": [
     {"type": "button", "code": "c_ok", "text": "OK"}, {"type": "button", "code": "c_cancel", "text": "Cancel"}]}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": []}}"""

/** A strip of three buttons that scrolls sideways. */
private const val P_STRIP = """{"pageinfo": {"code": "P_STRIP", "title": "Strip", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "layout", "code": "c_strip", "overflow": "scroll", "flexdirection": "horizontal", "content": [
     {"type": "button", "code": "c_a", "text": "North"}, {"type": "button", "code": "c_b", "text": "South"}, {"type": "button", "code": "c_c", "text": "East"}]}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": []}}"""

/** A plain (not scrolling) page: a filter with a text search, a region address, a save button. */
private const val P_FIELDS = """{"pageinfo": {"code": "P_FIELDS", "title": "Fields", "type": "200", "eventlist": []},
 "view": {"body": {"type": "layout", "code": "body", "flex": "1", "overflow": "hidden", "content": [
   {"type": "filter", "code": "c_filter", "name": "filter", "searchcondition": {"basic": [{"type": "textinput", "code": "c_q", "name": "q", "title": "Q"}]}},
   {"type": "address", "code": "c_addr", "name": "addr", "title": "Address", "markregion": "1"},
   {"type": "button", "code": "c_save", "text": "Save"}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": []}}"""

/** The expense flow's form page, whose load reads the task it is shown for. */
private const val P_FLOW = """{"pageinfo": {"code": "P_EXPENSE", "title": "Expense claim", "type": "1", "eventlist": [{"trigger": "onload", "handler": "h_flow"}]},
 "view": {"body": {"type": "layout", "code": "body", "content": [
   {"type": "textinput", "code": "c_title", "name": "title", "title": "Title"},
   {"type": "button", "code": "submit", "title": "Submit"}]}, "menu": [], "subviews": []},
 "presenter": {"initial": [], "interface": [], "handlers": [
   {"code": "h_flow", "actions": [{"type": "flycode", "code": "f1", "script": "CtrlImp.setValue('title', FlowPageImp.currentInfo().af_processinstanceid, null);"}]}]}}"""
