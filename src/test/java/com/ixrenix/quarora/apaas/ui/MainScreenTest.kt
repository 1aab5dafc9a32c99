/*
 * Walks the app the way a user would, against a BackendServer started once for the class: init(),
 * the enterprise and user login screens, the splash, then ViewPagerIndicatorActivity. Each test
 * goes on to the tabs, drawer items and pages it needs. Screens are never launched for real.
 * opened() fishes the next matching intent out of the application's started-activity queue, and
 * build() constructs it, recording every controller so that logout() can tear them down in reverse
 * order. await() pumps the main looper between real sleeps so that network work can post back.
 * Tenant settings are changed on the server's JSON and reset in finally.
 */
package com.ixrenix.quarora.apaas.ui

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import android.widget.Switch
import backend.BackendServer
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.camera.CameraManager
import com.google.zxing.qrcode.QRCodeWriter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.android.login.userlogin.LoginActivity
import com.ixrenix.apaas.android.quarora_app_login.R as LR
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.android.login.extension.SplashActivity
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.app.enceladus.service.location.falcon.FalconAPIRequest
import com.ixrenix.apaas.app.enceladus.service.location.falcon.FalconTrackUploadTaskReceiver
import com.ixrenix.apaas.app.init
import com.ixrenix.apaas.engine.persistence.uiform.uiFormStorePath
import com.ixrenix.apaas.engine.service.EngineTaskManager
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.lazytabview.TabView
import com.ixrenix.quarora.apaas.ui.activity.AboutActivity
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity
import com.ixrenix.quarora.apaas.ui.activity.ConfirmLoginActivity
import com.ixrenix.quarora.apaas.ui.activity.ModuleListActivity
import com.ixrenix.quarora.apaas.ui.activity.NetworkDetectionActivity
import com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity
import com.ixrenix.quarora.apaas.ui.activity.ScanLoginActivity
import com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity
import com.ixrenix.quarora.apaas.ui.adapter.NavListAdapter
import com.ixrenix.apaas.engine.approval.ui.todo.ApprovalTodoListActivity
import com.ixrenix.apaas.engine.newapproval.ui.home.ApprovalCenterActivity
import com.ixrenix.apaas.widget.view.menu.FormMenuView
import com.ixrenix.quarora.apaas.contacts.activity.ContactLinearActivity
import com.ixrenix.quarora.apaas.contacts.activity.ContactsDetailActivity
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.quarora.apaas.ui.fragment.LbsPermissionFragment
import com.ixrenix.quarora.form.preview.UIPreviewScanActivity
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoWSD
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.IOException
import java.time.Duration

