package com.ixrenix.apaas.app.enceladus.service.location

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.DataRoutes
import com.ixrenix.apaas.app.enceladus.R
import com.ixrenix.apaas.app.enceladus.service.LocalLbsRecMgrTask
import com.ixrenix.apaas.app.enceladus.service.location.preview.TaskRouterDisplayActivity
import com.ixrenix.apaas.app.enceladus.service.location.record.FormatLbsRecGenerator
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationRecordBean
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.app.enceladus.service.location.record.SystemRecordFactory
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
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

/** Location points become period records; the upload alarm is set and the receiver posts the package. */
@RunWith(RobolectricTestRunner::class)
class TaskUploadReceiverTest {
    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var mbCode: String

    @Before
    fun loginWithALocationConfig() {
        loginAsDemo(server)
        // Read after login; it becomes the config's userId and is the key for every record query
        // below.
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
            // locTime is one second before the true-time clock, so the point is already in the
            // past when the generator runs.
            latitude = 31.23; longitude = 121.47; address = "人民广场"; locTime = TrueTimeService.getTime() - 1000
        })
        FormatLbsRecGenerator().generateUserRecord()
        // Polled rather than read once, since the record can appear after generateUserRecord
        // returns.
        await { PersistentLocRepository.getLocRecordForExpiredTask(mbCode).isNotEmpty() }
        val record = PersistentLocRepository.getLocRecordForExpiredTask(mbCode).single()
        assertEquals("31.23", record.latitude)
        assertEquals("人民广场", record.address)
    }

    @Test
    fun alarmIsSetAndTheReceiverUploadsTheRecords() {
        LocalLbsRecMgrTask().onStartCommand(app, null)
        // The alarm is matched through the component of its PendingIntent's saved intent, not
        // through its time.
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent.component?.className == TaskUploadReceiver::class.java.name })

        PersistentLocRepository.insertLocationRecord(LocationRecordBean().apply {
            mbcode = mbCode; recordTime = TrueTimeService.getTime().toString(); latitude = "31.23"; longitude = "121.47"; address = "人民广场"
        })
        // The receiver is called directly with an empty Intent rather than by waiting for the
        // alarm to fire.
        TaskUploadReceiver().onReceive(app, Intent())
        val packages = server.area<DataRoutes>().locationPackages
        // The check is synchronized on the list itself, because the server side adds packages to
        // it.
        await { synchronized(packages) { packages.isNotEmpty() } }
        val sent = packages.last().asJsonObject
        assertEquals(mbCode, sent["memberid"].asString)
        // The last point's "lng" is compared as the string "121.47", the longitude inserted above.
        assertEquals("121.47", sent["points"].asJsonArray.last().asJsonObject["lng"].asString)
        // After the upload, the record no longer comes back from the expired-task query.
        await { PersistentLocRepository.getLocRecordForExpiredTask(mbCode).isEmpty() }
    }

    /** The local track screen lists the day's stored points. */
    @Test
    fun trackPreviewListsTheDaysPoints() {
        SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.LOC_REC).addRecord(PersistentLocPoint().apply {
            // This point also sets userId and uses the wall clock for locTime.
            userId = mbCode; latitude = 31.23; longitude = 121.47; address = "人民广场"; locTime = System.currentTimeMillis() - 1000
        })
        val screen = Robolectric.buildActivity(TaskRouterDisplayActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // The adapter can still be null while the screen loads; that case counts as zero items.
        await { (list.adapter?.itemCount ?: 0) > 0 }
        screen.finish()
    }
}
