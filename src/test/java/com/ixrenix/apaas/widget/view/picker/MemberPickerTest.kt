/*
 * Tests the member picker at three depths. First, a hand-built two-node tree is shown in
 * MemberPickerActivity and confirmed from the navigation bar. Second, it checks which activity
 * MemberPickerService.memberPickerActivityInstance points to when two pickers overlap. Third, a
 * full flow against a local BackendServer has a member-picker field load the organisation tree,
 * open a branch and tick a member. Each picker is started through MemberPickerService, and its
 * intent is caught from the host's shadow to build the activity. The RecyclerView is measured and
 * laid out by hand so that view holders exist to click.
 */
package com.ixrenix.apaas.widget.view.picker

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.quarora.form.viewmodel.FormEvents
import com.ixrenix.apaas.quarora_lib.R as NavR
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerService
import com.ixrenix.apaas.widget.view.memberpicker.TreeHelper
import com.ixrenix.apaas.widget.view.memberpicker.activity.MemberPickerActivity
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.listener.MemberPickerSelectListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MemberPickerTest {
    @Test
    fun tickedMemberComesBackWhenDone() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // One root organisation and one member; the member's parentid points at the root's id "1".
        val root = Node().apply { orgstructid = "1"; id = "1"; name = "总部"; text = "总部" }
        val member = Node().apply { memberid = "m1"; id = "m1"; name = "王五"; text = "王五"; parentid = "1" }
        val orgs = mapOf("1" to root)
        // getSortedNodes orders both nodes against the org map; the two rows expected below mean
        // the member is visible under the root.
        val nodes = TreeHelper.getSortedNodes(mutableListOf(root, member), orgs)
        var picked: List<Node>? = null
        val extras = Bundle().apply {
            putString("title", "选择人员"); putBoolean("multiSelectAble", true); putBoolean("searchAble", false)
        }
        // The listener receives the ticked nodes when the picker is confirmed; picked stays null
        // until then.
        MemberPickerService.startMemberPickerActivity(host, orgs, mapOf("m1" to member), nodes, null, listOf(), extras,
            object : MemberPickerSelectListener { override fun onSelect(nodes: List<Node>?) { picked = nodes } })
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(MemberPickerActivity::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(MemberPickerActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerview)
        // Without a manual measure and layout the RecyclerView has bound no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Two rows: the root at position 0 and the member at position 1.
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.cb_select_tree).performClick()
        // The right navigation button confirms, handing the ticked nodes to the listener and
        // finishing the picker.
        picker.findViewById<View>(NavR.id.nav_right_btn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("m1"), picked!!.map { it.memberid })
        assertTrue(picker.isFinishing)
    }

    @Test
    fun reopenedPickerStaysRegisteredWhenTheOldOneIsDestroyedAfterIt() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = Node().apply { orgstructid = "1"; id = "1"; name = "总部"; text = "总部" }
        val orgs = mapOf("1" to root)
        val extras = Bundle().apply {
            putString("title", "选择人员"); putBoolean("multiSelectAble", true); putBoolean("searchAble", false)
        }
        MemberPickerService.startMemberPickerActivity(host, orgs, mapOf(), TreeHelper.getSortedNodes(mutableListOf(root), orgs), null, listOf(), extras, null)
        val intent = shadowOf(host).nextStartedActivity
        val first = Robolectric.buildActivity(MemberPickerActivity::class.java, intent).setup()
        // The first picker is finishing but not yet destroyed when the second one is created from
        // the same intent.
        first.get().finish()
        val second = Robolectric.buildActivity(MemberPickerActivity::class.java, intent).setup()
        // Destroying the old picker after the new one exists must leave the service's instance
        // reference on the second.
        first.pause().stop().destroy()
        assertSame(second.get(), MemberPickerService.memberPickerActivityInstance)
        second.get().finish()
        second.pause().stop().destroy()
        host.finish()
    }

    @Test
    fun memberOfTheBackendOrganisationIsPicked() {
        // The backend runs for this test only and is stopped in finally.
        val server = BackendServer().apply { start() }
        try {
            // Logs the host in against this server with the engine started.
            val host = loginAsDemo(server, engine = true)
            val events = FormEvents(host)
            // A member picker with searching off; clicking its text container opens the picker.
            val vm = events.widget("{type:'memberpicker', code:'m', title:'负责人', scene:'picker', searchable:'0'}")
            val field = vm.getView(host)
            // the organisation tree (logic 110000000000000000) and the root's members come first
            await {
                // Each round releases the click lock and clicks again, so a click swallowed by the
                // lockout, or made before data arrived, is retried until the tree has nodes.
                events.releaseClickLock()
                field.findViewById<View>(R.id.rl_text_container).performClick()
                MemberPickerService.dataTreeNodes?.get()?.isNotEmpty() == true
            }
            // The picker is built from the intent that the field's click started.
            val picker = Robolectric.buildActivity(MemberPickerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            val list = picker.findViewById<RecyclerView>(R.id.recyclerview)
            // Lays the list out again on every call, because rows change as nodes open, then
            // returns the first bound row whose name starts with text; first() throws if no row
            // matches.
            fun row(text: String): RecyclerView.ViewHolder {
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1000, 2000)
                return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
                    .first { h -> h.itemView.findViewById<TextView>(R.id.id_treenode_user_name).text.startsWith(text) }
            }
            // the Sales organisation's members (logic 1273067686762516579) come when it is opened
            row("Sales").itemView.performClick()
            // Polls until a Manager row exists, since the opened organisation's members are loaded
            // from the backend.
            await { runCatching { row("Manager") }.isSuccess }
            row("Manager").itemView.findViewById<CheckBox>(R.id.cb_select_tree).performClick()
            // Ticking the member alone sets the field's value to U1002 and finishes the picker,
            // with no confirm press.
            assertEquals("U1002", (vm as SimpleValueProtocol).fetchValue(null))
            assertTrue(picker.isFinishing)
        } finally {
            // Logs out and resumes TrueTimeService, so neither the session nor the time service
            // carries into other tests.
            LoginOperation.forceLogoutIfNeed()
            TrueTimeService.resume()
            server.stop()
        }
    }
}
