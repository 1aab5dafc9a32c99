/*
 * Tests two list-style widgets that are built from JSON beans, with a FormEvents object acting as
 * the page. Each test builds the view model and feeds it rows through the engine's value or option
 * protocol. It then lays the resulting view out at a fixed size, drives a click, and checks either
 * the activity that started or the parameters recorded for the fired handler. JUnit makes a new
 * instance for each test, so each test gets its own activity and its own fired-event list.
 */
package com.ixrenix.quarora.form.viewmodel

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipReviewActivity
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.quarora.grouplist.view.GroupListView
import android.widget.ListView
import com.ixrenix.quarora.widget_master.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** List-like quarora widgets made from their JSON beans through NativeRegister's registry. */
@RunWith(RobolectricTestRunner::class)
class QuaroraListWidgetsTest {
    /**
     * Robolectric builds a bare AppCompatActivity and moves it to resumed; it hosts the views and
     * collects the intents they start.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val page = FormEvents(activity)

    /**
     * Gson's JsonParser.parseString reads this unquoted, single-quoted JSON leniently, so the bean
     * carries just the given name and an empty property list.
     */
    private fun setter(name: String) =
        SetterMixture(DataSetterBean(JsonParser.parseString("{name:'$name', properties:[]}").asJsonObject))

    @Test
    fun groupListShowsVisitsByDayAndOpensTheSkipReasonOfASkippedVisit() {
        val vm = page.widget("{type:'grouplist', code:'g', pageable:'0', link:[{visitcontent:'Photos', formid:'F1'}], eventlist:[{trigger:'onload', handler:'h_load'}]}")
        val view = vm.getView(activity) as GroupListView
        // This is one day record with two visits. Only the first visit has visitstatus '4' and a
        // skipreason, and clicking it is expected to open the skip review with that reason.
        val record = mapOf("recorddate" to "1765700000000", "userid__orgname" to "Li", "timelength" to "30min", "customerid" to "c1",
            "recordlst" to listOf(
                mapOf("visittime" to "1765700000000", "visitcontent" to "Photos", "workid" to "w", "stepid" to "s", "visitstatus" to "4", "skipreason" to "closed"),
                mapOf("visittime" to "1765700600000", "visitcontent" to "Order", "workid" to "w", "stepid" to "t", "visitstatus" to "2")))
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("rows" to listOf(record))), setter("rows"))
        // A RecyclerView creates no children until it is measured and laid out, so the list gets
        // an exact 480 by 800 box before its rows are read.
        val list = view.findViewById<RecyclerView>(R.id.visit_group_list)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.getChildAt(0)
        assertEquals("Li", row.findViewById<TextView>(R.id.tv_visit_name).text.toString())
        val visits = row.findViewById<LinearLayout>(R.id.inner_item_layout)
        // The inner layout holds one child per entry of recordlst, so the two visits give two
        // children.
        assertEquals(2, visits.childCount)

        // Without this, the static click lock could drop the performClick below.
        page.releaseClickLock()
        // This clicks the first (skipped) visit, so the started intent must target
        // VisitSkipReviewActivity and carry its skipreason under "skip".
        visits.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VisitSkipReviewActivity::class.java.name, started.component!!.className)
        assertEquals("closed", started.getStringExtra("skip"))
    }

    @Test
    fun organizationPickerBuildsTheTreeFromItsOptionsAndSendsThePickedLeaf() {
        val vm = page.widget("{type:'organization', code:'o', eventlist:[{trigger:'onclicked', handler:'h_pick'}]}")
        val view = vm.getView(activity)
        activity.setContentView(view)
        // The rows are deliberately out of order. HQ, with an empty pid, is the root, and Sales
        // (id 2) and Ops (id 3) name it as their parent.
        val rows = listOf(mapOf("oid" to "2", "pid" to "1", "oname" to "Sales"), mapOf("oid" to "1", "pid" to "", "oname" to "HQ"),
            mapOf("oid" to "3", "pid" to "1", "oname" to "Ops"))
        // Each property maps one row field onto the picker's id, parentid or name role.
        val properties = "[{name:'oid', ctrl:{component:'id'}}, {name:'pid', ctrl:{component:'parentid'}}, {name:'oname', ctrl:{component:'name'}}]"
        (vm as PickerProtocol).updateOption2(SetterMixture(DataSetterBean(JsonParser.parseString("{name:'orgs', properties:$properties}").asJsonObject)),
            UpdateValue(mapOf("orgs" to rows)))
        val right = view.findViewById<ListView>(R.id.lv_right)!!
        // The right-hand list fills asynchronously. The loop idles the main looper up to 100
        // times, 20 ms apart (roughly two seconds at most), and stops as soon as the adapter holds
        // two entries.
        for (i in 0 until 100) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            if (right.adapter.count == 2) break
            Thread.sleep(20)
        }
        // the top organization on the left, its children on the right, in the order of their ids
        assertEquals(2, right.adapter.count)
        // The ListView has to be laid out before it creates the child at position 1 that the click
        // needs.
        right.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        right.layout(0, 0, 240, 400)
        // Position 1 is Ops (id 3), which follows Sales (id 2) in id order. The click fires h_pick
        // with the picked leaf's name and id.
        right.performItemClick(right.getChildAt(1), 1, 1)
        assertEquals("Ops", page.params("h_pick")["name"])
        assertEquals("3", page.params("h_pick")["id"])
    }
}
