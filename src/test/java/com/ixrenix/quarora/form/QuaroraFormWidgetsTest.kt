/*
 * Tests each form widget type by building it from protocol JSON through ViewModelFactory, once
 * NativeRegister has mapped the type keys. Each test then drives the view model through the
 * protocol interfaces it implements: setting and fetching values, constraint checks, menu updates
 * and click listeners. One plain Activity hosts the views and collects the intents the widgets
 * start. The static click lock timer is cleared before and after every test. Camera tests put a QR
 * preview frame into CameraManager and reset it to null afterwards.
 */
package com.ixrenix.quarora.form

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.quarora.calendar.CalendarUtil
import com.ixrenix.quarora.form.view.WorkMomentsSettingView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.camera.CameraManager
import com.google.zxing.extra.ScanCaptureActivity
import com.google.zxing.qrcode.QRCodeWriter
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.core.persistence.PersModule
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.utils.appDatabasePath
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.quarora.NativeRegister
import com.ixrenix.quarora.form.activity.PreGraphicCodeImageActivity
import com.ixrenix.quarora.form.view.ContinueScanView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The quarora form widgets, each made from its protocol JSON through NativeRegister's keys. */
@RunWith(RobolectricTestRunner::class)
class QuaroraFormWidgetsTest {
    /**
     * JUnit makes a new test class instance for each test, so each test gets its own host
     * activity, and started intents are read back from its shadow.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun register() = NativeRegister.register()

    /** A tap's lock outlives its test's looper and would swallow the taps of the tests after it. */
    @Before @After
    fun releaseClickLock() = OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)

    /**
     * Returns the view model with its view; the !! fails the test when the type key has no
     * registered widget.
     */
    private fun control(json: String): Pair<FormViewModel, View> {
        val vm = ViewModelFactory.makeViewModel(ViewBean.createBean(JsonParser.parseString(json).asJsonObject, null))!!
        return vm to vm.getView(activity)
    }

    /**
     * Collects every view of the given class in the subtree, depth-first, including the root
     * itself.
     */
    private fun <T : View> View.find(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).find(type) } } ?: emptyList()

    @Test
    fun numberInputChecksItsRange() {
        // With bounds 0 and 10, the value 8.5 passes and 12.5 fails, and the failure message must
        // name both bounds.
        val (vm, _) = control("{type:'number', code:'n', title:'数量', decimaldigits:'2', lowerlimit:'0', upperlimit:'10'}")
        (vm as SimpleValueProtocol).updateValue("8.5", null)
        assertTrue((vm as ConstraintCheckProtocol).ctrlConstraintCheck(null).isTrue)
        assertEquals("8.5", vm.fetchValue(null))
        vm.updateValue("12.5", null)
        val result = vm.ctrlConstraintCheck(null)
        assertFalse(result.isTrue)
        assertTrue(result.message, result.message.contains("0") && result.message.contains("10"))
    }

    @Test
    fun numberInputChecksTheRangeOfAValueWithThousandsSeparators() {
        // The separator must not hide the value from the check: 12,000 still fails the 0 to 10
        // range.
        val (vm, _) = control("{type:'number', code:'n', title:'数量', lowerlimit:'0', upperlimit:'10'}")
        (vm as SimpleValueProtocol).updateValue("12,000", null)
        assertFalse((vm as ConstraintCheckProtocol).ctrlConstraintCheck(null).isTrue)
    }

    @Test
    fun numberWithoutDecimalDigitsDropsTheFractionWhenLeft() {
        val (_, view) = control("{type:'number', code:'n', title:'数量', decimaldigits:'0'}")
        // The view is attached so the field can take focus; when focus leaves, 3.7 loses its
        // fraction and becomes 3.
        activity.setContentView(view)
        val edit = view.find(EditText::class.java).first()
        edit.requestFocus()
        edit.setText("3.7")
        edit.clearFocus()
        assertEquals("3", edit.text.toString())
    }

    @Test
    fun graphicCodeDrawsTheValueAndOpensItLarger() {
        val (vm, view) = control("{type:'graphiccode', code:'g', title:'码', objecttype:'qr_code'}")
        (vm as SimpleValueProtocol).updateValue("abc", null)
        val image = view.findViewById<ImageView>(R.id.graphiccode_image)!!
        // The bitmap does not appear at once, so the loop polls for up to five seconds and idles
        // the main looper on each pass so that posted work runs.
        val deadline = System.currentTimeMillis() + 5000
        while (image.drawable !is BitmapDrawable && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(image.drawable is BitmapDrawable)
        image.performClick()
        assertEquals(PreGraphicCodeImageActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun continuousScanAppendsEachCode() {
        val (vm, view) = control("{type:'continuescan', code:'s', title:'扫码', autoreturn:'0'}")
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        // A 200 by 200 QR matrix for x becomes a luminance frame in which dark modules are 0 and
        // light ones 255; byte index it maps to column it % 200 and row it / 200.
        val matrix = QRCodeWriter().encode("x", BarcodeFormat.QR_CODE, 200, 200)
        CameraManager.setPreviewFrame(ByteArray(200 * 200) { if (matrix[it % 200, it / 200]) 0 else 255.toByte() }, 200, 200)
        (vm as ContinueScanView.ContinueScanClickListener).continueScanClick(view)
        assertEquals(ScanCaptureActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The scanner is set up and then paused and resumed. The expected x,x shows that, with
        // autoreturn 0, both reads of the frame are appended with a comma.
        val scanner = Robolectric.buildActivity(ScanCaptureActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        scanner.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("x,x", (vm as SimpleValueProtocol).fetchValue(null))
        // The frame is static in CameraManager, so it is cleared to keep later tests from reading
        // it.
        CameraManager.setPreviewFrame(null, 0, 0)
    }

    @Test
    fun continuousScanReadsBackAStoredValueWhole() {
        val (vm, _) = control("{type:'continuescan', code:'s', title:'扫码', autoreturn:'0'}")
        (vm as SimpleValueProtocol).updateValue("A,B", null)
        assertEquals("A,B", vm.fetchValue(null))
    }

    @Test
    fun imageBrowseOpensTheGivenImages() {
        val (vm, view) = control("{type:'imagebrowse', code:'i', linktitle:'查看图片'}")
        (vm as SimpleValueProtocol).updateValue("[{source:'a.jpg', datetime:'2026-01-02 10:00:00'}]", null)
        val link = view.find(TextView::class.java).first { it.text == "查看图片" }
        link.performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun costNavigationListsItsEntriesAndOpensTheirPages() {
        // onUserLogIn(u1) makes BizDB-u1.db available. Only C1 gets a pageindex row, and the
        // finally block logs out whether or not the test passes.
        val persistence = PersModule()
        persistence.onUserLogIn("u1")
        try {
            SQLiteDatabase.openDatabase(appDatabasePath("BizDB-u1.db"), null, SQLiteDatabase.OPEN_READWRITE).use {
                it.execSQL("insert into pageindex (pagecode, title, pagetype, status) values ('C1', '差旅费', '200', '1')")
            }
            val (vm, view) = control("{type:'affairlistnav', code:'a'}")
            (vm as NavigationMenuProtocol).updateMenuValue(Gson().fromJson(
                "[{title:'差旅费', pagecode:'C1', icon:'plane,1'}, {title:'招待费', pagecode:'C2'}]",
                Array<PageNavigationModel>::class.java).toList())
            val list = view.find(RecyclerView::class.java).first()
            // The list is measured 480 wide with at most 800 tall and then laid out, so its rows
            // exist as children that can be clicked.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 480, 800)
            assertEquals(2, list.adapter!!.itemCount)
            list.getChildAt(0).performClick()
            assertEquals(FormPageActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        } finally {
            persistence.onUserLogOut()
        }
    }

    /**
     * Builds a setter naming one data field, so that updateValue routes the map entry with that
     * name to the widget.
     */
    private fun setter(name: String) = SetterMixture(DataSetterBean(JsonParser.parseString("{name:'$name'}").asJsonObject))

    @Test
    fun dayCalendarStepsToTheNextDay() {
        val (vm, view) = control("{type:'calendar', code:'c', displaymode:'day'}")
        // Day mode starts on today's date. After the next arrow, the value is the date2Stamp of
        // tomorrow's yyyy-MM-dd text, as a string.
        view.findViewById<TextView>(com.ixrenix.quarora.widget_master.R.id.tv_time).let {
            assertEquals(CalendarUtil.getFormatDate(CalendarUtil.getCurrentTime(activity)), it.text.toString())
        }
        view.findViewById<View>(com.ixrenix.quarora.widget_master.R.id.img_next_time).performClick()
        val tomorrow = CalendarUtil.plusOneDay(CalendarUtil.getCurrentTime(activity))
        assertEquals(DateUtil.date2Stamp(CalendarUtil.getFormatDate(tomorrow), "yyyy-MM-dd").toString(),
            (vm as SimpleValueProtocol).fetchValue(null))
    }

    @Test
    fun workMomentsShowATabPerDimensionAndTheSettingReordersThem() {
        // Three dimensions, of which the third is not selected; the tabs show all three, while the
        // setting counts only the two selected ones.
        val dimensions = listOf(mapOf("dimensionid" to "1", "dimensionname" to "全部", "selected" to "1"),
            mapOf("dimensionid" to "2", "dimensionname" to "我的", "selected" to "1"),
            mapOf("dimensionid" to "3", "dimensionname" to "收藏", "selected" to "0"))
        // FormEvents builds the widget and records the events it fires in fired, so the tab loads
        // can be counted.
        val events = com.ixrenix.quarora.form.viewmodel.FormEvents(activity)
        val moments = events.widget("{type:'workmoments', code:'w', eventlist:[{trigger:'subonload', handler:'tab'}]}")
        val momentsView = moments.getView(activity)
        (moments as ComplexValueProtocol).updateValue(UpdateValue(mapOf("kx_gzq_dimindividuation" to dimensions)), setter("kx_gzq_dimindividuation"))
        val tabs = momentsView.find(TabLayout::class.java).first()
        assertEquals(listOf("全部", "我的", "收藏"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // the first tab's load brings no rows: in place of its list, the tip 刷新 loads the tab again
        activity.setContentView(momentsView)
        shadowOf(Looper.getMainLooper()).idle()
        moments.updateValue(UpdateValue(mapOf("kx_gzq_content" to emptyList<Any>())), setter("kx_gzq_content"))
        shadowOf(Looper.getMainLooper()).idle()
        // The tip is matched by id and a non-zero height, so only the tip that is laid out counts.
        val tip = momentsView.find(TextView::class.java).first { it.id == R.id.tipRefreshButton && it.height > 0 }
        // Loads already fired are counted first, so the assertion checks exactly one more tab
        // event caused by the tip.
        val loads = events.fired.count { it.first == "tab" }
        tip.performClick()
        assertEquals(loads + 1, events.fired.count { it.first == "tab" })

        val (setting, _) = control("{type:'workmomentssetting', code:'s'}")
        setting as WorkMomentsSettingView.WorkMomentsSettingViewCallBack
        (setting as ComplexValueProtocol).updateValue(UpdateValue(mapOf("d" to dimensions)), setter("d"))
        assertEquals(2, setting.getCount(true))
        // Trace: selected starts as 全部, 我的 and unselected as 收藏. Adding unselected 0 gives 全部, 我的,
        // 收藏; moving 2 to 0 gives 收藏, 全部, 我的; deleting 2 sends 我的 to unselected. This leaves seq 0
        // and 1 for the two selected items, with 我的 as unselected item 0.
        setting.onAddItem(0)
        setting.onItemMoved(2, 0, true)
        setting.onDeleteItem(2)
        val shown = setting.fetchValue(null)!!.bizData[""] as List<Map<String, Any?>>
        assertEquals(listOf("收藏" to "0", "全部" to "1"), shown.map { it["dimensionname"] to it["seq"] })
        assertEquals("我的", setting.getItem(0, false))
    }

    @Test
    fun numberRangeRefusesAMinimumAboveItsMaximum() {
        val (vm, view) = control("{type:'numberinputrange', code:'r', title:'价格', lowerlimit:'0', upperlimit:'100'}")
        // typed, as text set from code is not taken as input
        view.findViewById<EditText>(R.id.formview_numberrange_content).text.append("9")
        view.findViewById<EditText>(R.id.formview_numberrange_content1).text.append("30")
        assertTrue((vm as ConstraintCheckProtocol).ctrlConstraintCheck(null).isTrue)
        // Deleting index 1 of 30 leaves 3, below the minimum 9, so the check fails with the order
        // message.
        view.findViewById<EditText>(R.id.formview_numberrange_content1).text.delete(1, 2)
        val result = vm.ctrlConstraintCheck(null)
        assertFalse(result.isTrue)
        assertEquals("最大值不应该小于最小值", result.message)
    }

    @Test
    fun scannerKeepsTheCodeAndOpensAScannedLink() {
        // With autolinkurl 1, a scanned URL is opened in the web viewer and passed as value in
        // params; with showresult 1 the code is also kept in the widget's value.
        val vm = com.ixrenix.quarora.form.viewmodel.FormEvents(activity).widget("{type:'scanner', code:'s', title:'扫码', showresult:'1', autolinkurl:'1'}")
        val view = vm.getView(activity)
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        val url = "https://127.0.0.1/p"
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200)
        CameraManager.setPreviewFrame(ByteArray(200 * 200) { if (matrix[it % 200, it / 200]) 0 else 255.toByte() }, 200, 200)
        (vm as com.ixrenix.quarora.form.view.FormScannerView.FormScannerClickListener).scanClick(view)
        assertEquals(ScanCaptureActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Setting up the scanner reads the frame; the next started activity after the scanner is
        // the link.
        Robolectric.buildActivity(ScanCaptureActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        CameraManager.setPreviewFrame(null, 0, 0)
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(com.ixrenix.quarora.webview.activity.WebViewerActivity::class.java.name, link.component!!.className)
        assertEquals(url, link.getBundleExtra("params")!!.getString("value"))
        assertTrue((vm as SimpleValueProtocol).fetchValue(null)!!.contains(url))
    }

    @Test
    fun scannerDropsItsChipsWhenItsListIsEmptied() {
        // Refreshing with one code and then with an empty list must leave no chip in the content
        // layout.
        val scanner = control("{type:'scanner', code:'s', title:'扫码', showresult:'1'}").second.find(com.ixrenix.quarora.form.view.FormScannerView::class.java).first()
        scanner.refresh(com.ixrenix.apaas.base.component.view.FormViewData(listOf("A1")))
        scanner.refresh(com.ixrenix.apaas.base.component.view.FormViewData(listOf()))
        assertEquals(0, scanner.findViewById<ViewGroup>(R.id.scanner_content_layout).childCount)
    }

    @Test
    fun webViewerLoadsItsPage() {
        val (_, view) = control("{type:'webview', code:'w', title:'网页', displaymode:'content', value:'https://127.0.0.1/page'}")
        val web = view.find(android.webkit.WebView::class.java).first()
        // A URL value is passed to the web view as a URL load.
        assertEquals("https://127.0.0.1/page", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun webViewerLoadsHtmlThatMentionsTheFileFields() {
        val (_, view) = control("{type:'webview', code:'w', title:'网页', displaymode:'content', value:'<p>source, datetime and storage</p>'}")
        val web = view.find(android.webkit.WebView::class.java).first()
        // The HTML mentions source, datetime and storage, yet it must still go through
        // loadDataWithBaseURL; the test waits until the shadow records that call.
        com.ixrenix.apaas.testsupport.await { shadowOf(web).lastLoadDataWithBaseURL != null }
    }
}
