/*
 * Calls the login module's operations directly against a BackendServer started once for the class,
 * and checks what they store in UserInfo, UserInfoDB and BizContext. Each test begins after a
 * fresh enterprise login of "demo" and ends logged out. Most operations answer through callbacks
 * or LiveData, so each result is caught in a local variable and await polls until it is set. The
 * server keeps passwords and bound devices for the whole class, so a test that changes the
 * password sets it back.
 */
package com.ixrenix.apaas.android.login

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.ixrenix.apaas.android.login.entlogin.EntLoginViewModel
import com.ixrenix.apaas.android.login.entlogin.LoginResult
import com.ixrenix.apaas.android.login.entlogin.data.EntLoginRepository
import com.ixrenix.apaas.android.login.extension.UserDevicesActivity
import com.ixrenix.apaas.android.login.recoverylogin.RecoveryActivity
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.startAppAgainst
import com.ixrenix.apaas.testsupport.userLogin
import java.io.File
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The login module's jobs against the backend stand-in: enterprise login, password login
 * with its error paths, SMS login, logout, password change, the
 * devices screen and recovery login. The login screens that drive them need the engine's offline data
 * (UserConfig), so they are driven here through the operations those screens call.
 */
@RunWith(RobolectricTestRunner::class)
class LoginOperationTest {

    /**
     * One server serves the whole class, so what a test changes on it is still there for the next
     * test.
     */
    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    private lateinit var host: AppCompatActivity

    @Before
    fun enterpriseLogin() {
        // Points the app at the server before any login call is made.
        startAppAgainst(server)
        // A plain activity that gives the login operations and the userLogin helper their context.
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val vm = EntLoginViewModel(EntLoginRepository())
        var result: LoginResult? = null
        // observeForever needs no lifecycle owner, so the result arrives without an active screen.
        vm.loginResult.observeForever { result = it }
        vm.login("demo")
        // The enterprise lookup answers asynchronously, and await polls until the observer has set
        // result.
        await { result != null }
        assertEquals("demo", result!!.success!!.displayName)
    }

    /** Logged out, with the server-time service usable again as at a fresh start (logout suspends it). */
    @After
    fun logout() {
        LoginOperation.forceLogoutIfNeed()
        TrueTimeService.resume()
    }

    /**
     * Password login through the shared helper, run with the host activity; it returns the
     * BizResult.
     */
    private fun login(account: String, password: String) = userLogin(host, account, password)

    @Test
    fun enterpriseLoginStoresTheEnterpriseAndItsServer() {
        assertEquals("demo", UserInfoDB.getLastLoginEntInfo()!!.entName)
        // The enterprise login also switches the business endpoint to the address of the server
        // that answered.
        assertEquals(server.baseUrl, BizHttpAddress.bizEndpoint)
    }

    /** After login a file goes up to the enterprise's object storage and comes back. */
    @Test
    fun afterLoginAFileIsUploadedToStorageAndDownloadedBack() {
        login("demo", "demo1234")
        ServiceLifecycleManager.performOnInitData()   // as the engine does once the user's data is in
        // The current time in milliseconds keys both the upload and the download, so each run uses
        // a fresh object.
        val time = System.currentTimeMillis().toString()
        val file = File(host.filesDir, "report.txt").apply { writeText("visit report") }
        OSSStorageService.uploadFile("", time, file.path)
        val back = File(host.cacheDir, "report.txt")
        OSSStorageService.downloadFile("", time, back.path)
        // Getting the original text back shows the same object came back through storage.
        assertEquals("visit report", back.readText())
    }

    @Test
    fun unknownEnterpriseIsRefused() {
        // Clears the stored users so this refusal happens with no enterprise stored; the next test
        // covers the stored case.
        UserInfoDB.deleteAll()
        val vm = EntLoginViewModel(EntLoginRepository())
        var result: LoginResult? = null
        vm.loginResult.observeForever { result = it }
        vm.login("nobody")
        await { result != null }
        assertEquals("企业帐号错误", result!!.error)
        // The empty account is refused before any request, which is why this assert follows with
        // no await.
        vm.login("")
        assertEquals("请输入企业帐号", result!!.error)
    }

    @Test
    fun unknownEnterpriseIsRefusedWhileAnotherIsStored() {
        val vm = EntLoginViewModel(EntLoginRepository())   // "demo" stays stored from the login before
        var result: LoginResult? = null
        vm.loginResult.observeForever { result = it }
        vm.login("nobody")
        await { result != null }
        assertEquals("企业帐号错误", result!!.error)
    }

