/*
 * Drives the work-report widgets through FormEvents, which records each fired handler with its
 * parameters and can push data back from its reply hook. Tests follow the engine's order: make the
 * view model, get its view, call viewPrepareDisplay where the widget loads on display, then feed
 * rows through updateValue. After that they act on the views and check recorded parameters, view
 * texts, started intents or fetchValue. Robolectric does not run a started intent, so each
 * recipient test builds RecipientActivity itself, selects candidates there and confirms. It then
 * expects the selection to show up in the widget.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import ixrenix.quarora.workreports.R
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity
import ixrenix.quarora.workreports.view.WorkReportDetailView
import ixrenix.quarora.workreports.view.WorkReportView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The work-report widgets, each made from its JSON bean through NativeRegister's registry. */
@RunWith(RobolectricTestRunner::class)
class WorkReportWidgetsTest {
    /**
     * JUnit creates a fresh activity for each test; startedActivity reads the intents recorded on
     * it.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val page = FormEvents(activity)

    /**
     * The property list defaults to empty, and tests that need field mapping pass one as JSON
     * text.
     */
    private fun setter(name: String, properties: String = "[]") =
        SetterMixture(DataSetterBean(JsonParser.parseString("{name:'$name', properties:$properties}").asJsonObject))

    /**
     * Builds the eventlist JSON so that each trigger maps to handler "h_" plus the trigger. For
     * example, events("a") gives [{trigger:'a', handler:'h_a'}].
     */
    private fun events(vararg triggers: String) =
        triggers.joinToString(",", "[", "]") { "{trigger:'$it', handler:'h_$it'}" }

    /**
     * Polls up to 100 times, 20 ms apart, idling the main looper each time, and returns the first
     * started intent it sees. nextStartedActivity removes the intent it returns. If nothing starts
     * within about two seconds, it throws AssertionError.
     */
    private fun startedActivity(): Intent {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing was started")
    }

