/*
 * Covers the timeline widget loaded end to end from a local backend, and the track map widget fed
 * its points directly. The timeline test logs in against a BackendServer and binds a full page
 * protocol whose onload handler runs a data request into the widget. It then waits for five rows
 * and checks the texts they render. The track tests build the widget through FormEvents, push
 * point rows through ComplexValueProtocol, and count the markers on the map view; one of them also
 * taps the map centre to open a point's form. The texts, find and lay helpers walk the view tree
 * and force layout.
 */
package com.ixrenix.quarora.form.viewmodel

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.amap.api.maps.TextureMapView
import com.google.gson.JsonParser
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.vm.VMService
import com.ixrenix.quarora.NativeRegister
import com.ixrenix.quarora.widget_master.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.ixrenix.apaas.testsupport.bindPage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The timeline (`timeline`, rows `timelinerow`) and track map (`track`) widgets, made from their JSON beans. */
@RunWith(RobolectricTestRunner::class)
class TimeLineAndTrackMapTest {
    /**
     * One host activity serves as the context and parent for the views in every test.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Collects each TextView's text depth-first in child order; any other leaf contributes
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search that returns this view if it has the wanted type, otherwise the first
     * match among its children in order, or null if there is none.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /**
     * Exact measure specs followed by a layout at the origin make adapter-backed views create
     * their children right away.
     */
    private fun View.lay(width: Int, height: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    @Test
    fun timelineLoadsTheDayFromTheServerAndShowsEachKindOfRow() {
        // The server starts before login. The finally block forces a logout and stops the server,
        // so a failed assertion leaves neither a session nor a running server behind.
        val server = BackendServer().apply { start() }
        try {
            loginAsDemo(server, engine = true, host = host)
            NativeRegister.register()
            // Builds five row templates, one per row kind, each coded row_<kind>.
            val rows = listOf("sign", "visit", "order", "report", "location").joinToString(",") { "{name:'$it', code:'row_$it'}" }
            // The onload handler 'load' runs logic L1006001 with a page size of 20, then writes
            // the list result into control tl under the name kx_timeline.
            val protocol = """{pageinfo:{code:'TL', title:'Day', type:'1'},
                view:{body:{type:'layout', code:'root', content:[{type:'timeline', code:'tl', name:'day', pageable:'1',
                    eventlist:[{trigger:'onload', handler:'load'}], rows:[$rows]}]}},
                presenter:{handlers:[{code:'load', actions:[{type:'datarequest', code:'a', logiccode:'L1006001', mode:'1', pagesize:'20',
                    isshowhint:'0', getter:[], sorter:{}, setter:[{ctrlcode:'tl', name:'kx_timeline', datatype:'list', properties:[]}]}]}]}}"""
            val (page, body) = bindPage(host, protocol)
            val list = body.find(RecyclerView::class.java)!!
            // The request completes asynchronously, so await polls until the adapter holds the
            // five items the reply produces.
            await { list.adapter!!.itemCount == 5 }
            // A 4000 px height lets all five rows fit, so all are created at once; the childCount
            // check relies on this.
            list.lay(480, 4000)
            assertEquals(5, list.layoutManager!!.childCount)
            val shown = texts(list)
            // containsAll ignores order and any extra texts. The collected list is passed as the
            // message so a failure shows everything that was rendered.
            assertTrue(shown.toString(), shown.containsAll(listOf("上班签到", "定位:12 River Rd", "备注:准时",
                "在店时长: 35 分钟", "Riverside Mart", "Shelf check", "1.2km", "订单 Riverside Mart", "日报", "8 Hill St")))
        } finally {
            LoginOperation.forceLogoutIfNeed()
            server.stop()
        }
    }

    @Test
    fun trackMapDrawsThePointsAndLineAndShowsTheFormOfATappedPoint() {
        VMService.startup()
        // The template's line uses datakey 'v', matching the points' linetype. Point type '1' has
        // a content layout that shows customername in t_name.
        val vm = FormEvents(host).widget("""{type:'track', code:'tk', template:[{name:'visit', datakey:'v', icon:'lineicon_blue', title:'拜访',
            color:'#2D8CF0', starticon:'pointicon_start', endicon:'pointicon_end', points:[{type:'1', icon:'pointicon_blue',
            contentlayout:{type:'layout', code:'pl', content:[{type:'text', code:'t_name', name:'customername', title:'客户'}]}}]}]}""")
        val view = vm.getView(host)
        view.lay(480, 800)
        val setter = SetterMixture(DataSetterBean(JsonParser.parseString(
            "{name:'points', properties:[{name:'customername', ctrl:{code:'t_name'}}]}").asJsonObject))
        // Three points on line v: latitudes 31.0 to 31.2, longitudes 121.0 to 121.2, and seq
        // values 1 to 3.
        val points = (0..2).map { mapOf("latitude" to "31.${it}", "longitude" to "121.${it}", "seq" to "${it + 1}", "visittype" to "1",
            "customername" to "Store $it", "linetype" to "v") }
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("points" to points)), setter)
        // The second update sends v_count under the same key, and the widget is then expected to
        // show that count as ": 3家".
        vm.updateValue(UpdateValue(mapOf("points" to mapOf("v_count" to "3"))), setter)
        assertTrue(texts(view).contains(": 3家"))

        // Expected markers: 3 points plus a start marker and an end marker, giving 5.
        val map = view.find(TextureMapView::class.java)!!
        // three points, the start and the end
        assertEquals(5, map.map.mapScreenMarkers.size)
        // the middle point sits at the centre of the fitted camera
        val now = SystemClock.uptimeMillis()
        // The tap is at (240, 400), the centre of the 480 by 800 view. With the camera fitted to
        // the three points, the middle point (31.1, 121.1) sits there.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240f, 400f, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240f, 400f, 0))
        // Idling the main looper runs the marker-click work that the touch posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.bottom_layout_rl).visibility)
        assertTrue(texts(view.findViewById(R.id.form_track_map_dynamicview)).contains("Store 1"))
        // The focus is section 0 (the only template line) and row 1 (the second point, the one
        // tapped).
        assertEquals(mapOf("section" to 0, "row" to 1), (vm as TrackMapViewModel).getFocusRowIndexPath())
    }

    @Test
    fun trackMapSkipsAPointOfAnUnknownLine() {
        VMService.startup()
        val vm = FormEvents(host).widget("""{type:'track', code:'tk', template:[{name:'visit', datakey:'v', icon:'lineicon_blue', title:'拜访',
            color:'#2D8CF0', starticon:'pointicon_start', endicon:'pointicon_end', points:[{type:'1', icon:'pointicon_blue'}]}]}""")
        val view = vm.getView(host)
        view.lay(480, 800)
        // The middle point has linetype "x", which no template's datakey names.
        val points = listOf("v", "x", "v").mapIndexed { i, line -> mapOf("latitude" to "31.$i", "longitude" to "121.$i", "seq" to "${i + 1}",
            "visittype" to "1", "linetype" to line) }
        (vm as ComplexValueProtocol).updateValue(UpdateValue(mapOf("points" to points)), SetterMixture(DataSetterBean(JsonParser.parseString(
            "{name:'points', properties:[]}").asJsonObject)))
        // two points, the start and the end
        assertEquals(4, view.find(TextureMapView::class.java)!!.map.mapScreenMarkers.size)
    }
}
