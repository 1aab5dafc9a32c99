/*
 * Drives the login screens through Robolectric as a user would, typing into fields and clicking
 * buttons, against a BackendServer started once for the class. Each screen is built from the
 * Intent the previous one started. nextScreen takes starts from the application's queue one at a
 * time, in order. Each test begins with no stored user and ends logged out with auto login
 * cleared. Tests that change server state, the demo password or tenant settings, restore it at the
 * end or in a finally block.
 */
package com.ixrenix.apaas.android.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import backend.LoginRoutes
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.android.login.extension.InitialModifyActivity
import com.ixrenix.apaas.android.login.extension.LoginHistoryActivity
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity
import com.ixrenix.apaas.android.login.extension.RetrievePasswordActivity
import com.ixrenix.apaas.android.login.extension.SplashActivity
import com.ixrenix.apaas.android.login.extension.UserDevicesActivity
import com.ixrenix.apaas.android.login.userlogin.LoginActivity
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.servicese.webbrowser.InitKey
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.testsupport.await
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The login screens as a user drives them, against the backend stand-in: the enterprise login
 * leading to the user login, where the password or an SMS code logs in
 * and the splash screen follows; a stored login logs in by itself; the login screen logs
 * out; its third-party, help and service entries; forgot password,
 * change password, the forced change of an initial password and the login
 * history.
 */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    /**
     * One server for the class, so its passwords, devices and tenant settings carry over from one
     * test to the next.
     */
    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    /**
     * Read anew on each use, so it gives the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtTheServer() {
        QuaroraServicese.startup()
        // Both configurations point at the local server's port, so enterprise lookups and upgrade
        // checks reach it.
        MultiPlatConfigConst.modifyMultiPlatConfigIPPort("http://127.0.0.1", ":${server.listeningPort}")
        SlientUpgradeManager.initUpgradeConfig("http://127.0.0.1", "${server.listeningPort}")
        UserInfoDB.deleteAll()   // no enterprise or user stored yet (the user database outlives a test)
    }

    @After
    fun logout() {
        // Logs out any user still logged in, so the next test's screens start with no user.
        LoginOperation.forceLogoutIfNeed()
        TrueTimeService.resume()
        // Without this, the next test's login screen would log in by itself with the stored login.
        LoginOperationConst.clearAutoLogin()
        // Clears the guard so that a click made here cannot block a click in the next test.
        unlockClicks()
    }

    /** Clears the click guard's lock, which only the main looper's clock would end. */
    private fun unlockClicks() =
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)

    /** The demo enterprise's settings as the tenant-settings call hands them out. */
    private fun settings(part: String): JsonObject =
        server.auth.tenant("T1001")!!.getAsJsonObject("settings").getAsJsonObject(part)

    /** Sets the demo user's password back (PasswordOperation as the change-password screen calls it). */
    private fun passwordBack(from: String) {
        var done = false
        // The callback must return a value, hence the trailing 0, and done is what await polls.
        PasswordOperation().changePassword(from, "demo1234") { done = true; 0 }
        await { done }
    }

    private fun click(activity: Activity, id: Int) {
        // These clicks follow each other faster than the guard lets through, so its lock is
        // cleared first.
        unlockClicks()
        activity.findViewById<View>(id).performClick()
    }

    /**
     * Sets the text directly, with no key events.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** The next screen the app opens. */
    private fun nextScreen(): Intent {
        var next: Intent? = null
        // Each read of nextStartedActivity removes that intent from the queue, so polling stops at
        // the first start and returns it.
        await { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Collects the text of every TextView under a view, depth first. Buttons and edit fields count
     * because they are TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Reads every text in the latest dialog's window, so a test can find a message wherever the
     * dialog puts it.
     */
    private fun dialogTexts() = texts((ShadowDialog.getLatestDialog() as Dialog).window!!.decorView)

    /** Enterprise screen: the enterprise "demo" opens the user login, which is ready once its enterprise settings are in. */
    private fun loginScreen(intent: Intent? = null): LoginActivity {
        // A given intent skips the enterprise screen. Either way, the assert below checks that the
        // intent leads to LoginActivity.
        val next = intent ?: run {
            val ent = Robolectric.buildActivity(EnterpriseLoginActivity::class.java).setup().get()
            type(ent, R.id.ent_account, "demo")
            click(ent, R.id.ent_login_btn)
            nextScreen()
        }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // The version text is filled asynchronously, so tests must not type before it appears.
        await { login.findViewById<TextView>(R.id.tv_version).text.isNotEmpty() }
        return login
    }

    /** The user login screen, logged in as demo with the password. */
    private fun passwordLogin(): LoginActivity {
        val login = loginScreen()
        type(login, R.id.login_tv_account, "demo")
        type(login, R.id.login_tv_pwd, "demo1234")
        click(login, R.id.login_btn)
        // The splash intent is taken from the queue here, so callers start with that queue empty.
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        return login
    }

    @Test
    fun passwordLoginFromTheEnterpriseScreenOpensTheSplash() {
        val login = loginScreen()
        type(login, R.id.login_tv_account, "demo")
        // A password of only a space is refused: a dialog appears and no screen is started.
        type(login, R.id.login_tv_pwd, " ")
        click(login, R.id.login_btn)
        await { ShadowDialog.getLatestDialog()?.isShowing == true && "帐号或密码不能为空" in dialogTexts() }
        assertNull(shadowOf(app).nextStartedActivity)

        // The same screen, now with the right password, logs in.
        type(login, R.id.login_tv_pwd, "demo1234")
        click(login, R.id.login_btn)
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        assertEquals("A1001", UserInfo.getAccountInfo()!!.accountCode)
        assertTrue(BizContext.isLogined())
    }

    @Test
    fun smsCodeLoginCountsDownOpensTheSplashAndIsStoredForTheNextStart() {
        val login = loginScreen()
        // Switches to SMS mode only when its fields are hidden, so the test works whichever mode
        // the screen opens in.
        if (login.findViewById<View>(R.id.mobile_verify_group).visibility != View.VISIBLE) click(login, R.id.login_change_button)
        type(login, R.id.login_tv_mobile, "13800000001")
        click(login, R.id.login_verify_code)
        val send = login.findViewById<TextView>(R.id.login_verify_code)
        // The countdown starts at 60 seconds once the code request has succeeded, so from here the
        // server holds a code for the number.
        await { send.text.endsWith("60s") }
        type(login, R.id.login_tv_code, server.auth.smsCodes["13800000001"]!!)
        click(login, R.id.login_btn)
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        // Login type 2 marks the stored login as an SMS login.
        assertEquals(2, UserInfoDB.getLastLoginInfo().loginType)
        assertEquals("POS1001", UserInfo.getPosition()!!.positionID)
        // Without auto login marked, the next login screen would wait for input.
        LoginOperationConst.markAutoLogin()
        loginScreen(Intent(app, LoginActivity::class.java))   // the stored SMS login: no code asked again
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        assertTrue(BizContext.isLogined())
    }

    @Test
    fun storedLoginLogsInByItselfAndAPositionSwitchLogsInAgain() {
        // the manager holds two positions: the login asks which one
        val login = loginScreen()
        type(login, R.id.login_tv_account, "manager")
        type(login, R.id.login_tv_pwd, "manager1234")
        click(login, R.id.login_btn)
        // The manager holds two positions, so the login stops at a list dialog. The first row,
        // POS2001, is clicked once the list has bound it.
        await { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.recyclerView?.findViewHolderForAdapterPosition(0) != null }
        (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        assertEquals("POS2001", UserInfo.getPosition()!!.positionID)
        LoginOperationConst.markAutoLogin()   // as the splash screen does once the user's data is in
        loginScreen(Intent(app, LoginActivity::class.java))   // the stored login and position, no clicks
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        // The stored login keeps the position chosen before.
        assertEquals("POS2001", UserInfo.getPosition()!!.positionID)
        // the main screen's position switch: the position is noted, then the login screen opens with it
        LoginOperation.makeLoginPositionInfo("POS2002")
        // With the positionLogin extra, the screen logs in again under POS2002, the position noted
        // just before.
        loginScreen(Intent(app, LoginActivity::class.java).putExtra(LoginOperationConst.positionLogin, "POS2002"))
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        assertEquals("POS2002", UserInfo.getPosition()!!.positionID)
        assertTrue(BizContext.isLogined())
    }

    @Test
    fun theLoginScreenLogsOutAndBackForgetsTheEnterprise() {
        passwordLogin()
        // Opening the login screen while logged in logs the user out, as the next two asserts
        // show.
        val login = loginScreen(Intent(app, LoginActivity::class.java))
        assertFalse(BizContext.isLogined())
        assertTrue(UserInfo.isIncomplete())
        click(login, R.id.back_to_ent_login_btn)
        val back = nextScreen()
        assertEquals(EnterpriseLoginActivity::class.java.name, back.component!!.className)
        // Going back removes the stored enterprise, yet the new enterprise screen still shows demo
        // in its account field.
        assertNull(UserInfoDB.getLastLoginEntInfo())
        val ent = Robolectric.buildActivity(EnterpriseLoginActivity::class.java, back).setup().get()
        assertEquals("demo", ent.findViewById<EditText>(R.id.ent_account).text.toString())
    }

    @Test
    fun thirdPartyHelpAndServiceEntriesOpenTheirPages() {
        val url = "${server.baseUrl}/openauth"
        // Adds one enabled third-party entry pointing at the server's /openauth page before the
        // login screen reads the tenant settings.
        settings("login").add("openauths", JsonArray().apply {
            add(JsonObject().apply { addProperty("isenable", true); addProperty("logo", ""); addProperty("loginurl", url) })
        })
        try {
            val login = loginScreen()
            val entries = login.findViewById<ViewGroup>(R.id.login_openauth_container)
            // The screen shows one entry for the one enabled item.
            assertEquals(1, entries.childCount)
            unlockClicks()
            entries.getChildAt(0).performClick()
            // The entry opens the browser for a result, with its login URL in the index extra.
            val auth = shadowOf(login).nextStartedActivityForResult
            assertEquals(WebBrowserActivity::class.java.name, auth.intent.component!!.className)
            assertEquals(url, auth.intent.getStringExtra(InitKey.index))
            // Takes this start out of the application's queue, so that nextScreen below returns
            // the support-center start.
            shadowOf(app).nextStartedActivity

            click(login, R.id.login_tv_onlineservice)
            // Each help dialog's first item is chosen.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            assertEquals("com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity", nextScreen().component!!.className)
            click(login, R.id.login_tv_more)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            // The more dialog's first item starts a dial intent.
            assertEquals(Intent.ACTION_DIAL, nextScreen().action)
        } finally {
            // Restores an empty list, so later login screens show no third-party entries.
            settings("login").add("openauths", JsonArray())
        }
    }

    @Test
    fun forgotPasswordSendsACodeAndResetsByIt() {
        val login = loginScreen()
        type(login, R.id.login_tv_account, "13800000001")
        click(login, R.id.forgot_password_btn)
        val next = nextScreen()
        assertEquals(RetrievePasswordActivity::class.java.name, next.component!!.className)
        val retrieve = Robolectric.buildActivity(RetrievePasswordActivity::class.java, next).setup().get()
        click(retrieve, R.id.send_code_btn)
        // The reset button appears only after the code request has answered.
        await { retrieve.findViewById<View>(R.id.reset_passwrod_btn) != null }
        type(retrieve, R.id.enter_code_edittext, server.auth.smsCodes["13800000001"]!!)
        click(retrieve, R.id.reset_passwrod_btn)
        await { retrieve.findViewById<View>(R.id.tv_reset_success_hint) != null }
        // The number shows with its middle four digits masked: 13800000001 becomes 138****0001.
        assertEquals("您的登录密码已经发送到您138****0001的手机上,请注意查收",
            retrieve.findViewById<TextView>(R.id.tv_reset_success_hint).text.toString())
        retrieve.finish()
    }

    @Test
    fun forgotPasswordWithoutAResetStrategyTellsTheCodeWasSent() {
        // Opened directly, with the phone number in the initPhone extra.
        val retrieve = Robolectric.buildActivity(RetrievePasswordActivity::class.java,
            Intent(app, RetrievePasswordActivity::class.java).putExtra("initPhone", "13800000001")).setup().get()
        retrieve.sendCodeSuccessed()   // as the code request's answer calls it
        // With no reset strategy, only a toast confirms the sent code.
        assertEquals(retrieve.getString(R.string.retrieve_psw_send_vc_success_hint), ShadowToast.getTextOfLatestToast())
        retrieve.finish()
    }

    @Test
    fun changePasswordScreenChangesItAndAsksToLogInAgain() {
        passwordLogin()
        val modify = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        type(modify, R.id.edit_old_pwd, "demo1234")
        // the enterprise's password rule: letters and digits
        type(modify, R.id.edit_new_pwd, "demopass")
        type(modify, R.id.edit_new_pwd_comfirm, "demopass")
        modify.findViewById<View>(R.id.btn_commit).performClick()
        // demopass has no digit, so the password rule's message appears on the screen and the
        // password stays unchanged.
        await { "密码须为8-20位，且同时含有字母和数字" in texts(modify.window.decorView) }
        // demo2020 has letters and digits in 8 characters, so it meets the rule.
        type(modify, R.id.edit_new_pwd, "demo2020")
        type(modify, R.id.edit_new_pwd_comfirm, "demo2020")
        modify.findViewById<View>(R.id.btn_commit).performClick()
        // The success dialog asks the user to log in again.
        await { "密码修改成功,有效期90天,请重新登录" in dialogTexts() }
        // 确定: the relogin keeps auto login, and the login screen signs in by itself with the new password
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // Auto login is marked, so the next login screen signs in with the stored new password.
        LoginOperationConst.markAutoLogin()
        loginScreen(Intent(app, LoginActivity::class.java))
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        // Sets demo's password back for the later tests.
        passwordBack("demo2020")
    }

    @Test
    fun anExpiredPasswordIsChangedAndTheNewOneLogsIn() {
        val login = loginScreen()
        type(login, R.id.login_tv_account, "chen")
        type(login, R.id.login_tv_pwd, "chen1234")
        click(login, R.id.login_btn)
        // chen's password is older than the enterprise's validity period
        await { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.titleView?.text == "密码已过期" }
        // While the expired-password dialog is up, no user is logged in.
        assertFalse(BizContext.isLogined())
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()   // 去修改密码
        // The dialog's positive button opens the change-password screen.
        val next = nextScreen()
        assertEquals(ModifyPwdActivity::class.java.name, next.component!!.className)
        val modify = Robolectric.buildActivity(ModifyPwdActivity::class.java, next).setup().get()
        type(modify, R.id.edit_old_pwd, "chen1234")
        type(modify, R.id.edit_new_pwd, "chen2027")
        type(modify, R.id.edit_new_pwd_comfirm, "chen2027")
        modify.findViewById<View>(R.id.btn_commit).performClick()
        await { "密码修改成功,有效期90天,请重新登录" in dialogTexts() }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // Confirming the success dialog closes the change screen and leaves the first login screen
        // in place.
        assertTrue(modify.isFinishing)
        // the new password is not expired: it logs in
        type(login, R.id.login_tv_pwd, "chen2027")
        // The same login screen, now with the new password, logs in as A3001.
        click(login, R.id.login_btn)
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        assertEquals("A3001", UserInfo.getAccountInfo()!!.accountCode)
    }

    @Test
    fun anInitialPasswordMustBeChangedBeforeTheLogin() {
        // With forced change on and demo1234 as the initial password, logging in with it opens
        // InitialModifyActivity and does not log in.
        settings("password").apply { addProperty("forcechange", true); addProperty("initial", "demo1234") }
        try {
            val login = loginScreen()
            type(login, R.id.login_tv_account, "demo")
            type(login, R.id.login_tv_pwd, "demo1234")
            click(login, R.id.login_btn)
            val next = nextScreen()
            assertEquals(InitialModifyActivity::class.java.name, next.component!!.className)
            assertFalse(BizContext.isLogined())
            val initial = Robolectric.buildActivity(InitialModifyActivity::class.java, next).setup().get()
            type(initial, R.id.new_psw_input, "demo2020")
            type(initial, R.id.new_psw_confirm_input, "demo2020")
            // The first press submits the new password, after which the screen shows its dialog
            // group.
            initial.findViewById<View>(R.id.send_code_btn).performClick()
            await { initial.findViewById<View>(R.id.group_dialog).visibility == View.VISIBLE }
            initial.findViewById<View>(R.id.send_code_btn).performClick()   // back to the login: logs out
            await { initial.isFinishing }
        } finally {
            // Puts the tenant's password settings back whatever the outcome, so later logins are
            // not forced to change.
            settings("password").apply { addProperty("forcechange", false); addProperty("initial", "0") }
        }
        // After the forced change, demo2020 is the password that logs in.
        val login = loginScreen(Intent(app, LoginActivity::class.java))
        type(login, R.id.login_tv_account, "demo")
        type(login, R.id.login_tv_pwd, "demo2020")
        click(login, R.id.login_btn)
        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        // Sets demo's password back for the later tests.
        passwordBack("demo2020")
    }

    @Test
    fun devicesScreenLeadsToTheLoginHistory() {
        passwordLogin()
        val devices = Robolectric.buildActivity(UserDevicesActivity::class.java).setup().get()
        devices.onClickRightButton()   // the navigation bar's "登录历史"
        val next = nextScreen()
        assertEquals(LoginHistoryActivity::class.java.name, next.component!!.className)
        val history = Robolectric.buildActivity(LoginHistoryActivity::class.java, next).setup().get()
        val list = history.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.login_history_list)
        // The history list loads asynchronously.
        await { (list.adapter?.itemCount ?: 0) > 0 }
        // The list has one row for each device the server holds for A1001.
        assertEquals(server.area<LoginRoutes>().devices["A1001"]!!.size, list.adapter!!.itemCount)
    }
}
