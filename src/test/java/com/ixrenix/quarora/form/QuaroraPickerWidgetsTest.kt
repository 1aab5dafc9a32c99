/*
 * Robolectric tests that build picker and attendance widgets from protocol JSON, drive the screens
 * or dialogs they open, and check the value each view model then reports. Most tests get a widget
 * from control(), tap it, and take the next intent the test activity started. They build that
 * screen with opened(), tap rows found by text, confirm, and read the result through fetchValue
 * with a getter that names a component such as key. Widgets pass state to their screens through
 * ActivityInnerService statics (pickItems, dataTreeNodes, CommitListener), and OnSafeClickListener
 * keeps a static timer that tests clear between taps. The two backend tests start a BackendServer
 * and log in first, then stop it in finally.
 */
package com.ixrenix.quarora.form

import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import backend.DataRoutes
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.quarora.NativeRegister
import com.ixrenix.quarora.form.view.AttencePeriodListView
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.quarora.form.activity.AttenceInnerActivity
import com.ixrenix.quarora.form.model.entity.AttenceEntity
import android.os.Looper
import com.ixrenix.apaas.lbs.QuaroraLBSService
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonParser
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.engine.newapproval.ApprovalFlowTest.Companion.login
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.cascade.activity.CascadeSelectActivity
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.quarora.cascade.form.FormCascadeView
import com.ixrenix.quarora.picklist.view.FormPickListView
import com.ixrenix.quarora.datatree.activity.DataTreeActivity
import com.ixrenix.quarora.form.view.AttenceRecordListView
import com.ixrenix.quarora.form.viewmodel.FormEvents
import com.ixrenix.quarora.picklist.activity.PickListInnerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import com.ixrenix.apaas.testsupport.bindPage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The pickers and attendance widgets, each made from its protocol JSON through NativeRegister's keys. */
@RunWith(RobolectricTestRunner::class)
class QuaroraPickerWidgetsTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own set-up
     * FragmentActivity. control() builds every widget on it, and opened() reads the intents it
     * started.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Uses reflection to set OnSafeClickListener's static timer field to null, before and after
     * each test. Because the field is static, a tap in one test would otherwise carry into the
     * next. Tests also call this between taps that follow each other.
     */
    @Before @After
    fun releaseClickLock() = OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)

    /** A widget on a page of this activity, as the engine makes it. */
    private fun control(json: String): Pair<FormViewModel, View> {
        // FormEvents makes the widget's view model from its JSON, and getView then inflates the
        // widget on the shared activity.
        val vm = FormEvents(activity).widget(json)
        return vm to vm.getView(activity)
    }

    /** A tap on the view, or on the nearest parent that listens for taps. */
    private fun tap(view: View) = generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    /**
     * CheckBox, EditText and Button are TextViews too, so this list includes them.
     */
    private fun View.texts(): List<TextView> = all(TextView::class.java)

    /**
     * Searches depth first in pre-order. Once a view matches, its own children are not searched.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList()

    /**
     * Needs an exact text match and returns the first one in tree order. Throws if no TextView
     * matches.
     */
    private fun View.text(text: String) = texts().first { it.text.toString() == text }

    /**
     * A screen built by Robolectric is not laid out yet, and a RecyclerView only binds its rows
     * during layout, so the rows can only be found after this runs.
     */
    private fun View.layOut(): View = apply {
        // The width is exactly 480 px and the height can be up to 4000 px, so a short list fits
        // and all of its rows get bound.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 480, measuredHeight)
    }

    /** The row of a list that holds the view. */
    private fun View.row(): View = if (parent is RecyclerView) this else (parent as View).row()

    /** The screen the widget opened, built from the intent it started. */
    private fun <T : NavigationActivity> opened(type: Class<T>): T {
        // nextStartedActivity takes the intent out of the shadow's queue, so each started screen
        // can be read only once.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Building with the same intent passes the widget's extras to the new screen, which is
        // then laid out so its rows exist.
        return Robolectric.buildActivity(type, intent).setup().get().also { it.window.decorView.layOut() }
    }

    /**
     * JsonParser.parseString is lenient, which is why the tests can write JSON with single quotes
     * and unquoted names.
     */
    private fun setter(json: String) = SetterMixture(DataSetterBean(JsonParser.parseString(json).asJsonObject))

    @Test
    fun pickListOpensItsOptionsAndKeepsThePicked() {
        // multiselectable '1' lets several options be picked, and the list has three options.
        val (vm, view) = control("{type:'picklist', code:'p', title:'颜色', multiselectable:'1', options:[{key:'r', text:'红'}, {key:'g', text:'绿'}, {key:'b', text:'蓝'}]}")
        view.findViewById<View>(com.ixrenix.quarora.widget_master.R.id.pick_list_content).performClick()
        // the widget hands its options' copy over by a weak reference only: held here until the picker took it
        val options = com.ixrenix.quarora.ActivityInnerService.pickItems!!.get()!!
        // The weak reference only stays usable while options holds its target, so the picker is
        // built after that.
        val picker = opened(PickListInnerActivity::class.java)
        assertEquals(3, options.size)
        // The lock is cleared before each row tap, because two taps in a row would otherwise come
        // within the click guard. Tapping 绿 and then 蓝 should pick g and b.
        listOf("绿", "蓝").forEach { releaseClickLock(); picker.window.decorView.text(it).row().performClick() }
        // Confirming the picker writes the picked keys back to the widget.
        picker.onClickRightButton()
        val keys = (vm as SimpleValueProtocol).fetchValue(getter("key"))!!
        // Only which keys are present is checked, not their order or separator. The test needs g
        // and b present and r absent.
        assertTrue(keys, keys.contains("g") && keys.contains("b") && !keys.contains("r"))
    }

    @Test
    fun pickListKeepsAValueThatReloadedOptionsBringIn() {
        val (vm, _) = control("{type:'picklist', code:'p', title:'颜色', options:[{key:'r', text:'红'}]}")
        (vm as SimpleValueProtocol).updateValue("g", null)
        (vm as PickerProtocol).updateOption2(setter("{name:'c', properties:[{name:'k', ctrl:{component:'key'}}, {name:'t', ctrl:{component:'text'}}]}"),
            UpdateValue(mapOf("c" to listOf(mapOf("k" to "r", "t" to "红"), mapOf("k" to "g", "t" to "绿")))))
        // The value g is set while the options hold only r. The reload maps k to key and t to text
        // and brings in g, and the value must still be g afterwards.
        assertEquals("g", vm.fetchValue(getter("key")))
    }

    @Test
    fun pickListKeepsItsOptionsWhenTheScreenIsRecreated() {
        val (vm, view) = control("{type:'picklist', code:'p', title:'颜色', options:[{key:'r', text:'红'}, {key:'g', text:'绿'}]}")
        view.findViewById<View>(com.ixrenix.quarora.widget_master.R.id.pick_list_content).performClick()
        // Holding the list here keeps the weak reference's target alive through the recreation.
        val options = ActivityInnerService.pickItems!!.get()!!
        // recreate() destroys the picker after setup and builds it again, so the options must
        // survive that round trip.
        val picker = Robolectric.buildActivity(PickListInnerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().recreate().get()
        picker.window.decorView.layOut()
        assertEquals(2, options.size)
        releaseClickLock()
        picker.window.decorView.text("绿").row().performClick()
        picker.onClickRightButton()
        // The value read back is the single key of the option picked on the recreated screen.
        assertEquals("g", (vm as SimpleValueProtocol).fetchValue(getter("key")))
    }

    @Test
    fun reusedPickListShowsTheNewTitleAndPlaceholderAndTakesTaps() {
        // The first builder has a context and makes a read-only pick list titled 颜色.
        val pick = FormPickListView.PickListBuilder().setContext(activity).setTitle("颜色").setReadOnly(true).create()
        // The second builder has no context and fills the existing view in place. It sets a new
        // title and placeholder but does not set read-only.
        FormPickListView.PickListBuilder().setTitle("尺码").setPlaceholder("选尺码").viewReuse(pick)
        val content = pick.findViewById<TextView>(com.ixrenix.quarora.widget_master.R.id.pick_list_content)
        assertEquals("尺码", pick.text("尺码").text.toString())
        assertEquals("选尺码", content.text.toString())
        // The content is enabled after reuse even though the first build was read-only.
        assertTrue(content.isEnabled)
    }

    /**
     * The component in ctrl chooses which part of the value fetchValue returns, for example key.
     */
    private fun getter(component: String) =
        GetterPropertyMixture(DataPropertyBean(JsonParser.parseString("{name:'x', ctrl:{component:'$component'}}").asJsonObject))

    @Test
    fun organizationKeepsAPlainIdThatContainsTheWordId() {
        val (vm, _) = control("{type:'organization', code:'o', title:'部门'}")
        (vm as SimpleValueProtocol).updateValue("orgid7", com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture("x" to "id"))
        val value = vm.fetchValue(null)!!
        // orgid7 contains the letters id, but it must come back whole as the id field of the JSON
        // value.
        assertTrue(value, value.contains("\"id\":\"orgid7\""))
        // the tree's load closes its progress dialog when done, which must not fall into the next test
        await { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    @Test
    fun cascadeTicksALeafOfTheOptionTree() {
        // An empty parentid makes 饮料 the root, and 可乐 and 果汁 are its leaves.
        val (vm, view) = control("{type:'cascade', code:'c', title:'品类', options:[{id:'1', key:'1', text:'饮料', parentid:''}," +
            " {id:'2', key:'2', text:'可乐', parentid:'1'}, {id:'3', key:'3', text:'果汁', parentid:'1'}]}")
        view.findViewById<View>(R.id.single_layout).performClick()
        val picker = opened(CascadeSelectActivity::class.java)
        // A row is ticked through its CheckBox, not by tapping the row.
        picker.window.decorView.text("果汁").row().findViewById<CheckBox>(R.id.cascade_select_box).performClick()
        picker.onClickRightButton()
        assertEquals("果汁", view.findViewById<TextView>(R.id.cascade_content).text.toString())
        // Picking 果汁 shows its text in the widget and gives its key, 3, as the value.
        assertEquals("3", (vm as SimpleValueProtocol).fetchValue(getter("key")))
    }

    @Test
    fun cascadePickerKeepsItsTreeWhenRecreated() {
        val (vm, view) = control("{type:'cascade', code:'c', title:'品类', options:[{id:'1', key:'1', text:'饮料', parentid:''}," +
            " {id:'2', key:'2', text:'可乐', parentid:'1'}]}")
        view.findViewById<View>(R.id.single_layout).performClick()
        // The controller is kept so the recreated picker can be destroyed at the end of the test.
        val controller = Robolectric.buildActivity(CascadeSelectActivity::class.java, shadowOf(activity).nextStartedActivity).setup().recreate()
        val picker = controller.get().also { it.window.decorView.layOut() }
        picker.window.decorView.text("可乐").row().findViewById<CheckBox>(R.id.cascade_select_box).performClick()
        picker.onClickRightButton()
        // Ticking 可乐 on the recreated screen must still give key 2.
        assertEquals("2", (vm as SimpleValueProtocol).fetchValue(getter("key")))
        controller.destroy()
    }

    @Test
    fun cascadeTagDeleteUnticksTheParentOfTheRemovedNode() {
        // multiselectable '1' with intermediateselectmode 'gather' and no options. The nodes are
        // set by hand below.
        val (_, view) = control("{type:'cascade', code:'c', title:'品类', multiselectable:'1', intermediateselectmode:'gather'}")
        val cascade = view.all(FormCascadeView::class.java).first()
        // The tree starts fully ticked: 饮料 and both of its children.
        val drinks = CascadeNode("1", "1", "").apply { text = "饮料"; isselected = true }
        val cola = CascadeNode("2", "2", "1").apply { text = "可乐"; isselected = true; parent = drinks }
        val juice = CascadeNode("3", "3", "1").apply { text = "果汁"; isselected = true; parent = drinks }
        drinks.children.addAll(listOf(cola, juice))
        cascade.setCascadeNodes(listOf(drinks, cola, juice))
        // The selected tag is a separate CascadeNode object with the same ids as cola, not cola
        // itself.
        cascade.setSelectedNodes(mutableListOf(CascadeNode("2", "2", "1").apply { text = "可乐"; isselected = true }))
        // Closes the tag. The checks below read the tree's own node objects.
        cascade.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(cola.isselected)
        // Removing 可乐 unticks 可乐 and also its parent 饮料, even though 果汁 stays ticked.
        assertFalse(drinks.isselected)
    }

    @Test
    fun cascadeFilterKeepsTheMatchingNodeAndItsBranch() {
        // A chain of three nodes: 饮料 is the parent of 可乐, and 可乐 is the parent of 罐装.
        val nodes = listOf(CascadeNode("1", "1", "").apply { text = "饮料" }, CascadeNode("2", "2", "1").apply { text = "可乐" },
            CascadeNode("3", "3", "2").apply { text = "罐装" })
        val sorted = com.ixrenix.quarora.cascade.CascadeHelper.getSortedNodes(nodes, 3)
        // Filtering by the middle node's text keeps its ancestor 饮料 and its child 罐装 as well, in
        // sorted order.
        assertEquals(listOf("饮料", "可乐", "罐装"), com.ixrenix.quarora.cascade.CascadeHelper.filterVisibleNode("可乐", sorted).map { it.text })
    }

    @Test
    fun cascadeReportsAChosenTextWithBrackets() {
        val (vm, _) = control("{type:'cascade', code:'c', title:'品类', options:[{id:'1', key:'1', text:'可乐[瓶装]', parentid:''}]}")
        (vm as SimpleValueProtocol).updateValue("1", null)
        // fetchValue(null) returns a JSON object, and its text must keep the square brackets as
        // they are.
        assertEquals("可乐[瓶装]", JsonParser.parseString(vm.fetchValue(null)).asJsonObject["text"].asString)
    }

    @Test
    fun dataTreePicksASalesAreaLoadedFromTheBackend() {
        val server = BackendServer().apply { start() }
        try {
            // The services start before the endpoint is pointed at the local server and the login
            // happens.
            QuaroraServicese.startup()
            BizHttpAddress.bizEndpoint = server.baseUrl
            login("demo", "demo1234", "POS1001")
            // scene 'picker' with searchable '0' loads the salesarea data source from the backend.
            val (vm, view) = control("{type:'datatree', code:'d', title:'销售区域', scene:'picker', datasource:'salesarea', searchable:'0'}")
            val field = view.findViewById<TextView>(R.id.iv_text)
            await {
                // The tap repeats until the loaded nodes are handed to ActivityInnerService, so
                // the lock is cleared before each tap.
                releaseClickLock()
                field.performClick()
                ActivityInnerService.dataTreeNodes?.get()?.isNotEmpty() == true
            }
            val tree = opened(DataTreeActivity::class.java)
            val rows = tree.window.decorView.texts().map { it.text.toString() }
            // The rows must show 全国, 华东 and 华南 from the backend, and must not show 华北.
            assertTrue(rows.toString(), rows.containsAll(listOf("全国", "华东", "华南")) && "华北" !in rows)
            (tree.window.decorView.text("华南").row() as ViewGroup).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
                .filterIsInstance<CheckBox>().single().performClick()
            releaseClickLock()
            // The 完成 text may not listen for taps itself, so tap() clicks its nearest parent that
            // does.
            tap(tree.window.decorView.text("完成"))
            assertEquals("华南", field.text.toString())
            // The field shows the picked node's text, and the key getter returns its key, SA3.
            assertEquals("SA3", (vm as SimpleValueProtocol).fetchValue(getter("key")))
        } finally {
            // The server is stopped in finally so a failed assertion does not leave it running.
            server.stop()
        }
    }

    @Test
    fun dataTreeSearchesInTheNavigationScene() {
        // A is the root with an empty parentid, and B and C are its children.
        val nodes = listOf("A" to "全国", "B" to "华东", "C" to "华南").map { (id, text) ->
            com.ixrenix.quarora.datatree.bean.Node().apply { this.id = id; parentid = if (id == "A") "" else "A"; this.text = text }
        }
        // A Bundle gives the navigation scene and turns search on. The callback does nothing.
        ActivityInnerService.startDataTreeActivity(activity, nodes, null, null,
            android.os.Bundle().apply { putString("scene", "navigation"); putBoolean("searchable", true) }) {}
        val tree = opened(DataTreeActivity::class.java)
        val search = tree.findViewById<EditText>(com.ixrenix.quarora.widget_master.R.id.formview_searchbar_edt)
        search.setText("华南")
        // The search runs on an Enter key-down event.
        search.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
        // The screen is laid out again after filtering so the list binds the filtered rows.
        val rows = tree.window.decorView.layOut().texts().map { it.text.toString() }
        assertTrue(rows.toString(), "华南" in rows && "华东" !in rows)
        // Finishes the tree screen so it does not stay open after the test.
        tree.finish()
    }

    @Test
    fun tagSelectorPicksATagInItsDialog() {
        val (vm, view) = control("{type:'tagselector', code:'t', title:'门店标签'}")
        // The widget is attached to the activity so it can show its dialog fragment from it.
        activity.setContentView(view)
        (vm as PickerProtocol).updateOption2(
            setter("{name:'tags', properties:[{name:'tagid', ctrl:{component:'id'}}, {name:'tagname', ctrl:{component:'text'}}, {name:'pid', ctrl:{component:'parentid'}}]}"),
            UpdateValue(mapOf("tags" to listOf(mapOf("tagid" to "T1", "tagname" to "等级", "pid" to "", "seq" to "1"),
                mapOf("tagid" to "T2", "tagname" to "A级", "pid" to "T1", "seq" to "1"),
                mapOf("tagid" to "T3", "tagname" to "B级", "pid" to "T1", "seq" to "2")))))
        view.findViewById<View>(R.id.tag_title_setting).performClick()
        // Running the main looper carries out the fragment transaction that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        // The tag tagSelcetDialog is looked up exactly as it is written.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("tagSelcetDialog") as DialogFragment).dialog!!.window!!.decorView.layOut()
        // The looper runs again after layout so work posted during layout is done.
        shadowOf(Looper.getMainLooper()).idle()
        (dialog.text("A级").parent as View).performClick()
        dialog.findViewById<View>(R.id.btn_save).performClick()
        // Only T2 is picked, and it comes back as a one-item JSON array with key and text.
        assertEquals("[{\"key\":\"T2\",\"text\":\"A级\"}]", (vm as SimpleValueProtocol).fetchValue(null))
    }

    @Test
    fun attendanceRecordsAreGroupedByDay() {
        val (vm, view) = control("{type:'quarora_attence_record', code:'a'}")
        // Builds one sign record for the given day and time. recorddate is that day's timestamp.
        fun record(day: String, time: String, type: String, ext: String) = mapOf("recorddate" to DateUtil.date2Stamp(day, "yyyy-MM-dd").toString(),
            "userid__userinfoname" to "张三", "signtype" to type, "signdatetime" to "$day $time", "signstatus" to "0", "adress" to "上海", "remark" to "", "signdate" to "$day $time", "ext1" to ext)
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("r" to listOf(record("2026-01-01", "09:00", "0", "1"),
            record("2026-01-02", "09:01", "0", "1"), record("2026-01-02", "18:00", "1", "1"), record("2026-01-02", "09:30", "0", "2")))),
            setter("{name:'r'}"))
        // The view is attached and the looper runs so the list gets the records it was given.
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        val mine = view.all(AttenceRecordListView::class.java).first().data.value
        // Four records are passed in: one on 01-01 and three on 01-02. The 01-02 record with ext1
        // 2 is not counted here, so 01-02 has 2 entries, 01-01 has 1, and the later day comes
        // first.
        assertEquals(listOf("2026-01-02" to 2, "2026-01-01" to 1), mine.map { it[0].date to it.size })
    }

    @Test
    fun attendanceRecordsKeepApartPeopleWhoseNamesStartAlike() {
        val (vm, view) = control("{type:'quarora_attence_record', code:'a'}")
        fun record(name: String) = mapOf("recorddate" to DateUtil.date2Stamp("2026-01-02", "yyyy-MM-dd").toString(), "userid__userinfoname" to name,
            "signtype" to "0", "signdatetime" to "2026-01-02 09:00", "signstatus" to "0", "adress" to "上海", "remark" to "", "signdate" to "2026-01-02 09:00", "ext1" to "1")
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("r" to listOf(record("Li Lei"), record("Li Ming")))), setter("{name:'r'}"))
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        val mine = view.all(AttenceRecordListView::class.java).first().data.value
        // Each group's first record holds a different name, so Li Lei and Li Ming make two groups
        // rather than one.
        assertEquals(listOf("Li Lei", "Li Ming"), mine.map { it[0].name })
    }

    @Test
    fun attendanceSignScreenRecreatedStillHandsBackAnOutOfRangeRecord() {
        val committed = mutableListOf<Any>()
        // A static listener collects every record that the sign screen commits.
        ActivityInnerService.CommitListener = ActivityInnerService.AttenceCommitListener { committed += it }
        // distanceLeagle false marks the record as out of range.
        val record = AttenceEntity().AttenceBean().apply { address = "上海"; distanceLeagle = false }
        val intent = android.content.Intent(activity, AttenceInnerActivity::class.java).putExtra("entity", record)
            .putExtra("imageUri", com.ixrenix.apaas.photolib.core.ImageUri()).putExtra("signType", "0")
        // The sign screen is recreated before it is used, so its extras must survive the round
        // trip.
        val sign = Robolectric.buildActivity(AttenceInnerActivity::class.java, intent).setup().recreate().get()
        sign.findViewById<View>(R.id.attence_btn_upload).performClick()
        // The upload shows an alert dialog, and its positive button confirms the out-of-range
        // sign.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one record is committed, and it still carries the address.
        assertEquals("上海", (committed.single() as AttenceEntity.AttenceBean).address)
    }

    @Test
    fun attendanceSignInUploadsTheRecordFromTheSignScreenAndShowsIt() {
        val server = BackendServer().apply { start() }
        // The host is kept as a controller so it can be paused and resumed around the sign screen.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        try {
            // the program's start and a login that syncs the logic list
            loginAsDemo(server, engine = true, host = host.get())
            val app = host.get().application
            // Accepts the location agreement so QuaroraLBSService can report positions.
            QuaroraLBSService.updateUserAgreement(app)
            // first away from the workplace (31.23, 121.47; 200 m allowed)
            com.ixrenix.apaas.testsupport.deviceAt(31.26, 121.47)
            // Sets the service's time to the current time, the same time recorddate uses below.
            TrueTimeService.adjustTime(System.currentTimeMillis())
            // a page whose upload event submits the widget's record and reloads the period's records into it
            NativeRegister.register()
            val protocol = """{pageinfo:{code:'KQ', title:'考勤', type:'1'}, view:{body:{type:'layout', code:'root', content:[{type:'quarora_attence',
                code:'k', name:'kq', signintitle:'上班签到', recordhidden:'1', eventlist:[{trigger:'on_upload_attence', handler:'up'}]}]}},
                presenter:{handlers:[{code:'up', actions:[{type:'datasubmit', code:'a1', logiccode:'L1007001', mode:'1', queue:'0', isshowhint:'0',
                    getter:[{name:'kx_kq_signrecordnew', datatype:'object', ctrl:{code:'k'}, properties:[]}], setter:[]},
                  {type:'datarequest', code:'a2', logiccode:'L1007002', mode:'1', isshowhint:'0', sorter:{}, getter:[],
                    setter:[{ctrlcode:'k', name:'kx_kq_signrecordnew', datatype:'list', properties:[]}]}]}]}}"""
            // bindPage returns the page and its body view. The view model is found by its code k.
            val (page, body) = bindPage(host.get(), protocol)
            val vm = page.dataVMSet.readVM { firstViewVM(it, "k") } as ComplexValueProtocol
            // the schedule the page's base-info event loads
            vm.updateValue(UpdateValue(mapOf("kx_kq_signrecordnew" to listOf(mapOf("worksetid__deviation" to "200",
                "worksetid__latitude" to "31.23", "worksetid__longitude" to "121.47",
                "worksetid" to "总部", "worksetid__takephotoset" to "1", "timesegmentid" to "S1", "timearrangement" to "白班",
                "timesegmentid__workplanid" to "W1", "recorddate" to System.currentTimeMillis().toString())))), setter("{name:'kx_kq_signrecordnew'}"))
            // The looper runs so the widget can act on the schedule and start locating.
            shadowOf(Looper.getMainLooper()).idle()
            val place = body.findViewById<TextView>(R.id.attence_tv_locate)
            // Polls up to 100 times while the locating text is shown. Each round moves the looper
            // 50 ms and sleeps 10 ms of real time. It stops without failing after 100 rounds.
            repeat(100) { if (place.text.toString() == "正在获取位置信息......") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) } }
            body.findViewById<View>(R.id.attence_img_sign_up).performClick()
            // The device is 0.03° north of the workplace, about 3.3 km away, which is well past
            // the 200 m allowed, so the record is marked out of range.
            assertFalse((shadowOf(host.get()).nextStartedActivity.getSerializableExtra("entity") as AttenceEntity.AttenceBean).distanceLeagle)
            // back at the workplace: 重新定位, then a sign-in within range
            com.ixrenix.apaas.testsupport.deviceAt(31.23, 121.47)
            val relocate = body.findViewById<View>(R.id.tv_reset_locate)
            relocate.performClick()
            // The test waits until 重新定位 is enabled again, which is when it checks that relocating
            // has finished.
            await { relocate.isEnabled }
            releaseClickLock()
            body.findViewById<View>(R.id.attence_img_sign_up).performClick()
            val intent = shadowOf(host.get()).nextStartedActivity
            assertEquals(AttenceInnerActivity::class.java.name, intent.component!!.className)
            val record = intent.getSerializableExtra("entity") as AttenceEntity.AttenceBean
            // The intent carries sign type 0, the page's sign-in title and the schedule's time
            // segment S1.
            assertEquals(listOf("0", "上班签到", "S1"), listOf(intent.getStringExtra("signType"), intent.getStringExtra("signInTitle"), record.timesegmentid))
            // the sign screen covers the page; its commit hands the record back, and the page's return uploads it
            host.pause()
            val sign = Robolectric.buildActivity(AttenceInnerActivity::class.java, intent).setup().get()
            sign.findViewById<EditText>(R.id.attence_tv_remarks).setText("准时")
            releaseClickLock()
            sign.findViewById<View>(R.id.attence_btn_upload).performClick()
            // The sign screen finishes itself once it has committed.
            assertTrue(sign.isFinishing)
            host.resume()
            val mine = body.all(AttencePeriodListView::class.java).first()
            // The upload and the reload that follows run in the background, so the test waits
            // until the period list has data.
            await { mine.data?.value?.isNotEmpty() == true }
            // Exactly one row must be stored in the backend's table.
            val kept = server.area<DataRoutes>().tables.query("kx_kq_signrecordnew", JsonObject()).single()
            // The stored row keeps the schedule's segment and plan, the remark typed in, and the
            // logged-in creator.
            assertEquals(listOf("0", "S1", "W1", "准时", "A1001"), listOf("signtype", "timesegmentid", "workplanid", "remark", "creator").map { kept[it].asString })
            assertTrue(kept["latlng"].asString.contains("121.47"))
            val shown = mine.data.value.single().single()
            // The one record shown is a normal sign-in, with the same time as the stored row.
            assertEquals(listOf("签到", "正常", kept["signdatetime"].asString), listOf(shown.signType, shown.signStatus, shown.signDateTime))
        } finally {
            // Cleanup order: location stops first, then a forced logout, then the server stops.
            // This runs even when an assertion fails.
            QuaroraLBSService.stop()
            LoginOperation.forceLogoutIfNeed()
            server.stop()
        }
    }
}
