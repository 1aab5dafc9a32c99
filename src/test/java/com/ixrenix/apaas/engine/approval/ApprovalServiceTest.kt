/*
 * Runs the old approval module against an in-process BackendServer that is started before each
 * test and that BizHttpAddress is pointed at. Flows are built by chaining ApprovalManager steps
 * through `await`, which hands each step its callback and returns the value of the named type.
 * Users are switched by logging in again, and the data each user sees follows whoever logged in
 * last. The screens are then built with Robolectric. The tests wait for their lists to load, tap
 * rows and buttons, and check the result in the rows, in the history trace or in the status column
 * of the server's kx_expense table.
 */
package com.ixrenix.apaas.engine.approval

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.Gson
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.approval.step.NewApplyStep
import com.ixrenix.apaas.engine.approval.step.NextApplyStep
import com.ixrenix.apaas.engine.approval.step.PreApplyStep
import com.ixrenix.apaas.engine.approval.step.PredictApplyStep
import com.ixrenix.apaas.engine.approval.step.ReviewApplyStep
import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.approval.ui.done.ApprovalDoneListActivity
import com.ixrenix.apaas.engine.approval.ui.history.TimeLineActivity
import com.ixrenix.apaas.engine.approval.ui.rollback.RollbackActivity
import com.ixrenix.apaas.engine.approval.ui.newdo.NewNoApplyActivity
import com.ixrenix.apaas.engine.approval.ui.todo.ApprovalTodoListActivity
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.ApprovalFlowTest.Companion.await
import com.ixrenix.apaas.testsupport.await as idleUntil
import com.ixrenix.apaas.engine.newapproval.ApprovalFlowTest.Companion.login
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOpinion
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The old approval module: a flow through its steps, its to-do list and its history screen. */
@RunWith(RobolectricTestRunner::class)
class ApprovalServiceTest {
    /**
     * Set in connect before each test and stopped in stop after it.
     */
    private lateinit var server: BackendServer

    @Before
    fun connect() {
        server = BackendServer().apply { start() }
        QuaroraServicese.startup()
        // The endpoint is set after startup, so business requests in this test go to this test's
        // server.
        BizHttpAddress.bizEndpoint = server.baseUrl
    }

