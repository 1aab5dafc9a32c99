package com.ixrenix.apaas.app.enceladus.service.location

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.DataRoutes
import com.ixrenix.apaas.android.login.entlogin.EntLoginViewModel
import com.ixrenix.apaas.android.login.entlogin.LoginResult
import com.ixrenix.apaas.android.login.entlogin.data.EntLoginRepository
import com.ixrenix.apaas.app.enceladus.R
import com.ixrenix.apaas.app.enceladus.service.LocalLbsRecMgrTask
import com.ixrenix.apaas.app.enceladus.service.location.preview.TaskRouterDisplayActivity
import com.ixrenix.apaas.app.enceladus.service.location.record.FormatLbsRecGenerator
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationRecordBean
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.app.enceladus.service.location.record.SystemRecordFactory
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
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

/** R1-57 location points become period records; R1-56 the upload alarm is set and the receiver posts the package. */
@RunWith(RobolectricTestRunner::class)
class TaskUploadReceiverTest {
    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var mbCode: String

    private fun await(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Before
    fun loginWithALocationConfig() {
        QuaroraServicese.startup()
        MultiPlatConfigConst.modifyMultiPlatConfigIPPort("http://127.0.0.1", ":${server.listeningPort}")
        var ent: LoginResult? = null
        EntLoginViewModel(EntLoginRepository()).apply { loginResult.observeForever { ent = it } }.login("demo")
        await { ent != null }
        var login: BizResult<Map<String, Any>>? = null
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        LoginOperation(host).login("demo", "demo1234", "demo", false, "1", { true }, { null }) { login = it; 0 }
        await { login != null }
        mbCode = UserInfo.getAccountInfo()!!.mbCode
        PersistentLocRepository.addUserConfig(LocationConfigBean().apply {
            userId = mbCode; generateTime = TrueTimeService.getTime()
            period = "3"; startTime = "00:00"; endTime = "23:59"; version = "9.1"
        })
    }

    @After
    fun logout() {
        LoginOperation.forceLogoutIfNeed()
        TrueTimeService.resume()
    }

    @Test
    fun pointsBecomeAPeriodRecord() {
        SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.LOC_REC).addRecord(PersistentLocPoint().apply {
            latitude = 31.23; longitude = 121.47; address = "人民广场"; locTime = TrueTimeService.getTime() - 1000
        })
        FormatLbsRecGenerator().generateUserRecord()
        await { PersistentLocRepository.getLocRecordForExpiredTask(mbCode).isNotEmpty() }
        val record = PersistentLocRepository.getLocRecordForExpiredTask(mbCode).single()
        assertEquals("31.23", record.latitude)
        assertEquals("人民广场", record.address)
    }

    @Test
    fun alarmIsSetAndTheReceiverUploadsTheRecords() {
        LocalLbsRecMgrTask().onStartCommand(app, null)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent.component?.className == TaskUploadReceiver::class.java.name })

        PersistentLocRepository.insertLocationRecord(LocationRecordBean().apply {
            mbcode = mbCode; recordTime = TrueTimeService.getTime().toString(); latitude = "31.23"; longitude = "121.47"; address = "人民广场"
        })
        TaskUploadReceiver().onReceive(app, Intent())
        val packages = server.area<DataRoutes>().locationPackages
        await { synchronized(packages) { packages.isNotEmpty() } }
        val sent = packages.last().asJsonObject
        assertEquals(mbCode, sent["memberid"].asString)
        assertEquals("121.47", sent["points"].asJsonArray.last().asJsonObject["lng"].asString)
        await { PersistentLocRepository.getLocRecordForExpiredTask(mbCode).isEmpty() }
    }

    /** R1-59: the local track screen lists the day's stored points. */
    @Test
    fun trackPreviewListsTheDaysPoints() {
        SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.LOC_REC).addRecord(PersistentLocPoint().apply {
            userId = mbCode; latitude = 31.23; longitude = 121.47; address = "人民广场"; locTime = System.currentTimeMillis() - 1000
        })
        val screen = Robolectric.buildActivity(TaskRouterDisplayActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        await { (list.adapter?.itemCount ?: 0) > 0 }
        screen.finish()
    }
}