    @Test
    fun receivedReportsLoadOnDisplayShowTheirRowsAndOpenADetail() {
        val vm = page.widget("{type:'receiveReport', code:'r', pagesize:'10', eventlist:" +
                events("getReceivedWorkReport", "linkWorkReportDetail") + "}")
        val view = vm.getView(activity) as WorkReportView
        // Preparing for display fires getReceivedWorkReport, carrying the page size of 10 and an
        // empty report-type filter.
        vm.viewPrepareDisplay()
        val request = page.params("h_getReceivedWorkReport")
        // The paging parameters arrive as a nested map stored under PagingModel.name.
        assertEquals("10", (request[PagingModel.name] as Map<*, *>)["__pagesize"].toString())
        assertEquals("", request["workreporttype"])

        val rows = listOf(mapOf("workreportid" to "w1", "workreporttype" to "日报", "createopname" to "Li", "createoporg" to "HQ/Sales", "updatetime" to "1765700000000", "createtime" to "1765700000000", "workreportsummary" to "done"),
            mapOf("workreportid" to "w2", "workreporttype" to "周报", "createopname" to "Wang", "createoporg" to "HQ", "updatetime" to "1765700000000", "createtime" to "1765700000000", "workreportsummary" to "more"))
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("list" to rows), PagingModel(0, 10)), setter("list"))
        val list = view.findViewById<RecyclerView>(R.id.workreport_content)
        // measure(0, 0) passes unspecified specs, and the layout then gives the list a 480 by 800
        // box so it can bind rows.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals(2, view.workReportAdapter.data.size)

        // This calls the adapter's click listener directly for position 1, the second row. Keys
        // starting with "__" are dropped from the comparison, leaving only the report id and
        // SendOrReceive.
        view.workReportAdapter.onItemClickListener.onItemClick(view.workReportAdapter, list, 1)
        assertEquals(mapOf("workreportid" to "w2", "SendOrReceive" to "2"),
            page.params("h_linkWorkReportDetail").filterKeys { !it.startsWith("__") })
    }

    @Test
    fun aNewNameSearchPagesFromTheSecondPageAgain() {
        val vm = page.widget("{type:'receiveReport', code:'r', pagesize:'10', eventlist:" + events("getReceivedWorkReport") + "}")
        val view = vm.getView(activity) as WorkReportView
        vm.viewPrepareDisplay()
        // 21 rows, more than the page size of 10, so the adapter allows further loading.
        val rows = (1..21).map { mapOf("workreportid" to "w$it", "workreporttype" to "日报", "createopname" to "Li", "createoporg" to "HQ",
            "updatetime" to "1765700000000", "createtime" to "1765700000000", "workreportsummary" to "done") }
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("list" to rows), PagingModel(0, 10)), setter("list"))
        // BaseQuickAdapter keeps its load-more listener in a private field, which is read by
        // reflection so that paging can be triggered directly.
        val loadMore = BaseQuickAdapter::class.java.getDeclaredField("loadMoreListener").apply { isAccessible = true }
            .get(view.workReportAdapter) as BaseQuickAdapter.RequestLoadMoreListener
        // Two load-more requests advance the page index. A search with a new name must start
        // paging over, so the next load-more asks for index 1 again and sends the name as
        // sendusername.
        loadMore.onLoadMoreRequested()
        loadMore.onLoadMoreRequested()
        val search = view.findViewById<EditText>(R.id.name_search)
        search.setText("Wang")
        // The search action on the name box starts the new search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        loadMore.onLoadMoreRequested()
        val request = page.params("h_getReceivedWorkReport")
        assertEquals("Wang", request["sendusername"])
        assertEquals("1", (request[PagingModel.name] as Map<*, *>)[PagingModel.Key_index].toString())
    }

    @Test
    fun reportDetailShowsTheReportAndSendsAComment() {
        val vm = page.widget("{type:'reportDetail', code:'d', eventlist:" + events("onload", "submitComment") + "}")
        val view = vm.getView(activity) as WorkReportDetailView
        vm.viewPrepareDisplay()
        // Preparing for display fires onload, which for this widget requests the detail.
        assertEquals("h_onload", page.fired.last().first)
        // A detail with one comment; the summary and the receivers are read back from their text
        // views.
        val detail = mapOf("workreportid" to "w1", "workreporttype" to "日报", "createopname" to "Li",
            "timerange" to "2026-12-14", "workreportsummary" to "done", "workreportplan" to "next", "receivers" to "Wang",
            "commentlist" to listOf(mapOf("content" to "good", "createopname" to "Wang", "createtime" to "1765700000000")))
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("detail" to detail)), setter("detail"))
        assertEquals("done", view.findViewById<TextView>(R.id.reportdetail_summary).text.toString())
        assertEquals("Wang", view.findViewById<TextView>(R.id.recipient_list).text.toString())
        assertEquals(3, view.findViewById<LinearLayout>(R.id.workreport_detail_layout).childCount)

        val comment = view.findViewById<EditText>(R.id.comment_message)
        comment.setText("well done")
        // The send action submits the typed text as commenttext along with the report's
        // workreportid. Afterwards onload fires again so the detail reloads.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("well done", page.params("h_submitComment")["commenttext"])
        assertEquals("w1", page.params("h_submitComment")["workreportid"])
        // after the comment is sent the detail loads again
        assertEquals("h_onload", page.fired.last().first)
    }

    @Test
    fun recipientPickerOpensWithTheCandidatesAndGivesThePickedIds() {
        val vm = page.widget("{type:'recipient', code:'rc', title:'To', eventlist:" + events("onclicked") + "}")
        val view = vm.getView(activity)
        // The candidates are one organization row (type "2") and two users (type "1") under it.
        val candidates = listOf(
            mapOf("orgid" to "o1", "parentorgid" to "", "orgname" to "HQ", "type" to "2"),
            mapOf("orgid" to "o1", "parentorgid" to "o1", "userid" to "a", "username" to "An", "positionname" to "Rep", "fullorgname" to "HQ", "pinyin" to "an", "type" to "1"),
            mapOf("orgid" to "o1", "parentorgid" to "o1", "userid" to "b", "username" to "Bo", "positionname" to "Lead", "fullorgname" to "HQ", "pinyin" to "bo", "type" to "1"))
        // Any handler fired by the widget gets the candidates pushed back before its completion
        // runs, and the completion receives true.
        page.reply = { (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("all" to candidates)), setter("all", "[{component:'userid', name:'userid'}]")); true }
        // Drops any click lock left from an earlier test so the title click is not swallowed.
        page.releaseClickLock()
        view.findViewById<View>(R.id.recipient_title_layout).performClick()
        assertEquals(RecipientActivity::class.java.name, startedActivity().component!!.className)

        // The picker is built separately because the started intent is only recorded, not
        // launched.
        val picker = Robolectric.buildActivity(RecipientActivity::class.java).setup().get()
        // Marks every user row selected, then notifies the picker so that tv_ok returns exactly
        // those two users.
        picker.allRecipient.filter { it.data.type == "1" }.forEach { it.data.isSelectStatus = true }
        picker.notifyContactDataSelect(picker.allRecipient.filter { it.data.type == "1" })
        picker.findViewById<View>(R.id.tv_ok).performClick()
        // The value joins the picked user ids with commas in candidate order. The label joins each
        // username and positionname with "-", and separates entries with " , ".
        assertEquals("a,b", (vm as SimpleValueProtocol).fetchValue(null))
        assertEquals("An-Rep , Bo-Lead", view.findViewById<TextView>(R.id.selected_recipient).text.toString())
    }

    @Test
    fun recipientPresetGivenTwiceIsKeptOnce() {
        val vm = page.widget("{type:'recipient', code:'rc', title:'To'}")
        vm.getView(activity)
        // The same preset arrives twice, and the value must stay "a" rather than repeat it.
        repeat(2) { (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("last" to listOf(mapOf("userid" to "a", "username" to "An")))),
            setter("last", "[{ctrl:{component:'userid'}, name:'userid'}, {ctrl:{component:'username'}, name:'username'}]")) }
        assertEquals("a", (vm as SimpleValueProtocol).fetchValue(null))
    }

    @Test
    fun dailyReportIsWrittenForTodayToThePickedRecipients() {
        val vm = page.widget("{type:'writeDailyReport', code:'w', workreporttype:'1', eventlist:" +
                events("getWorkReportTemplate", "getLastRecipient", "getAllRecipient", "submitDailyWorkReport") + "}")
        val view = vm.getView(activity)
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("last" to listOf(
            mapOf("workreportid" to "w0", "workreportplan" to "visit HQ", "workreportsummary" to "")))), setter("last"))
        assertEquals("visit HQ", view.findViewById<EditText>(R.id.lastplan_text).text.toString())

        val candidates = listOf(mapOf("orgid" to "o1", "parentorgid" to "", "orgname" to "HQ", "type" to "2"),
            mapOf("orgid" to "o1", "parentorgid" to "o1", "userid" to "b", "username" to "Bo", "positionname" to "Lead", "fullorgname" to "HQ", "pinyin" to "bo", "type" to "1"))
        // Only getAllRecipient gets the candidates back. Every other handler just completes with
        // true.
        page.reply = { if (it == "h_getAllRecipient") vm.updateValue(UpdateValue(mapOf("all" to candidates)), setter("all")); true }
        // The click fires getAllRecipient, the reply fills the candidates, and the picker activity
        // is expected to start.
        view.findViewById<View>(R.id.recipient).performClick()
        assertEquals(RecipientActivity::class.java.name, startedActivity().component!!.className)
        val picker = Robolectric.buildActivity(RecipientActivity::class.java).setup().get()
        picker.allRecipient.filter { it.data.type == "1" }.forEach { it.data.isSelectStatus = true }
        picker.notifyContactDataSelect(picker.allRecipient.filter { it.data.type == "1" })
        picker.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("Bo-Lead", view.findViewById<TextView>(R.id.selected_recipient).text.toString())

        view.findViewById<EditText>(R.id.summary_text).setText("5 stores")
        view.findViewById<View>(R.id.workreport_submit).performClick()
        assertEquals("h_submitDailyWorkReport", page.fired.last().first)
        // The null is typed as GetterMixture? so the call resolves to the fetchValue overload that
        // returns bizData, where the submitted report map is found.
        val report = vm.fetchValue(null as GetterMixture?)!!.bizData[""] as Map<*, *>
        // timerange must equal today's date in yyyy-MM-dd on the machine running the test.
        // sendUserList holds the picked id "b", and workreporttype comes from the bean's '1'.
        assertEquals(listOf("b", "5 stores", "1", java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())),
            listOf("sendUserList", "workreportsummary", "workreporttype", "timerange").map { report[it] })
    }
}