    /** Taps lock all taps for a second by a timer of the main looper, which ends with a test's looper: no test starts or ends locked. */
    @Before @After
    fun releaseTapLock() = com.ixrenix.apaas.widget.OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)

    @After
    fun stop() {
        // The logout comes before the server stops, so the next test starts with no user logged
        // in.
        LoginOperation.forceLogoutIfNeed()
        server.stop()
    }

    /**
     * Builds one flow as the demo applicant at POS1001. It prepares FLOW1001, applies with the
     * given title, predicts the next person and submits to position POS2001, the manager's. Each
     * step takes the result of the step before it.
     */
    private fun applyAndSubmit(manager: ApprovalManager, title: String) {
        login("demo", "demo1234", "POS1001")
        val pre = PreApplyStep(manager)
        val uiInfo = await<NewUiInfo> { pre.preAddFlow("FLOW1001", it) }
        // The same business values go to all three steps that follow.
        val bizValue = FetchedValue(mapOf("title" to title, "amount" to "12"))
        val instance = await<ApplyProcessInstance> { NewApplyStep(manager).applyFlowProcess(title, uiInfo, bizValue, it) }
        val next = await<PersonDescri> { PredictApplyStep(manager).predictNextStepInfo(instance, bizValue, it) }
        await<ApplyProcessInstance> { NextApplyStep(manager).applyProcess(instance, uiInfo, bizValue, next, "POS2001", it) }
    }

    @Test
    fun theManagerRejectsAFlowFromTheToDoListAndItsHistoryShowsBothSteps() {
        val manager = ApprovalManager()
        applyAndSubmit(manager, "Lunch")
        login("manager", "manager1234", "POS2001")
        // One submitted flow gives the manager one unread item; runBlocking calls the service from
        // the test thread.
        assertEquals(1, runBlocking { ApprovalService().getUnReadCount(null) })

        val todo = Robolectric.buildActivity(ApprovalTodoListActivity::class.java).setup().get()
        val list = todo.findViewById<RecyclerView>(R.id.approval_pull_to_refresh_rv_list)
        // The adapter may be null until the list loads, hence `?: 0`; the wait ends once any row
        // shows.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }

        // Reads the same task directly from the manager (page 1, empty filters); single() fails
        // unless exactly one task is pending.
        val item = manager.let { m ->
            await<com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList> { m.getTodoList(1, "", "", "", it) }
        }.processItems.single()
        val review = ReviewApplyStep(manager)
        // The detail is looked up by all four ids of the to-do item.
        val detail = await<ProcessDetail> { review.getFlowStepDetail(item.instanceId, item.taskId, item.taskKey, item.defineId, it) }
        // The choice with id "2" is the one this test uses to reject the flow.
        val reject = detail.choices.first { it.choiceId == "2" }
        val bizValue = FetchedValue(mapOf("title" to "Lunch", "amount" to "12"))
        await<ApplyProcessInstance> {
            NextApplyStep(manager).applyProcess(detail, bizValue, null, null, ApprovalOpinion("too much", reject), null, it)
        }
        // The detail is fetched again after the step to see the status the step left.
        val ended = await<ProcessDetail> { review.getFlowStepDetail(item.instanceId, item.taskId, item.taskKey, item.defineId, it) }
        assertEquals("已驳回", ended.statusName)

        // The history screen gets the detail as JSON in an extra, serialised by Gson from what
        // review holds.
        val history = Robolectric.buildActivity(TimeLineActivity::class.java,
            Intent().putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, Gson().toJson(review.getProcessDetailRaw()))).setup().get()
        val traces = history.findViewById<RecyclerView>(R.id.recyclerView2)
        idleUntil { traces.adapter != null }
        // Two trace rows: the submission and the rejection.
        assertEquals(2, traces.adapter!!.itemCount)
    }

    @Test
    fun theToDoListRecreatedWithItsSavedStateShowsItsTasks() {
        applyAndSubmit(ApprovalManager(), "Lunch")
        login("manager", "manager1234", "POS2001")
        val todo = Robolectric.buildActivity(ApprovalTodoListActivity::class.java).setup().recreate()
        val list = todo.get().findViewById<RecyclerView>(R.id.approval_pull_to_refresh_rv_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The adapter is cast to read the first row's flow name.
        assertEquals("Lunch", (list.adapter as com.ixrenix.apaas.engine.approval.ui.todo.PullToRefreshAdapter).getItem(0).instanceName)
        todo.get().finish()
    }

    @Test
    fun aDraftOpenedFromTheApplicantsToDoListIsSubmittedToTheManager() {
        // Only the apply step runs below, without NextApplyStep, so the flow stays with the
        // applicant as an item on his own to-do list.
        loginAsDemo(server, engine = true)
        val manager = ApprovalManager()
        val uiInfo = await<NewUiInfo> { PreApplyStep(manager).preAddFlow("FLOW1001", it) }
        await<ApplyProcessInstance> { NewApplyStep(manager).applyFlowProcess("Train", uiInfo, FetchedValue(mapOf("title" to "Train", "amount" to "40")), it) }

        val todo = Robolectric.buildActivity(ApprovalTodoListActivity::class.java).setup().get()
        val list = todo.findViewById<RecyclerView>(R.id.approval_pull_to_refresh_rv_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Without a measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(todo).nextStartedActivity
        assertEquals(NewNoApplyActivity::class.java.name, started.component!!.className)
        // The started intent is passed on so the draft screen receives its extras.
        val draft = Robolectric.buildActivity(NewNoApplyActivity::class.java, started).setup().get()
        val submit = draft.findViewById<android.widget.Button>(R.id.next)
        val form = draft.findViewById<android.view.View>(R.id.new_approval_page)
        // Waits until the submit button shows and the form shows the draft's title.
        idleUntil { submit.visibility == android.view.View.VISIBLE && ArrayList<android.view.View>().also { form.findViewsWithText(it, "Train", android.view.View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))   // the form takes the draft's values; the last tap's lock on taps runs out
        submit.performClick()
        // The screen finishing marks a completed submission.
        idleUntil { draft.isFinishing }

        login("manager", "manager1234", "POS2001")
        // The manager's to-do list must now hold exactly this one flow.
        assertEquals(listOf("Train"), await<com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList> { manager.getTodoList(1, "", "", "", it) }.processItems.map { it.instanceName })
    }

    /** The screen [cls] that the first row of the list screen [list] opens. */
    private fun <T : android.app.Activity> firstRowOf(list: Class<out android.app.Activity>, cls: Class<T>): T {
        val screen = Robolectric.buildActivity(list).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.approval_pull_to_refresh_rv_list)
        idleUntil { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(cls.name, started.component!!.className)
        // The new screen is built from the intent the click started.
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /** Taps [button] of [screen] once it shows and the form holds the expense [title]. */
    private fun tap(screen: android.app.Activity, button: Int, title: String) {
        val tap = screen.findViewById<android.view.View>(button)
        idleUntil { tap.visibility == android.view.View.VISIBLE && ArrayList<android.view.View>().also { screen.window.decorView.findViewsWithText(it, title, android.view.View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))   // the last tap's lock on taps runs out
        tap.performClick()
    }

    /** [reason] given in the reason dialog that is open, and confirmed. */
    private fun giveTheReason(reason: String) {
        // The cast fails if the latest dialog is not a MaterialDialog.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        dialog.customView!!.findViewById<android.widget.EditText>(R.id.et_comment).setText(reason)
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
    }

    /**
     * The status column of the one expense row on the server; single() fails if a test leaves
     * other than one row.
     */
    private fun expenseStatus() = server.area<backend.DataRoutes>().tables.query("kx_expense", com.google.gson.JsonObject()).single()["status"].asString

    /** The demo user's expense [title] sent to the manager, who opens it from his to-do list. */
    private fun theManagersTask(title: String): DetailActivity {
        loginAsDemo(server, engine = true)
        applyAndSubmit(ApprovalManager(), title)
        login("manager", "manager1234", "POS2001")
        // The manager's first to-do row must open DetailActivity.
        return firstRowOf(ApprovalTodoListActivity::class.java, DetailActivity::class.java)
    }

    @Test
    fun theManagerAbortsAFlowOnItsDetailScreen() {
        val detail = theManagersTask("Taxi")
        // The comment is entered before the abort is tapped.
        detail.findViewById<android.widget.EditText>(R.id.comment).setText("not a business trip")
        tap(detail, R.id.button_abort, "Taxi")
        idleUntil { detail.isFinishing }
        assertEquals("已终止", expenseStatus())
    }

    @Test
    fun aFlowRolledBackToItsApplicantIsAbandonedByHimFromHisToDoList() {
        val detail = theManagersTask("Hotel")
        tap(detail, R.id.button_roll_abck, "Hotel")
        // The rollback screen is asked for with a result. The test builds that screen from the
        // request and then passes its result code and data back to the detail screen by hand.
        val request = shadowOf(detail).nextStartedActivityForResult
        val nodes = Robolectric.buildActivity(RollbackActivity::class.java, request.intent).setup().get()
        idleUntil { nodes.isFinishing }   // its one node, the applicant's, is taken at once
        shadowOf(detail).receiveResult(request.intent, shadowOf(nodes).resultCode, shadowOf(nodes).resultIntent)
        idleUntil { detail.isFinishing }
        assertEquals("已退回", expenseStatus())

        login("demo", "demo1234", "POS1001")
        // After the rollback, the applicant's row opens the draft screen rather than the detail
        // screen.
        val returned = firstRowOf(ApprovalTodoListActivity::class.java, NewNoApplyActivity::class.java)
        tap(returned, R.id.button_abandon, "Hotel")
        // The abandon tap opens the reason dialog that this confirms.
        giveTheReason("plans changed")
        idleUntil { returned.isFinishing }
        assertEquals("已终止", expenseStatus())
    }

    @Test
    fun theApplicantWithdrawsHisFlowFromHisDoneList() {
        loginAsDemo(server, engine = true)
        applyAndSubmit(ApprovalManager(), "Train")
        val flow = firstRowOf(ApprovalDoneListActivity::class.java, DetailActivity::class.java)
        tap(flow, R.id.button_withdraw, "Train")
        // The button's label is checked after the tap, while the reason dialog is open.
        assertEquals("撤回", flow.findViewById<android.widget.Button>(R.id.button_withdraw).text.toString())
        giveTheReason("wrong amount")
        idleUntil { flow.isFinishing }
        assertEquals("已撤回", expenseStatus())
        // After the withdrawal the applicant has one pending task, with key af_initiatetask.
        assertEquals(listOf("af_initiatetask"), await<com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList> { ApprovalManager().getTodoList(1, "", "", "", it) }.processItems.map { it.taskKey })
    }
}
