package com.ixrenix.apaas.engine.service

import android.app.Activity
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.ixrenix.apaas.utils.DateUtil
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

    class CountingTask : IEngineServiceTask {
        override fun onStartCommand(context: Context, intent: Intent?) { started++ }
        override fun onDestoryTask(context: Context) { stopped++ }
    }

    companion object {
        @Volatile var started = 0
        @Volatile var stopped = 0
    }

    private fun await(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun theGuardianAsksTheTaskServiceForTheUserAndKeepsTheShutdownOnUnbind() {
        val app = RuntimeEnvironment.getApplication()
        // what the task service hands to the services that bind it
        val binder = Robolectric.buildService(EngineTaskService::class.java).get().onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, EngineTaskService::class.java), binder)
        val guardian = Robolectric.buildService(EngineGuardianService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        guardian.onUnbind(Intent())
        // "<mbcode>,<time>": nobody is logged in here, so the code is empty
        val shutdown = app.getSharedPreferences("mmkv_quarora_guardian_service", 0).getString("shutdown", null)!!
        assertTrue(shutdown, shutdown.startsWith(",") && shutdown.substringAfter(",").toLong() > 0)
    }
}
