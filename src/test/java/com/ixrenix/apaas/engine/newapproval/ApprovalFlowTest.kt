/*
 * Runs the new approval module's flows under Robolectric against a local BackendServer. Before
 * each test a fresh server is started and its base URL becomes the business endpoint. A user is
 * then logged in through the same three auth calls the app makes. Tests either drive the step
 * classes directly, turning their callbacks into return values through await, or build the screens
 * and tap through them, reading back what the server stored. Switching between applicant and
 * manager means calling login again, so the order of logins and steps inside a test decides whose
 * tasks are seen.
 */
package com.ixrenix.apaas.engine.newapproval

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.engine.approvalservice.AppApprovalService
import com.ixrenix.apaas.engine.approvalservice.ApprovalRegisterMap
import com.ixrenix.apaas.engine.approvalservice.HandlerFlowDelegate
import com.ixrenix.apaas.engine.approvalservice.PreAddFlowDelegate
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOpinion
import com.ixrenix.apaas.engine.newapproval.step.HandlePersonStep
import com.ixrenix.apaas.engine.newapproval.step.NewApplyStep
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.step.NextApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PreApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PredictApplyStep
import com.ixrenix.apaas.engine.newapproval.step.ReviewApplyStep
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.newapproval.ui.home.ApprovalCenterActivity
import com.ixrenix.apaas.engine.newapproval.ui.mine.ApprovalMineListActivity
import com.ixrenix.apaas.engine.newapproval.ui.done.ApprovalDoneListActivity
import com.ixrenix.apaas.engine.newapproval.ui.todo.PullToRefreshAdapter
import com.ixrenix.apaas.engine.newapproval.ui.comm.ApprovalCommActivity
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailSupportActivity
import com.ixrenix.apaas.engine.newapproval.ui.newdo.NewApplyActivity
import com.ixrenix.apaas.engine.newapproval.ui.newdo.ProcessingActivity
import com.ixrenix.apaas.engine.newapproval.ui.selectperson.PersonSelectActivity
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.CompletionCallback
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import com.ixrenix.apaas.testsupport.await as idleUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Approval flows of the new module against the backend stand-in: the applicant starts a flow and
 * sends it to the manager, who finds it among the tasks to do and approves it.
 */