    @Test
    fun passwordLoginStoresUserTenantPositionAndHistory() {
        val result = login("demo", "demo1234")
        assertEquals(BizResult.noError, result.code)
        assertEquals("A1001", UserInfo.getAccountInfo()!!.accountCode)
        assertEquals("T1001", UserInfo.getTenant()!!.code)
        // The unique ID joins the account code and the position ID: A1001 with POS1001 gives
        // A1001-POS1001.
        assertEquals("A1001-POS1001", UserInfo.userUniqueID)
        assertTrue(BizContext.isLogined())
        // The login history keeps the password that logged in, and demo holds exactly one position
        // in tenant T1001.
        assertEquals("demo1234", UserInfoDB.getLastLoginInfo("demo")!!.password)
        assertEquals(1, UserInfoDB.getChoicePosition("A1001", "T1001").size)
    }

    @Test
    fun wrongPasswordFailsAndLeavesNoUser() {
        val result = login("demo", "wrong")
        // The wrong password comes back as a failed result carrying the server's message, not as a
        // thrown exception, and no user data is kept.
        assertEquals(BizResult.anyError, result.code)
        assertEquals("用户名或密码错误", result.exception!!.message)
        assertTrue(UserInfo.isIncomplete())
        assertFalse(BizContext.isLogined())
    }

    @Test
    fun smsLoginWithTheSentCode() {
        var sent: BizResult<String>? = null
        // The callback must return a value, hence the trailing 0.
        PasswordOperation().getVerifyCode("13800000001", false) { sent = it; 0 }
        await { sent != null }
        assertEquals(BizResult.noError, sent!!.code)
        var result: BizResult<Map<String, Any>>? = null
        // The code comes from the codes the server recorded when it sent one to that number.
        LoginOperation(host).smsLogin("13800000001", server.auth.smsCodes["13800000001"]!!, false) { result = it; 0 }
        await { result != null }
        assertEquals(BizResult.noError, result!!.code)
        assertEquals("POS1001", UserInfo.getPosition()!!.positionID)
        val history = UserInfoDB.getLastLoginInfo()
        // The history records this SMS login with login type 2, under the mobile number as
        // account.
        assertEquals(2, history.loginType)
        assertEquals("13800000001", history.account)
    }

    @Test
    fun logoutClearsTheUser() {
        login("demo", "demo1234")
        LoginOperationConst.markAutoLogin()   // as the splash screen does once the user's data is in
        var done = false
        // logout answers through its callback, so the asserts wait for done.
        LoginOperation(host).logout { done = true }
        await { done }
        assertTrue(UserInfo.isIncomplete())
        assertFalse(BizContext.isLogined())
        assertFalse(LoginOperationConst.isAutoLogin())   // the login screen waits for the next user
    }

    @Test
    fun changedPasswordIsTheOneThatLogsIn() {
        login("demo", "demo1234")
        // Turns the callback-based change into a call that returns its result once it arrives.
        fun change(old: String, new: String): BizResult<Map<String, Any>> {
            var changed: BizResult<Map<String, Any>>? = null
            PasswordOperation().changePassword(true, old, new) { changed = it; 0 }
            await { changed != null }
            return changed!!
        }
        // A successful change reports the new password's validity, 90, under pwdExpireDays.
        assertEquals("90", change("demo1234", "demo5678").data!!["pwdExpireDays"])
        // demo1234 is no longer the current password, so the server refuses this change, and the
        // next line shows it no longer logs in either.
        assertEquals(BizResult.anyError, change("demo1234", "x").code)
        assertEquals(BizResult.anyError, login("demo", "demo1234").code)
        assertEquals(BizResult.noError, login("demo", "demo5678").code)
        // Sets the password back, since the server keeps it for later tests of this class that log
        // in with demo1234.
        change("demo5678", "demo1234")
    }

    @Test
    fun devicesScreenListsTheDeviceBoundAtLogin() {
        login("demo", "demo1234")
        val devices = Robolectric.buildActivity(UserDevicesActivity::class.java).setup().get()
        val count = devices.findViewById<TextView>(R.id.title_count)
        // The count comes from an asynchronous request; the title stays empty until it arrives.
        await { count.text.isNotEmpty() }
        val bound = server.area<backend.LoginRoutes>().devices["A1001"]!!.size
        // The login itself binds at least this device. The title count and the list both match
        // what the server holds for A1001.
        assertTrue(bound >= 1)
        assertEquals(bound.toString(), count.text.toString())
        assertEquals(bound, devices.findViewById<RecyclerView>(R.id.device_list).adapter!!.itemCount)
    }

    @Test
    fun recoveryRestoresTodaysLogin() {
        login("demo", "demo1234")
        // Clears the in-memory user and keeps the stored login data, which RecoveryActivity
        // restores before it finishes itself.
        UserInfo.clear()
        val recovery = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
        await { recovery.isFinishing }
        assertNotNull(UserInfo.getAccountInfo())
    }
}
