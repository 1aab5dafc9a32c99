/*
 * Drives the settings, attendance reminder, about and help centre screens under Robolectric: each
 * screen is built fresh with buildActivity(...).setup() and then worked by clicks on its views.
 * Some state outlives a test, namely the Tracing flag, the SPHelper and SPUtils stores, and the
 * static click timer in OnSafeClickListener, so the @Before step clears that timer by reflection.
 * Screens that open others are checked through the shadow's nextStartedActivity. The about test
 * then builds the web viewer from that same intent to follow the link to the URL the viewer loads.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.utils.SPHelper
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.quarora.webview.activity.WebViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The drawer's settings and information screens: the developer switch, the attendance
 * reminder settings, about with its agreement links opening the web viewer, and the help centre's page.
 */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {

    /** Safe clicks lock every click for a second by a timer on the looper of whichever test clicked last. */
    @Before
    fun releaseClickLock() = OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)

    @Test
    fun developerSwitchTurnsTracingOnAndOff() {
        // Tracing's state carries over between tests, so the switch is compared with whatever it
        // was at the start rather than with a fixed value, and two clicks must bring it back.
        val before = Tracing.isOn()
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val switch = screen.findViewById<Switch>(R.id.develop_switch)
        assertEquals(before, switch.isChecked)
        // The pressed flag is set once and stays true for both clicks below.
        switch.isPressed = true
        switch.performClick()
        assertNotEquals(before, Tracing.isOn())
        switch.performClick()
        assertEquals(before, Tracing.isOn())
    }

    @Test
    fun attendanceReminderSwitchesAreStoredForTheReminders() {
        val screen = Robolectric.buildActivity(AttendanceReminderActivity::class.java).setup().get()
        // One click on the work switch stores 0 under sp_on_work, while sp_off_work stays at 1.
        // The early time label shows 10 without any input.
        screen.findViewById<Switch>(R.id.switch_work).performClick()
        assertEquals(0, SPHelper.getInt("sp_work_remind", "sp_on_work", 1))
        assertEquals(1, SPHelper.getInt("sp_work_remind", "sp_off_work", 1))
        assertEquals("10", screen.findViewById<TextView>(R.id.tv_early_time).text.toString())
    }

    @Test
    fun aboutListsTheAgreementsAndOpensOneInTheWebViewer() {
        // An agreement entry is a title and a link joined by a comma; the row shows only the title
        // part.
        SPUtils.putString(RuntimeEnvironment.getApplication(), "app_agreements", "1", "《用户协议》,https://policy.example/agreement.html")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val list = about.findViewById<RecyclerView>(R.id.list_user_agreement)
        // A RecyclerView creates no rows until it is measured and laid out, so without these two
        // calls findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals("《用户协议》", row.text.toString())
        row.performClick()

        val open = shadowOf(about).nextStartedActivity
        assertEquals(WebViewerActivity::class.java.name, open.component!!.className)
        val params = open.getBundleExtra("params")!!
        // The title passed to the viewer drops the 《 》 marks that the row shows.
        assertEquals("用户协议", params.getString("title"))
        val viewer = Robolectric.buildActivity(WebViewerActivity::class.java, open).setup().get()
        // The web view is found by walking the decor view tree, not by id.
        val web = webViewIn(viewer.window.decorView)!!
        assertEquals("https://policy.example/agreement.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aboutShowsTheVersionAndDialsTheHotline() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("1.0.0", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
        val hotline = about.findViewById<TextView>(R.id.tv_hot_line)
        assertEquals(about.getString(R.string.page_about_hot_line_num), hotline.text.toString())
        hotline.performClick()
        // The hotline click starts an intent whose data is a tel: URI of the same number shown in
        // the label.
        assertEquals("tel:" + about.getString(R.string.page_about_hot_line_num), shadowOf(about).nextStartedActivity.data.toString())
    }

    @Test
    fun helpCentreLoadsItsPageAndLeadsToOnlineService() {
        val help = Robolectric.buildActivity(SupportCenterActivity::class.java).setup().get()
        val web = webViewIn(help.window.decorView)!!
        assertEquals("file:///android_asset/app_help_page/index.html", shadowOf(web).lastLoadedUrl)
        help.findViewById<android.view.View>(R.id.service_btn).performClick()
        assertEquals(OnlineServiceActivity::class.java.name, shadowOf(help).nextStartedActivity.component!!.className)
        // Opening and closing the asset throws if the help page is missing from the assets, so
        // this line fails the test in that case.
        help.assets.open("app_help_page/index.html").close()
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first WebView
     * found among its children in order, or null when none is found.
     */
    private fun webViewIn(view: android.view.View): android.webkit.WebView? = view as? android.webkit.WebView
        ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }
}
