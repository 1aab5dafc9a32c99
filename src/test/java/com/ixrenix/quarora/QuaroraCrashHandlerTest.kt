package com.ixrenix.quarora

import android.app.AlarmManager
import android.content.Context
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.quarora.apaas.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/** An uncaught exception schedules the launcher's restart before the process ends. */
@RunWith(RobolectricTestRunner::class)
class QuaroraCrashHandlerTest {

    private class ExitCalled : SecurityException()

    @Test
    @Suppress("DEPRECATION")
    fun anUncaughtExceptionSchedulesTheRestartOfTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val handler = Thread.getDefaultUncaughtExceptionHandler() as QuaroraCrashHandler
        // the handler ends the process after scheduling; keep this test's process alive
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw ExitCalled()
            override fun checkPermission(perm: Permission) {}
        })
        try {
            handler.uncaughtException(Thread.currentThread(), UserInfoMissingException("no user"))
            throw AssertionError("the process was not ended")
        } catch (expected: ExitCalled) {
        } finally {
            System.setSecurityManager(previous)
        }
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm
        assertNotNull(alarm)
        val restart = shadowOf(alarm!!.operation).savedIntent
        assertEquals(WelcomeActivity::class.java.name, restart.component!!.className)
    }
}