@RunWith(RobolectricTestRunner::class)
class ApprovalFlowTest {
    companion object {
        /**
         * Reassigned by connect before every test; helpers that read it, such as
         * decideTheManagersTask and choicesKept, fail with an uninitialized-property error if they
         * run before connect.
         */
        lateinit var server: BackendServer

        /** Logs a user in as the app does (token, enterprise, position), keeping the token the app sends. */
        fun login(user: String, password: String, position: String) {
            // The three requests must stay in this order. Each one is made only after the previous
            // token has been stored. The first stores token, expiry and refresh token; the second
            // picks the tenant and stores its string data; the third picks the position and stores
            // the token from its map. A missing key fails its `as String` cast and aborts the
            // test.
            val login = BizTaskGroup().request(BizServiceTask::class) {
                it.postBizURIRequest2("/api/auth/login", mapOf("username" to user, "password" to password))
            }.dataAsMap()
            TokenStore.store(login["token"] as String, login["tokenexpires"] as String, login["refreshtoken"] as String)
            TokenStore.store(BizTaskGroup().request(BizServiceTask::class) {
                it.postBizURIRequest2("/api/auth/choosetenant", mapOf("tenantcode" to "T1001", "productversioncode" to "PV1001"))
            }.dataAsString())
            TokenStore.store(BizTaskGroup().request(BizServiceTask::class) {
                it.postBizURIRequest2("/api/teapi/rolepermission/account/getaccountinfo", mapOf("positionid" to position))
            }.dataAsMap()["token"] as String)
        }

        /**
         * Sentinel for "no callback yet". It is needed because a successful result may itself be
         * null, which a plain null check could not tell apart from waiting.
         */
        private val NONE = Any()

        /** Runs a step and waits for its callback on the main looper; a failure is thrown. */
        fun <T> await(step: (CompletionCallback<T>) -> Unit): T {
            var value: Any? = NONE
            var error: Exception? = null
            // The step may call back during this call or later on the looper; both handlers only
            // record what they get, and the wait below polls until one of them has.
            step(object : CompletionCallback<T> {
                override fun successHandler(result: T) { value = result }
                override fun failHandler(e: Exception) { error = e }
            })
            idleUntil { value !== NONE || error != null }
            // A failHandler call is rethrown here, so the test fails with the step's own
            // exception.
            error?.let { throw it }
            // T is erased at runtime, so a wrong type argument is not caught on this line; it
            // surfaces as a ClassCastException where the caller uses the value.
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

        /** The demo user applies for an expense and sends it to the manager; the flow's instance. */
        fun applyAndSubmit(title: String): ApplyProcessInstance {
            // Leaves the demo user logged in; callers that act as the manager must log in again
            // afterwards.
            login("demo", "demo1234", "POS1001")
            val manager = ApprovalManager()
            val pre = PreApplyStep(manager)
            val uiInfo = await<NewUiInfo> { pre.preAddFlow("FLOW1001", it) }
            // The same business value is passed to apply, predict and submit, so every request
            // carries the same title and amount.
            val bizValue = FetchedValue(mapOf("title" to title, "amount" to "30"))
            val apply = NewApplyStep(manager)
            val instance = await<ApplyProcessInstance> { apply.applyFlowProcess(title, uiInfo, bizValue, it) }
            assertEquals("af_initiatetask", instance.taskKey)
            val next = await<PersonDescri> { PredictApplyStep(manager).predictNextStepInfo(instance, bizValue, it) }
            // The predicted next step must resolve to a single member, POS2001. That is the
            // position the manager logs in with everywhere else, so his task list is where the
            // submitted flow lands.
            val (type, member) = HandlePersonStep().handlePersonSelect(next)
            assertEquals(NewPersonHandler.SINGLE to "POS2001", type to member)
            // The result of this submit is discarded; callers get the instance created by
            // applyFlowProcess, whose ids the later steps look up.
            await<ApplyProcessInstance> { NextApplyStep(manager).applyProcess(instance, uiInfo, bizValue, next, member, it) }
            return instance
        }
    }

    @Before
    fun connect() {
        // taps lock all taps for a second by a timer of the main looper; a test's looper ends with it
        com.ixrenix.apaas.widget.OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        // A new server per test; the endpoint is pointed at its base URL only after the service
        // layer's startup call.
        server = BackendServer().apply { start() }
        QuaroraServicese.startup()
        BizHttpAddress.bizEndpoint = server.baseUrl
    }

    @After
    fun stop() {
        // a screen's late reply (a refresh the test set off) shows no dialog once its screen is finished
        androidx.test.runner.lifecycle.Stage.values().flatMap { androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(it) }.forEach { it.finish() }
        // Runs after the activities are finished and before the server stops, so any logout
        // request still has a server to reach.
        LoginOperation.forceLogoutIfNeed()
        server.stop()
    }

    /** The screen [from] opened last, built and shown. */
    private fun <T : android.app.Activity> opened(from: android.app.Activity, cls: Class<T>): T {
        // nextStartedActivity takes the oldest start not yet consumed, so each call moves past one
        // start. Building from that same intent hands its extras to the new screen. With no start
        // pending the intent is null and the `!!` fails.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The screen of [cls] that [from] started for a result (once it did), built and shown; with its request. */
    private fun <T : android.app.Activity> openedForResult(from: android.app.Activity, cls: Class<T>): Pair<T, Intent> {
        var found: Intent? = null
        idleUntil {
            // Starts for result are drained in order until one targets cls. Non-matching starts
            // before it are consumed and lost, while those after it stay queued. The lookup
            // repeats on every idle round, because the start may only happen after a server reply.
            found = generateSequence { shadowOf(from).nextStartedActivityForResult }.map { it.intent }
                .firstOrNull { it.component!!.className == cls.name }
            found != null
        }
        return Robolectric.buildActivity(cls, found).setup().get() to found!!
    }

    /** The person picker [from] opened: its confirm taken (its one candidate is chosen up front) and handed back to [from]. */
    private fun pickTheApprover(from: android.app.Activity) {
        val (picker, request) = openedForResult(from, PersonSelectActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))   // the earlier tap's lock on taps runs out
        picker.findViewById<android.widget.Button>(R.id.sure_button).performClick()
        // Robolectric does not route results between separately built activities, so the picker's
        // code and data are handed to the opener's onActivityResult by hand.
        shadowOf(from).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** The detail of the first row of the user's list screen [screen] (the approval centre's tasks to do), opened from it. */
    private fun firstTask(screen: Class<out android.app.Activity> = ApprovalCenterActivity::class.java): DetailActivity {
        // Builds the screen as whichever user is logged in now, and waits until its adapter has at
        // least one row from the server.
        val center = Robolectric.buildActivity(screen).setup().get()
        val list = center.findViewById<RecyclerView>(R.id.approval_pull_to_refresh_rv_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // A RecyclerView creates view holders only in a layout pass; without measure and layout,
        // findViewHolderForAdapterPosition(0) returns null and the `!!` fails.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return opened(center, DetailActivity::class.java)
    }

    /** The tasks the manager has to do. */
    private fun managersTasks(): List<String> {
        // Leaves the manager logged in at POS2001, replacing whatever login the caller had.
        login("manager", "manager1234", "POS2001")
        return await<ProcessList> { ApprovalManager().getTodoList(1, "", "", "", "", "", it) }.processItems.map { it.instanceName }
    }

    @Test
    fun startRegistersTheModulesTheirFlowActionsAndTheirScreens() {
        // Modules are registered by class name before start; the asserts then check what start
        // wired up, namely the two flow actions in ActionRegister and each module's screens.
        AppApprovalService.moduleRegister("com.ixrenix.apaas.engine.approval.ApprovalService")
        AppApprovalService.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService")
        AppApprovalService.start()
        assertEquals(HandlerFlowDelegate::class.java.name, ActionRegister.getHandlerClass("handlerflow"))
        assertEquals(PreAddFlowDelegate::class.java.name, ActionRegister.getHandlerClass("preaddflow"))
        val newModule = ApprovalRegisterMap.getSelectedModule("newapprovallist")!!
        assertEquals(ApprovalCenterActivity::class.java, newModule.getEnter())
        val app = RuntimeEnvironment.getApplication()
        // With newversion "1" the new module opens DetailActivity and copies af_taskid into the
        // intent's extras.
        newModule.naviToDetail(app, mapOf("newversion" to "1", "af_processinstanceid" to "9", "af_taskid" to "7"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component!!.className)
        assertEquals("7", started.getStringExtra("af_taskid"))
        // The old module's detail for an initiate task opens a screen compared only by class name,
        // since that class is not referenced here.
        ApprovalRegisterMap.getSelectedModule("approvallist")!!.naviToDetail(app, mapOf("af_taskkey" to "af_initiatetask"))
        assertEquals("com.ixrenix.apaas.engine.approval.ui.newdo.NewNoApplyActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFlowIsStartedApprovedByTheManagerAndKeptInItsHistory() {
        val instance = applyAndSubmit("Taxi to the airport")
        login("manager", "manager1234", "POS2001")
        val manager = ApprovalManager()
        // Called inside runBlocking; the single submitted flow gives the manager exactly one
        // unread item.
        assertEquals(1, runBlocking { NewApprovalService().getUnReadCount(null) })
        val todo = await<ProcessList> { manager.getTodoList(1, "", "", "", "", "", it) }
        val item = todo.processItems.single()
        assertEquals("Taxi to the airport", item.instanceName)

        val review = ReviewApplyStep(manager)
        val detail = await<ProcessDetail> { review.getFlowStepDetail(item.instanceId, item.taskId, item.taskKey, item.defineId, it) }
        assertEquals(instance.processInstanceId, review.processDetailRaw!!["af_processinstanceid"])
        // The agree choice is taken from the detail's own choices and used both in the opinion and
        // in the submit, so both carry the same choice.
        val agree = detail.choices.first { it.choiceId == "1" }
        val bizValue = FetchedValue(mapOf("title" to "Taxi to the airport", "amount" to "30"))
        val opinion = ApprovalOpinion("fine", agree)
        // With the opinion attached the prediction reaches the end event; that is why applyProcess
        // below gets empty member strings.
        val end = await<PersonDescri> { PredictApplyStep(manager).predictNextStepInfo(detail, bizValue, opinion, it) }
        assertTrue(end.isEndEvent)
        await<ApplyProcessInstance> {
            NextApplyStep(manager).applyProcess(agree, detail, bizValue, end, "", opinion, "", "", "", it)
        }

        // After the agree the task leaves the to-do list and appears once in the done list with
        // its status text.
        assertTrue(await<ProcessList> { manager.getTodoList(1, "", "", "", "", "", it) }.processItems.isEmpty())
        val done = await<ProcessList> { manager.getDoneList(1, "", "", "", "", "", it) }.processItems.single()
        assertEquals("已通过", done.statusName)
        val history = await<ProcessDetail> { review.getFlowStepDetail(done.instanceId, done.taskId, done.taskKey, done.defineId, it) }
        // History holds one trace for each task handled so far, the applicant's and the manager's;
        // the last trace carries the comment given in the opinion.
        assertEquals(listOf("1", "1"), history.processTraces.map { it.choice })
        assertEquals("fine", history.processTraces.last().comments)
    }

    @Test
    fun theApprovalCenterListsTheTasksToDoAndOpensOne() {
        applyAndSubmit("Hotel")
        login("manager", "manager1234", "POS2001")
        val center = Robolectric.buildActivity(ApprovalCenterActivity::class.java).setup().get()
        val list = center.findViewById<RecyclerView>(com.ixrenix.apaas.engine.newapproval.R.id.approval_pull_to_refresh_rv_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // the row's time: the milliseconds of the list item, shown as today's hour and minute
        val created = (list.adapter as com.ixrenix.apaas.engine.newapproval.ui.todo.PullToRefreshAdapter).getItem(0).createTime.toLong()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Formatted with the JVM's default time zone and locale, so the assertion holds wherever
        // the test runs as long as the row uses the same defaults.
        assertEquals(java.text.SimpleDateFormat("HH:mm").format(java.util.Date(created)),
            row.findViewById<android.widget.TextView>(com.ixrenix.apaas.engine.newapproval.R.id.time).text.toString())
        row.performClick()
        val started: Intent = shadowOf(center).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component!!.className)
        // A row opened from the centre passes flow_type "0" in its intent.
        assertEquals("0", started.getStringExtra("flow_type"))
    }

    @Test
    fun aTaskUnderApprovalShowsItsStatusOnItsDetail() {
        loginAsDemo(server, engine = true)
        applyAndSubmit("Lunch")
        login("manager", "manager1234", "POS2001")
        val detail = firstTask()
        val form = detail.findViewById<android.view.View>(R.id.detail_approval_page)
        // The form's first EditText holding the title shows the detail has loaded its data; the
        // status is checked only after that.
        idleUntil { form.all(android.widget.EditText::class.java).firstOrNull()?.text.toString() == "Lunch" }
        val status = detail.findViewById<android.widget.TextView>(R.id.txt_status)
        // Text and visibility are compared as one pair, so a failure reports both.
        assertEquals("审批中" to android.view.View.VISIBLE, status.text.toString() to status.visibility)
        detail.finish()
    }

    @Test
    fun aDraftOpenedFromMineIsResubmittedToTheManager() {
        loginAsDemo(server, engine = true)
        val manager = ApprovalManager()
        val uiInfo = await<NewUiInfo> { PreApplyStep(manager).preAddFlow("FLOW1001", it) }
        // Applied but never submitted; the flow stays with the applicant and appears as a row of
        // his own list.
        await<ApplyProcessInstance> { NewApplyStep(manager).applyFlowProcess("Train", uiInfo, FetchedValue(mapOf("title" to "Train", "amount" to "40")), it) }

        val mine = Robolectric.buildActivity(ApprovalMineListActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.approval_pull_to_refresh_rv_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val draft = opened(mine, ProcessingActivity::class.java)
        val submit = draft.findViewById<android.widget.Button>(R.id.next)
        // The submit button appears only once the draft's form has loaded.
        idleUntil { submit.visibility == android.view.View.VISIBLE }
        submit.performClick()
        pickTheApprover(draft)
        idleUntil { draft.isFinishing }
        // Submitting from the draft screen, with the approver picked, puts exactly this flow in
        // the manager's to-do list.
        assertEquals(listOf("Train"), managersTasks())
    }

    @Test
    fun aDraftSavedFromItsTaskHandsBackTheTask() {
        login("demo", "demo1234", "POS1001")
        val manager = ApprovalManager()
        val uiInfo = await<NewUiInfo> { PreApplyStep(manager).preAddFlow("FLOW1001", it) }
        val bizValue = FetchedValue(mapOf("title" to "Taxi", "amount" to "20"))
        val draft = await<ApplyProcessInstance> { NewApplyStep(manager).applyFlowProcess("Taxi", uiInfo, bizValue, it) }
        val review = ReviewApplyStep(manager)
        val detail = await<ProcessDetail> { review.getFlowStepDetail(draft.processInstanceId, draft.taskId, draft.taskKey, draft.processDefineId, it) }
        // its save choice, sent through the flow's submit logic of the stand-in
        val gson = com.google.gson.Gson()
        // The detail is turned into a JSON tree so one more choice can be appended to its
        // af_choices array. It is then read back into a ProcessDetail, because the choice is added
        // to the JSON rather than built as a model object.
        val withSave = gson.toJsonTree(detail).asJsonObject.apply {
            getAsJsonArray("af_choices").add(com.google.gson.JsonParser.parseString("{af_choice: '111', af_modelcode: 'M1005', af_logiccode: 'L1005002'}"))
        }
        val saved = await<ApplyProcessInstance> { review.applyTempSaveFlowProcess(gson.fromJson(withSave, ProcessDetail::class.java), bizValue, it) }
        // Saving returns the draft's own instance id rather than a new instance.
        assertEquals(draft.processInstanceId, saved.processInstanceId)
    }

    /** The user's first task ([firstTask]) in its detail screen, [button] tapped once it shows with the form holding [title]. */
    private fun tapOnTheFirstTask(title: String, button: Int, detail: DetailActivity = firstTask()): DetailActivity {
        // The default firstTask() is evaluated at call time, so it opens the list of whichever
        // user the caller logged in last.
        val tap = detail.findViewById<android.view.View>(button)
        val form = detail.findViewById<android.view.View>(R.id.detail_approval_page)
        // Both conditions are needed: the button must be visible and the form must hold the title.
        // A tap before the detail has loaded would act on an empty task.
        idleUntil { tap.visibility == android.view.View.VISIBLE && form.all(android.widget.EditText::class.java).firstOrNull()?.text.toString() == title }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        tap.performClick()
        return detail
    }

    /** Agrees or rejects ([button]) the manager's task on [title] with [comment]; the expense as the server then keeps it. */
    private fun decideTheManagersTask(title: String, button: Int, comment: String): com.google.gson.JsonObject {
        // The decision screen is opened for result; after its confirm, the test waits for the
        // screen to finish before reading the table.
        val support = openedForResult(tapOnTheFirstTask(title, button), DetailSupportActivity::class.java).first
        support.findViewById<android.widget.EditText>(R.id.comment).setText(comment)
        support.findViewById<android.widget.Button>(R.id.sure_button).performClick()
        idleUntil { support.isFinishing }
        // Queries kx_expense with an empty filter and takes its single row; single fails if the
        // test created no expense or more than one.
        return server.area<backend.DataRoutes>().tables.query("kx_expense", com.google.gson.JsonObject()).single()
    }

    /**
     * Depth-first, parent before children, starting with the view itself. A view that matches is
     * returned without searching its children, and a non-matching leaf yields an empty list.
     */
    private fun <T : android.view.View> android.view.View.all(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)) else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } }.orEmpty()

    @Test
    fun anExpenseAppliedOnTheStandInsFormIsAgreedByTheManagerOnIt() {
        loginAsDemo(server, engine = true)
        // Opens the apply screen for FLOW1001 through PROCESS_DEFINE_KEY, as the logged-in demo
        // user.
        val apply = Robolectric.buildActivity(NewApplyActivity::class.java,
            Intent().putExtra(NewApplyActivity.PROCESS_DEFINE_KEY, "FLOW1001")).setup().get()
        val submit = apply.findViewById<android.widget.Button>(R.id.next)
        idleUntil { submit.visibility == android.view.View.VISIBLE }
        // Fields are found in view-tree order, so index 0 is taken as the title field and index 1
        // as the amount field.
        val fields = apply.findViewById<android.view.View>(R.id.new_approval_page).all(android.widget.EditText::class.java)
        "Taxi".forEach { fields[0].append("$it") }   // typed key by key
        "25".forEach { fields[1].append("$it") }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))   // the form takes what was typed
        submit.performClick()
        pickTheApprover(apply)
        idleUntil { apply.isFinishing }
        // The manager's task is named "Expense claim" here, not "Taxi": on this path the server
        // names the instance, while applyAndSubmit passes the title itself.
        assertEquals(listOf("Expense claim"), managersTasks())

        val expense = decideTheManagersTask("Taxi", R.id.btn_agree, "fine")
        // The expense row keeps the typed title and the status text set by the agree.
        assertEquals("Taxi" to "已通过", expense["title"].asString to expense["status"].asString)
    }