/**
 * The main screen as the program reaches it: the start's init(), the login, then
 * the splash that LoginActivity opens on success, whose offline download leads on to the main
 * screen; its tabs, engine tasks and track (Falcon) upload, its drawer with the
 * QR-code login, the advanced settings with the UI preview, the
 * location-permission dialog, the module list, and the contacts page and a
 * contact.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    companion object {
        /**
         * Shared by every test in the class; it starts before the first test and stops after the
         * last.
         */
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    /**
     * A getter, so it always returns the application of the sandbox that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The default handler present when this instance was made; logout puts it back after each
     * test.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Each Robolectric sandbox installs its own crash handler over the last one, so across test
     * classes they chain into a loop: an earlier class's late background failure would recurse
     * there. These tests print such a failure instead.
     */
    @Before
    fun printLateFailures() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    /** Safe clicks lock every click for a second; the location dialog is shown once a process: each test starts afresh. */
    @Before
    fun releaseLocks() {
        // Both fields are static, so they are cleared with a null receiver; renaming either field
        // makes getDeclaredField throw.
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        LbsPermissionFragment::class.java.getDeclaredField("popDialog").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun logout() {
        // Reverse order closes the latest screen first, and each step sits in runCatching because
        // a controller may be in a state where pause, stop or destroy throws.
        screens.reversed().forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
        // Ten short idles let work posted by the destroyed screens run out before the next test.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        // The session is then ended, TrueTimeService resumed, auto login cleared and the preview
        // frame emptied, so the next test starts logged out with no QR image in view.
        LoginOperation.forceLogoutIfNeed()
        TrueTimeService.resume()
        LoginOperationConst.clearAutoLogin()
        CameraManager.setPreviewFrame(null, 0, 0)
    }

    /**
     * Idles the main looper before every check; up to 400 rounds with 50 ms sleeps, at least 20 s
     * in all, then fails.
     */
    private fun await(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The next screen the app opens (earlier ones, such as the welcome screen before the login, are passed over). */
    private fun opened(screen: Class<*>): Intent {
        // Drains the started-activity queue each round until an intent for the class appears.
        // Intents for other classes drained on the way are lost, and one with no component throws.
        // The match goes into found because the lambda can only return a Boolean.
        await { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component!!.className == screen.name }?.also { found = it } != null }
        return found!!
    }
    /**
     * Written only by opened(); holds the last intent it matched.
     */
    private var found: Intent? = null

    /** The start, then the enterprise and the user login screens as the user fills them in; the login opens the splash. */
    private fun login() {
        init()
        // The enterprise address and the upgrade address both point at the local server's port
        // before any login screen is built.
        MultiPlatConfigConst.modifyMultiPlatConfigIPPort("http://127.0.0.1", ":${server.listeningPort}")
        SlientUpgradeManager.initUpgradeConfig("http://127.0.0.1", "${server.listeningPort}")
        UserInfoDB.deleteAll()   // no enterprise stored yet (the user database outlives a test)
        val ent = build(EnterpriseLoginActivity::class.java).setup().get()
        ent.findViewById<EditText>(LR.id.ent_account).setText("demo")
        // The enterprise login with account demo starts LoginActivity, which is then built from
        // the intent it queued.
        ent.findViewById<View>(LR.id.ent_login_btn).performClick()
        val login = screen(LoginActivity::class.java)
        // Filling the fields waits until the version label has text, so the login screen's
        // start-up work is done first.
        await { login.findViewById<TextView>(LR.id.tv_version).text.isNotEmpty() }
        login.findViewById<EditText>(LR.id.login_tv_account).setText("demo")
        login.findViewById<EditText>(LR.id.login_tv_pwd).setText("demo1234")
        // The enterprise tap locked clicks, so the lock is cleared again right before the login
        // tap.
        releaseLocks()
        login.findViewById<View>(LR.id.login_btn).performClick()
    }

    /** After the login, the splash (what the login screen opens) downloads the offline data and opens the main screen. */
    private fun mainScreen(): ViewPagerIndicatorActivity {
        login()
        screen(SplashActivity::class.java)
        // create, start, postCreate, resume and visible are the steps setup() would run; the first
        // test splits them to wait between create and start.
        val main = build(ViewPagerIndicatorActivity::class.java, opened(ViewPagerIndicatorActivity::class.java)).create()
        return main.start().postCreate(null).resume().visible().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun ViewPagerIndicatorActivity.drawerItem(label: String) {
        val drawer = getNavigationBody()
        // Finds the drawer row by its label; first() throws when no row has that name.
        val position = (0 until drawer.adapter.count).first { (drawer.adapter.getItem(it) as NavListAdapter.ItemContent).itemName == label }
        drawer.performItemClick(null, position, 0)
    }

    private fun <T : Activity> screen(cls: Class<T>): T = build(cls, opened(cls)).setup().get()

    /** The screens a test opens; they are closed after it, so that none of their work is left running into the next test. */
    private val screens = mutableListOf<ActivityController<*>>()
    private fun <T : Activity> build(cls: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(cls, intent).also { screens += it }

    /** What the camera of a scan screen sees: a QR code of [text]. */
    private fun showCode(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // Each byte is one luminance pixel: index i maps to column i % 200 and row i / 200, and is
        // 0 (black) where the matrix is set and 255 (white) elsewhere.
        CameraManager.setPreviewFrame(ByteArray(200 * 200) { if (matrix[it % 200, it / 200]) 0 else 255.toByte() }, 200, 200)
    }

    /**
     * Calling surfaceCreated directly triggers what the screen does once its preview surface
     * appears.
     */
    private fun ScanLoginActivity.scan() = surfaceCreated(findViewById<SurfaceView>(com.ixrenix.apaas.vm.R.id.preview_view).holder)

    @Test
    fun loginLeadsToTheMainScreenWithItsTabsTasksTrackUploadAndDrawer() {
        // The tenant's settings object is changed in place on the server, and the finally block
        // turns both flags off again for later tests.
        val settings = server.auth.tenant("T1001")!!.getAsJsonObject("settings")
        settings.getAsJsonObject("ui").getAsJsonObject("mobile").addProperty("startfalconservice", true)
        settings.getAsJsonObject("login").addProperty("enableqrcode", true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        try {
            login()
            screen(SplashActivity::class.java)
            val controller = build(ViewPagerIndicatorActivity::class.java, opened(ViewPagerIndicatorActivity::class.java)).create()
            // The wait sits between create and start, so the track-service flag must be true
            // before the screen goes on.
            await { FalconAPIRequest.isFalconTrackService() }   // the track settings asked for on create
            val main = controller.start().postCreate(null).resume().visible().get()
            shadowOf(Looper.getMainLooper()).idle()

            val tabs = main.findViewById<TabView>(R.id.hometab)
            // The tab tags, in this exact order.
            assertEquals(listOf("Stores", "消息", "应用", "Sales by store"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.tag })
            // Exactly these four engine tasks, in this order.
            assertEquals(listOf("ATTENDANCE_TASK", "FALCON_TRACK_TASK", "PRECISION_LOCATION_TASK", "OFFLINE_UPDATE_TASK"),
                EngineTaskManager.getCurrentETasks().map { it.taskName })
            val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            // An alarm whose PendingIntent targets FalconTrackUploadTaskReceiver shows that the
            // track upload was scheduled.
            assertTrue(alarms.any { shadowOf(it.operation).savedIntent.component?.className == FalconTrackUploadTaskReceiver::class.java.name })

            // Every drawer label must start its screen; the label is the assertion message, so a
            // failure names the row.
            mapOf("扫码登录" to ScanLoginActivity::class.java, "设置" to AdvancedSettingActivity::class.java,
                "关于" to AboutActivity::class.java, "帮助中心" to SupportCenterActivity::class.java,
                "在线客服" to OnlineServiceActivity::class.java, "网络检测" to NetworkDetectionActivity::class.java
            ).forEach { (label, screen) ->
                main.drawerItem(label)
                assertEquals(label, screen.name, shadowOf(main).nextStartedActivity.component!!.className)
            }
        } finally {
            settings.getAsJsonObject("ui").getAsJsonObject("mobile").addProperty("startfalconservice", false)
            settings.getAsJsonObject("login").addProperty("enableqrcode", false)
        }
    }

    @Test
    fun withoutLocationPermissionTheMainScreenAsksOnce() {
        val main = mainScreen()
        // No location permission is granted here, so the main screen shows LbsPermissionFragment
        // under the lbsPermission tag.
        val dialog = main.supportFragmentManager.findFragmentByTag("lbsPermission") as LbsPermissionFragment
        assertTrue(dialog.dialog!!.isShowing)
        // getDialogLoaded must report the dialog as shown; popDialog was cleared before the test,
        // so this is its first showing.
        assertTrue(LbsPermissionFragment.getDialogLoaded(main))
    }

    @Test
    fun theLocationDialogRestoredAfterARotationClosesOnItsButton() {
        // A plain activity is enough, because the dialog is started on its fragment manager
        // directly.
        val controller = build(androidx.appcompat.app.AppCompatActivity::class.java).setup()
        LbsPermissionFragment.startDialog(controller.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() builds a new activity whose fragment manager restores the dialog, so the
        // fragment is looked up again on controller.get().
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = controller.get().supportFragmentManager.findFragmentByTag("lbsPermission") as LbsPermissionFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_lbs_permission).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the button press, the fragment is removed from the manager, not just hidden.
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("lbsPermission") == null)
    }

    @Test
    fun scannedLoginCodeIsConfirmedWithTheServer() {
        // Only the login is needed; the splash intent is drained but never built.
        login()
        opened(SplashActivity::class.java)
        // The code is set before the scan screen exists, so the first frame it reads already holds
        // it.
        showCode("LOGIN:web-session-42")
        build(ScanLoginActivity::class.java).setup().get().scan()
        val confirm = screen(ConfirmLoginActivity::class.java)
        // The text after the LOGIN: prefix reaches ConfirmLoginActivity as QR_STRING.
        assertEquals("web-session-42", confirm.intent.getStringExtra(ConfirmLoginActivity.QR_STRING))
        releaseLocks()
        confirm.findViewById<android.view.View>(R.id.scan_confirm_login).performClick()
        // The confirm screen finishes once its confirmation has gone through.
        await { confirm.isFinishing }
    }

    @Test
    fun contactsPageListsTheColleaguesAndTextsOne() {
        val main = mainScreen()
        // Opens the contacts page through its native key.
        NativeActivityEntry.start(main, "native:appcontactspage")
        val contacts = screen(ContactLinearActivity::class.java)
        val list = contacts.findViewById<RecyclerView>(R.id.contacts_listview)
        // The wait ends when the adapter holds two contacts.
        await { list.adapter!!.itemCount == 2 }
        // No layout pass runs here, so the list is measured and laid out by hand at 1080×1920
        // before any view holder exists.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.contacts_layout).performClick()
        val detail = screen(ContactsDetailActivity::class.java)
        detail.findViewById<View>(R.id.phone_msg).performClick()
        // The message button starts an smsto: intent carrying the contact's number.
        assertTrue(shadowOf(detail).nextStartedActivity.dataString!!.startsWith("smsto:1380000000"))
    }

    @Test
    fun moduleListShowsTheNavigationEntriesOfItsPath() {
        val main = mainScreen()
        // KEY_PATH selects the entries under the homepage. path, and TITLE names the screen.
        NativeActivityEntry.start(main, "native:modulelist", android.os.Bundle().apply { putString(ModuleListActivity.KEY_PATH, "homepage."); putString(ModuleListActivity.TITLE, "Home") })
        val modules = screen(ModuleListActivity::class.java)
        // The first RecyclerView in the window is taken as the module list.
        val list = find(modules.window.decorView, RecyclerView::class.java)!!
        assertTrue(list.adapter!!.itemCount > 0)
    }

    @Test
    fun messageTabShowsTheUnreadMessagesOfTheServer() {
        // The message is queued on the server before the main screen loads, so the first fetch
        // already brings it.
        server.area<backend.MessageRoutes>().send("A1001", "1001", "Approve", "A leave request waits for you.", "{}")
        val main = mainScreen()
        main.findViewById<TabView>(R.id.hometab).getTabAt(1)!!.select()
        // Tab 1 is the message tab; the unread count is the third child of the list's first row.
        val work = find(main.window.decorView, com.ixrenix.apaas.engine.message.ui.MessageListView::class.java)!!.getChildAt(0) as android.view.ViewGroup
        // Text that is not a number counts as zero, so the wait ends only on a positive count.
        await { ((work.getChildAt(2) as TextView).text.toString().toIntOrNull() ?: 0) > 0 }
    }

    @Test
    fun theApprovalsPageOfTheApplicationTabOpensTheToDoListAndTheApprovalCentreFromItsMenu() {
        val main = mainScreen()
        // Tab 2 is the application tab.
        main.findViewById<TabView>(R.id.hometab).getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        releaseLocks()
        // The first ApplicationItemView in the window opens the page whose menu is used below.
        find(main.window.decorView, ApplicationItemView::class.java)!!.performClick()
        val page = screen(com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2::class.java)
        val menu = find(page.window.decorView, FormMenuView::class.java)!!
        listOf(ApprovalTodoListActivity::class.java, ApprovalCenterActivity::class.java).forEachIndexed { item, entry ->
            releaseLocks()
            find(menu, android.widget.ImageView::class.java)!!.performClick()   // the menu's "more" button shows its items
            // popupMenu is private in FormMenuView and read by reflection; the loop index doubles
            // as the item id, so id 0 opens the to-do list and id 1 the approval centre.
            val items = FormMenuView::class.java.getDeclaredField("popupMenu").apply { isAccessible = true }.get(menu) as androidx.appcompat.widget.PopupMenu
            items.menu.performIdentifierAction(item, 0)
            // opened() fails after its timeout if that screen is not started.
            opened(entry)
        }
    }

    @Test
    fun networkDetectionReachesTheEnterpriseServer() {
        val main = mainScreen()
        main.drawerItem("网络检测")
        val detection = screen(NetworkDetectionActivity::class.java)
        val button = detection.findViewById<TextView>(R.id.net_detect_btn)
        releaseLocks()
        button.performClick()
        // The button text changes once the detection round has finished.
        await { button.text == "再次检测" }
        val list = detection.findViewById<RecyclerView>(R.id.net_status_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // Maps each row's name to its result text; the row whose name ends in the interface-test
        // label must report normal access.
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .associate { it.findViewById<TextView>(R.id.test_item_name).text.toString() to it.findViewById<TextView>(R.id.detect_result).text.toString() }
        assertEquals("接口访问正常", rows.entries.single { it.key.endsWith("接口测试") }.value)
    }

    @Test
    fun storesTabListsTheStoresOfTheServer() {
        val main = mainScreen()
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        // the first tab, Stores (P_STORELIST): its list draws a row of the template under "rows" for each store
        await {
            // The decor view is measured exactly at 1080×1920 and laid out again on every round,
            // so rows bound after the data arrives have views before their texts are read.
            main.window.decorView.apply { measure(1080 or View.MeasureSpec.EXACTLY, 1920 or View.MeasureSpec.EXACTLY); layout(0, 0, 1080, 1920) }
            // The wait ends when both the store's name and its address appear anywhere in the
            // window.
            texts(main.window.decorView).containsAll(listOf("Riverside Mart", "3 Hill St"))
        }
    }

    @Test
    fun drawerHeadOpensThePersonalCentreWithThePointsOfTheServerWhereANewAvatarIsKept() {
        val main = mainScreen()
        releaseLocks()
        // The drawer head opens the personal page.
        main.getNavigationHead().performClick()
        // page 902816413838872675 and its personal_page widget, whose get_userinfo asks for the user's points
        val personal = screen(com.ixrenix.quarora.form.activity.PersonalActivity2::class.java)
        // The points label must show the value the server holds for this user.
        await { personal.findViewById<TextView>(R.id.tv_points)?.text?.toString() == "120" }
        // on this short screen the page scrolls, its last row as high as the others
        assertEquals(personal.findViewById<TextView>(R.id.tv_points).height, personal.findViewById<TextView>(R.id.tv_personal_mobile).height)

        // 修改头像, from the album: upload_avatar keeps the photo in the user's own row, and the drawer is told to show it
        releaseLocks()
        personal.findViewById<View>(R.id.image_personal_avatar).performClick()
        // Item 1 of the avatar dialog is the album choice, which starts AlbumIndexActivity;
        // opened() only drains its intent.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        opened(com.ixrenix.apaas.photolib.album.AlbumIndexActivity::class.java)
        val photo = File(app.filesDir, "me.jpg").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The pick goes to the static album listener, as the album screen would return it.
        com.ixrenix.apaas.photolib.QuaroraPhotoService.onAlbumListener!!.onAlbum(listOf(com.ixrenix.apaas.photolib.core.ImageUri().apply { localPath = photo.path; fileName = photo.name }))
        // The wait ends on the first logo_refresh broadcast, whose avatar_path extra names the
        // kept file.
        await { shadowOf(app).broadcastIntents.any { it.action == "logo_refresh" } }
        val avatar = File(shadowOf(app).broadcastIntents.last { it.action == "logo_refresh" }.getStringExtra("avatar_path")!!)
        // The server's kx_personal row for user U1001 must reference that file by name.
        val row = server.area<backend.DataRoutes>().tables.query("kx_personal", com.google.gson.JsonObject().apply { addProperty("userinfoid", "U1001") }).single()
        assertTrue(row["photo"].asString.contains(avatar.name))
    }

    /**
     * Depth-first search that returns the view itself or its first descendant of the class, or
     * null.
     */
    private fun <T> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), cls) }
        else -> null
    }

    @Test
    fun advancedSettingsKeepTheSwitchesAndPreviewAPageSentByTheIDE() {
        // The protocol is a minimal page with code uipreview, an empty body, and no menu or
        // handlers.
        val ide = PreviewPeer("""{"pageinfo":{"code":"uipreview","title":"From IDE","type":"200"},"view":{"body":{"type":"layout","code":"body","content":[]},"menu":[],"subviews":[]},"presenter":{"initial":[],"interface":[],"handlers":[]}}""")
        try {
            val main = mainScreen()
            main.drawerItem("设置")
            val settings = screen(AdvancedSettingActivity::class.java)
            // The switch is marked pressed before the click; afterwards the two preferences below
            // must hold the enabled values.
            settings.findViewById<Switch>(R.id.tv_appcamera_switch).apply { isPressed = true }.performClick()
            assertTrue(SPUtils.getBoolean(settings, "default", "user_enable_appcamera", false))
            assertEquals("1", SPUtils.getString(settings, "default", "enable_appcamera", "0"))

            // Camera, storage and audio are granted before the preview scan.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
            releaseLocks()
            settings.findViewById<android.view.View>(R.id.tv_preview).performClick()
            // The QR text carries the preview peer's port and a tenant code; scanning it makes the
            // app connect to the PreviewPeer.
            showCode("UIPreview:127.0.0.1:${ide.listeningPort};TeCodeT1001")
            screen(UIPreviewScanActivity::class.java).scan()
            // The page file appears under uiFormStorePath first; after 1100 ms more of looper
            // time, its content must carry the page title from the peer.
            val page = File(uiFormStorePath(), "uipreview.json")
            await { page.exists() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            await { page.readText().contains("From IDE") }
        } finally {
            ide.stop()
        }
    }

    /** The IDE's side of the UI preview: a socket.io peer (engine.io 4 over a WebSocket) that answers the app's request for the page. */
    private class PreviewPeer(val protocol: String) : NanoWSD("127.0.0.1", 0) {
        /**
         * Port 0 in the constructor lets the OS choose a free port, read back through
         * listeningPort; a timeout of 0 disables the socket read timeout, and true runs the server
         * as a daemon.
         */
        init { start(0, true) }

        override fun openWebSocket(handshake: NanoHTTPD.IHTTPSession) = object : WebSocket(handshake) {
            // An engine.io open packet (type 0) carrying the session id and timings the client
            // reads.
            override fun onOpen() = send("""0{"sid":"ide","upgrades":[],"pingInterval":25000,"pingTimeout":20000,"maxPayload":1000000}""")
            override fun onMessage(frame: WebSocketFrame) {
                val text = frame.textPayload
                // A socket.io connect packet (40) is answered with a connect acknowledgement that
                // carries a namespace sid.
                if (text.startsWith("40")) send("""40{"sid":"ide-ns"}""")
                // An event packet (42) asking for get-last-debugger-uiprotocol gets a
                // receive-last-debugger-app-uiprotocol event with the page protocol and an empty
                // linkparam.
                if (text.startsWith("42") && "get-last-debugger-uiprotocol" in text)
                    send("42" + Gson().toJson(listOf("receive-last-debugger-app-uiprotocol", mapOf("protocol" to protocol, "linkparam" to ""))))
            }
            // The remaining callbacks do nothing, since the peer only has to answer requests.
            override fun onClose(code: WebSocketFrame.CloseCode?, reason: String?, remote: Boolean) {}
            override fun onPong(pong: WebSocketFrame?) {}
            override fun onException(exception: IOException?) {}
        }
    }
}
