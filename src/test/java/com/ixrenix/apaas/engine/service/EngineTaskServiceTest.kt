/*
 * Drives the engine task manager and its foreground service. With no tasks registered,
 * startEngineService starts nothing. After a task class is added twice under one key, the captured
 * start intent is replayed into a built EngineTaskService, which runs the task once, shows a
 * foreground notification and schedules an alarm for the start of the next day. stopEngineService
 * then makes the service stop itself, and destroying it ends the task once. A second test binds
 * the guardian service to the task service's binder and reads the shutdown record it writes to
 * shared preferences on unbind.
 */
package com.ixrenix.apaas.engine.service

import android.app.Activity
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.testsupport.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The engine's foreground task service as the main screen starts it, and its stop at midnight. */
@RunWith(RobolectricTestRunner::class)
class EngineTaskServiceTest {

    /**
     * The service is given only this class, so the test never holds the instance; calls are
     * therefore counted in the companion, not in instance fields.
     */
    class CountingTask : IEngineServiceTask {
        override fun onStartCommand(context: Context, intent: Intent?) { started++ }
        override fun onDestoryTask(context: Context) { stopped++ }
    }

    companion object {
        /**
         * Volatile so that writes from whichever thread runs the task are seen by the polling
         * await calls on the test thread.
         */
        @Volatile var started = 0
        @Volatile var stopped = 0
    }

    @Test
    fun addedTasksRunInTheForegroundServiceUntilItsMidnightStop() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Empties the registry so the first start below really has nothing to run, whatever
        // earlier tests added.
        EngineTaskManager.cleaETasks()
        // nothing to run: the service is not started
        EngineTaskManager.startEngineService(activity, null)
        assertEquals(null, shadowOf(activity).nextStartedService)

        // The same key is added twice; the later checks of started == 1 and stopped == 1 show this
        // yields one running task, not two.
        EngineTaskManager.addSingletonETask("count", CountingTask::class.java)
        EngineTaskManager.addSingletonETask("count", CountingTask::class.java)
        EngineTaskManager.startEngineService(activity, null)
        val intent = shadowOf(activity).nextStartedService
        assertEquals(EngineTaskService::class.java.name, intent.component!!.className)

        // startCommand(0, 1) delivers the captured intent with flags 0 and start id 1, as if the
        // system had started the service.
        val controller = Robolectric.buildService(EngineTaskService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        await { started == 1 }
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val alarm = shadowOf(activity.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        // The trigger time must equal DateUtil's next-day start for "0:0", so the stop falls at
        // the following midnight.
        assertEquals(DateUtil.getNextDayStartTime("0:0"), alarm!!.triggerAtTime)

        // the midnight alarm's broadcast stops the service, which ends its tasks
        EngineTaskManager.stopEngineService(activity)
        // Stopping only marks the service stopped by itself; Robolectric runs onDestroy solely
        // through controller.destroy(), and the task's end count rises only then.
        await { shadowOf(service).isStoppedBySelf }
        controller.destroy()
        await { stopped == 1 }
        assertTrue(shadowOf(service).isForegroundStopped)
        // Clears the registry again so the "count" key does not leak into later tests.
        EngineTaskManager.cleaETasks()
    }

    @Test
    fun theGuardianAsksTheTaskServiceForTheUserAndKeepsTheShutdownOnUnbind() {
        val app = RuntimeEnvironment.getApplication()
        // what the task service hands to the services that bind it
        val binder = Robolectric.buildService(EngineTaskService::class.java).get().onBind(null)
        // With this mapping, a bindService call for the task service's component connects to that
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, EngineTaskService::class.java), binder)
        val guardian = Robolectric.buildService(EngineGuardianService::class.java).create().get()
        // Runs the pending connection callbacks so the guardian is bound before onUnbind is
        // called.
        shadowOf(Looper.getMainLooper()).idle()
        guardian.onUnbind(Intent())
        // "<mbcode>,<time>": nobody is logged in here, so the code is empty
        val shutdown = app.getSharedPreferences("mmkv_quarora_guardian_service", 0).getString("shutdown", null)!!
        // The value must have an empty part before the comma and a positive number after it, e.g.
        // ",1716170000000"; the record itself is the assertion message.
        assertTrue(shutdown, shutdown.startsWith(",") && shutdown.substringAfter(",").toLong() > 0)
    }
}