    @Test
    fun theManagerSendsACommentFromTheTasksCommunicationScreen() {
        loginAsDemo(server, engine = true)
        applyAndSubmit("Parking")
        login("manager", "manager1234", "POS2001")
        // The communication button is tapped only once the detail shows "Parking", so the thread
        // belongs to that task.
        val detail = tapOnTheFirstTask("Parking", R.id.btn_comm)
        val thread = openedForResult(detail, ApprovalCommActivity::class.java).first
        thread.findViewById<android.widget.EditText>(R.id.ed_input).setText("Receipt attached?")
        thread.findViewById<android.view.View>(R.id.btn_send).performClick()
        val list = thread.findViewById<RecyclerView>(R.id.comm_list)
        // Exactly one entry is awaited, the comment just sent; any other count keeps the wait
        // going.
        idleUntil { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("Receipt attached?", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.TextView>(R.id.content_comm).text.toString())
    }

    @Test
    fun theManagerRejectsAnExpenseOnItsForm() {
        loginAsDemo(server, engine = true)
        applyAndSubmit("Dinner")
        login("manager", "manager1234", "POS2001")
        // Same path as the agree test, but through the disagree button, so the row's status text
        // differs.
        val expense = decideTheManagersTask("Dinner", R.id.btn_disagree, "no receipt")
        assertEquals("Dinner" to "已驳回", expense["title"].asString to expense["status"].asString)
    }

    /** The last tap's lock on taps runs out. */
    private fun afterTheTapLock() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    /** The member holding [post] picked in the support screen's member picker, once its members have come. */
    private fun pickTheMember(support: DetailSupportActivity, post: String) {
        // The member list is filled from the server; the selection icon is tapped only after it is
        // non-empty.
        idleUntil { support.personList.isNotEmpty() }
        afterTheTapLock()
        support.findViewById<android.view.View>(R.id.ic_selection).performClick()
        // The picker is a fragment tagged "dialog", and its view exists only after the fragment
        // transaction runs, so the test waits for it.
        idleUntil { support.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        val sheet = support.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        val rows = sheet.findViewById<RecyclerView>(com.ixrenix.apaas.widget.R.id.firstPageRv)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        // Only rows laid out within the 1000 by 2000 area are searched; the first row with a
        // TextView containing the post is taken, and a missing row fails first.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { r -> r.all(android.widget.TextView::class.java).any { it.text.contains(post) } }
        // single requires exactly one CheckBox in that row.
        row.all(android.widget.CheckBox::class.java).single().performClick()
        afterTheTapLock()
        sheet.findViewById<android.view.View>(com.ixrenix.apaas.widget.R.id.firstLayout).findViewById<android.view.View>(com.ixrenix.apaas.widget.R.id.tv_submit).performClick()
    }

    /** The choices kept on the flow's tasks, in order. */
    private fun choicesKept() = server.area<backend.WorkflowRoutes>().instances.values.single().traces.map { it.choice }

    @Test
    fun aFlowRolledBackByTheManagerIsResubmittedByItsApplicant() {
        loginAsDemo(server, engine = true)
        applyAndSubmit("Ferry")
        login("manager", "manager1234", "POS2001")
        val rollback = openedForResult(tapOnTheFirstTask("Ferry", R.id.btn_rollback), DetailSupportActivity::class.java).first
        // its one node, the applicant's, is checked and his member taken
        idleUntil { rollback.findViewById<RecyclerView>(R.id.reject_person_list).adapter?.itemCount == 1 }
        rollback.findViewById<android.widget.Button>(R.id.sure_button).performClick()
        idleUntil { rollback.isFinishing }

        // The applicant now finds the rolled-back flow as the first task in his approval centre.
        login("demo", "demo1234", "POS1001")
        val returned = tapOnTheFirstTask("Ferry", R.id.btn_abort)
        // abandoning asks for a reason; its error waits for a missing one
        val ask = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        // The error line starts hidden before any reason is entered; the negative button then
        // closes the dialog without abandoning, and the applicant resubmits instead.
        assertEquals(android.view.View.GONE, ask.customView!!.findViewById<android.view.View>(R.id.tv_error).visibility)
        ask.getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick()
        afterTheTapLock()
        returned.findViewById<android.view.View>(R.id.btn_submit).performClick()
        val submit = openedForResult(returned, DetailSupportActivity::class.java).first
        submit.findViewById<android.widget.Button>(R.id.sure_button).performClick()
        idleUntil { submit.isFinishing }
        // Rollback and resubmit add their traces, and the flow ends up with the manager again.
        assertEquals(listOf("1", "4", "101", ""), choicesKept())
        assertEquals(listOf("Ferry"), managersTasks())
    }

    @Test
    fun aRollbackToANodeOfTwoCandidatesSendsItBackToThem() {
        loginAsDemo(server, engine = true)
        applyAndSubmit("Canoe")
        // the applicant's post listed twice: his node now has two candidates
        server.auth.userByAccount("A1001")!!.getAsJsonArray("positions").let { it.add(it[0].deepCopy()) }
        login("manager", "manager1234", "POS2001")
        val rollback = openedForResult(tapOnTheFirstTask("Canoe", R.id.btn_rollback), DetailSupportActivity::class.java).first
        // Waits for both candidates to load before confirming, so the rollback is sent with two
        // members.
        idleUntil { rollback.personList.size == 2 }
        rollback.findViewById<android.widget.Button>(R.id.sure_button).performClick()
        idleUntil { rollback.isFinishing }
        assertEquals(listOf("1", "4", ""), choicesKept())
    }

    /** The manager's task on [title] handed by [button] (transfer, add sign) to his other post, the store auditor, who then has it; the screen that picked him. */
    private fun handTheManagersTaskToTheAuditor(title: String, button: Int): DetailSupportActivity {
        loginAsDemo(server, engine = true)
        applyAndSubmit(title)
        login("manager", "manager1234", "POS2001")
        val support = openedForResult(tapOnTheFirstTask(title, button), DetailSupportActivity::class.java).first
        pickTheMember(support, "Store Auditor")
        support.findViewById<android.widget.Button>(R.id.sure_button).performClick()
        idleUntil { support.isFinishing }
        // After the handover the manager's POS2001 list is empty; logging in again at POS2002
        // shows the same title as that post's only task.
        assertTrue(managersTasks().isEmpty())
        login("manager", "manager1234", "POS2002")
        assertEquals(listOf(title), await<ProcessList> { ApprovalManager().getTodoList(1, "", "", "", "", "", it) }.processItems.map { it.instanceName })
        return support
    }

    @Test
    fun theManagerTransfersHisTask() {
        val support = handTheManagersTaskToTheAuditor("Bus", R.id.btn_trans)
        assertEquals(listOf("1", "7", ""), choicesKept())
        // the screen shows no rollback type, and its 确定 has room beside the member picker
        assertTrue(!support.findViewById<android.view.View>(R.id.rollback_type_radio_group).isShown && support.findViewById<android.view.View>(R.id.sure_button).height > 0)
    }

    @Test
    fun theManagerAddsASigner() {
        handTheManagersTaskToTheAuditor("Cab", R.id.btn_add)
        // Same handover path as the transfer, through the add-sign button, leaving a different
        // choice in the middle trace.
        assertEquals(listOf("1", "11", ""), choicesKept())
    }

    /** The applicant's running flow [title], opened from his own flows, [button] tapped. */
    private fun theApplicantsFlow(title: String, button: Int): DetailActivity {
        loginAsDemo(server, engine = true)
        applyAndSubmit(title)
        // applyAndSubmit leaves the demo user logged in, so the first row of his own list is this
        // flow.
        return tapOnTheFirstTask(title, button, firstTask(ApprovalMineListActivity::class.java))
    }

    @Test
    fun theApplicantSharesHisFlow() {
        val support = openedForResult(theApplicantsFlow("Tram", R.id.btn_share), DetailSupportActivity::class.java).first
        pickTheMember(support, "Sales Manager")
        support.findViewById<android.widget.Button>(R.id.sure_button).performClick()
        idleUntil { support.isFinishing }
        // The share is confirmed by the latest toast's text and by the trace it leaves.
        assertEquals("已分享", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1", "16", ""), choicesKept())
    }

    @Test
    fun theApplicantHastensHisFlow() {
        val flow = theApplicantsFlow("Boat", R.id.btn_hasten)
        // takeIf gives null when the withdraw button is hidden, and null.toString() is "null", so
        // the assertion fails unless the button is shown.
        assertEquals("撤回", flow.findViewById<android.widget.Button>(R.id.button_withdraw).takeIf { it.isShown }?.text.toString())
        // The toast comes after the server's reply, so the test waits for it rather than asserting
        // at once.
        idleUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "已催办" }
        assertEquals(listOf("1", "17", ""), choicesKept())
        // Hastening leaves the flow in the manager's to-do list.
        assertEquals(listOf("Boat"), managersTasks())
    }

    @Test
    fun theDoneListShowsItsRowsAgainOnceItsScreenIsRecreated() {
        applyAndSubmit("Ticket")
        val done = Robolectric.buildActivity(ApprovalDoneListActivity::class.java).setup()
        // recreate replaces the activity, so the list is looked up again through get() to reach
        // the new instance's adapter.
        done.recreate()   // as on a turn of the device
        val list = done.get().findViewById<RecyclerView>(R.id.approval_pull_to_refresh_rv_list)
        idleUntil { (list.adapter as PullToRefreshAdapter).data.isNotEmpty() }
        assertEquals(listOf("Ticket"), (list.adapter as PullToRefreshAdapter).data.map { it.instanceName })
        // The controller's activity is torn down through its full lifecycle here, since the
        // teardown only finishes activities.
        done.pause().stop().destroy()
    }
}
