/*
 * Checks QuaroraCrashHandler, which must already be the JVM's default uncaught-exception handler,
 * by calling it directly. A temporary SecurityManager turns the handler's process exit into an
 * exception, so the test lives on. Afterwards it reads the restart alarm from the shadow
 * AlarmManager. The second test puts a recording handler behind it to show that the alarm exists
 * before the earlier handler runs.
 */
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
import org.robolectric.shadows.ShadowAlarmManager
import java.security.Permission

/** An uncaught exception schedules the launcher's restart before the process ends. */
@RunWith(RobolectricTestRunner::class)
class QuaroraCrashHandlerTest {

    /**
     * A private marker type, so only the exit triggered by the handler is caught, and any other
     * SecurityException still propagates.
     */
    private class ExitCalled : SecurityException()

    /** Passes [ex] to the installed handler, which ends the process; returns the restart alarm it scheduled. */
    @Suppress("DEPRECATION")
    private fun crash(handler: QuaroraCrashHandler, ex: Throwable): ShadowAlarmManager.ScheduledAlarm? {
        // the handler ends the process after scheduling; keep this test's process alive
        val previous = System.getSecurityManager()
        /**
         * checkExit throws instead of letting the process end, and the empty checkPermission lets
         * every other check pass while this manager is installed.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw ExitCalled()
            override fun checkPermission(perm: Permission) {}
        })
        try {
            handler.uncaughtException(Thread.currentThread(), ex)
            // Reaching this line means uncaughtException returned without asking to exit, which
            // counts as a failure.
            throw AssertionError("the process was not ended")
        } catch (expected: ExitCalled) {
        } finally {
            // Restored in finally, so the override never outlives one crash() call, whether or not
            // exit was reached.
            System.setSecurityManager(previous)
        }
        /**
         * nextScheduledAlarm takes the alarm out of the shadow's queue, whereas
         * peekNextScheduledAlarm leaves it there.
         */
        return alarms().nextScheduledAlarm
    }

    private fun alarms() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun anUncaughtExceptionSchedulesTheRestartOfTheLauncher() {
        // The cast holds only if the application installed QuaroraCrashHandler as the default
        // handler during its setup.
        val alarm = crash(Thread.getDefaultUncaughtExceptionHandler() as QuaroraCrashHandler, UserInfoMissingException("no user"))
        assertNotNull(alarm)
        val restart = shadowOf(alarm!!.operation).savedIntent
        assertEquals(WelcomeActivity::class.java.name, restart.component!!.className)
    }

    @Test
    fun theRestartIsScheduledBeforeThePreviousHandlerEndsTheProcess() {
        val handler = Thread.getDefaultUncaughtExceptionHandler() as QuaroraCrashHandler
        // the platform's handler kills the process: nothing after it runs
        var scheduledBefore: ShadowAlarmManager.ScheduledAlarm? = null
        // This handler only peeks, leaving the alarm queued for crash() to take afterwards.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> scheduledBefore = alarms().peekNextScheduledAlarm() }
        // init runs after the lambda has become the default, so the handler is initialised while
        // that lambda is the current default.
        handler.init(RuntimeEnvironment.getApplication())
        assertNotNull(crash(handler, IllegalStateException("boom")))
        // scheduledBefore is non-null only if the lambda was called and an alarm was already
        // queued at that moment.
        assertNotNull(scheduledBefore)
    }
}
