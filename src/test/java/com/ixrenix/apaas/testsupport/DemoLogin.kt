package com.ixrenix.apaas.testsupport

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.ixrenix.apaas.android.login.entlogin.EntLoginViewModel
import com.ixrenix.apaas.android.login.entlogin.LoginResult
import com.ixrenix.apaas.android.login.entlogin.data.EntLoginRepository
import com.ixrenix.apaas.engine.QuaroraEngine
import com.ixrenix.apaas.engine.persistence.EnginePersistence
import com.ixrenix.apaas.engine.persistence.InitDataCallback
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst
import com.ixrenix.apaas.vm.VMService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Lets the main looper run until [condition] holds; fails after about 15 seconds. */
fun await(condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

/** The registrations of the program's init() (with [engine], the engine's and the widgets' too) and the app pointed at [server]. */
fun startAppAgainst(server: BackendServer, engine: Boolean = false) {
    QuaroraServicese.startup()
    if (engine) {
        QuaroraEngine.startup()
        VMService.startup()
    }
    MultiPlatConfigConst.modifyMultiPlatConfigIPPort("http://127.0.0.1", ":${server.listeningPort}")
}

/** A user's password login on [host] into the demo enterprise, as the login screen does it. */
fun userLogin(host: AppCompatActivity, account: String, password: String): BizResult<Map<String, Any>> {
    var result: BizResult<Map<String, Any>>? = null
    LoginOperation(host).login(account, password, "demo", false, "1", { true }, { null }) { result = it; 0 }
    await { result != null }
    return result!!
}

/**
 * The demo user logged in against [server]: [startAppAgainst], the demo enterprise's login, the
 * user's login on [host] (a new screen unless given) and, with [engine], the user's base data
 * downloaded as after a login. Returns the host.
 */
fun loginAsDemo(server: BackendServer, engine: Boolean = false, host: AppCompatActivity? = null): AppCompatActivity {
    startAppAgainst(server, engine)
    val screen = host ?: Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    var ent: LoginResult? = null
    EntLoginViewModel(EntLoginRepository()).apply { loginResult.observeForever { ent = it } }.login("demo")
    await { ent != null }
    assertEquals(BizResult.noError, userLogin(screen, "demo", "demo1234").code)
    if (engine) {
        var done = false
        var failure: Exception? = null
        EnginePersistence.initBasicData(object : InitDataCallback {
            override fun progressReport(progress: Float, tip: String) {}
            override fun progressReportFinished(e: Exception?) { failure = e; done = true }
        })
        await { done }
        failure?.let { throw it }
    }
    return screen
}
