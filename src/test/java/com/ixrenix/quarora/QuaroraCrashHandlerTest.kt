package com.ixrenix.quarora

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.quarora.apaas.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

/** R5-62: the Application installs the crash handler, which schedules WelcomeActivity and ends the process. */
@RunWith(RobolectricTestRunner::class)
class QuaroraCrashHandlerTest {

    @Test
    fun uncaughtExceptionSchedulesTheRestartAndKillsTheProcess() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is QuaroraCrashHandler)
        // exitProcess(2) after killProcess must not end the test JVM
        @Suppress("DEPRECATION", "removal")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission) {}
        })
        try {
            handler!!.uncaughtException(Thread.currentThread(), UserInfoMissingException("没有用户登录信息"))
        } catch (expected: SecurityException) {
        } finally {
            @Suppress("DEPRECATION", "removal")
            System.setSecurityManager(null)
        }
        val context = ApplicationProvider.getApplicationContext<Context>()
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm
        assertNotNull(alarm)
        val restart = shadowOf(alarm!!.operation).savedIntent
        assertEquals(WelcomeActivity::class.java.name, restart.component!!.className)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
