package com.ixrenix.quarora.apaas.ui

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.service.WidgetRegister
import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.quarora.QuaroraCrashHandler
import com.ixrenix.quarora.apaas.contacts.activity.ContactLinearActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the manifest's Application installs the crash handler and,
 * on a first start, leaves init() to the launcher, which asks for the user agreement, runs
 * shows the trial notice of the factory settings' rc_mark, runs init() and opens the enterprise
 * login; the trial check stops a copy whose trial is over.
 */
@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    private fun idle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /** Starts the launcher on a clean install and agrees to the user agreement. */
    private fun startAndAgree(): WelcomeActivity {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        val agreement = welcome.supportFragmentManager.findFragmentByTag("UserAgreement") as DialogFragment
        agreement.dialog!!.findViewById<View>(R.id.positive_btn).performClick()
        idle()
        return welcome
    }

    @Test
    fun firstStartAsksForTheAgreementThenInitsAndOpensTheEnterpriseLogin() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is QuaroraApplication)
        assertTrue(QuaroraApplication.delayInit)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is QuaroraCrashHandler)
        UserInfoDB.deleteAll() // no enterprise stored yet (the user database outlives a test)

        val welcome = startAndAgree()
        // the trial notice, with the first start time stored; the login waits for its "确定"
        val notice = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("您有3个月的试用期", notice.contentView!!.text.toString())
        assertNotEquals(-1L, SPUtils.getLong(app, "default", "FirstLoginTime", -1L))
        assertNull(shadowOf(welcome).nextStartedActivity)
        notice.getActionButton(DialogAction.POSITIVE).performClick()
        idle()

        assertEquals("1", SPUtils.getString(app, "apaas_login_module", "app_user_agreement_new", ""))
        // init() ran: the registers it calls are filled
        assertEquals(ContactLinearActivity::class.java, NativeActivityRegister.getActivityClass("appcontactspage"))
        assertEquals("com.ixrenix.quarora.form.viewmodel.TimeLineViewModel", WidgetRegister.getViewModelClass("timeline"))
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(EnterpriseLoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("default_enterprise_name", false))
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun theAgreementLeftInTheBackgroundIsAskedOnReturn() {
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        idle()
        val welcome = controller.get()
        (welcome.supportFragmentManager.findFragmentByTag("UserAgreement") as DialogFragment).dismiss()
        idle()
        controller.pause().stop()
        welcome.initUserAgreementDialog("")   // the answer arrives while the launcher is in the background
        controller.start().resume()
        idle()
        val agreement = welcome.supportFragmentManager.findFragmentByTag("UserAgreement") as DialogFragment?
        assertTrue(agreement?.dialog?.isShowing == true)
        controller.pause().stop().destroy()
    }

    @Test
    fun anExpiredTrialStopsBeforeTheLogin() {
        val app = RuntimeEnvironment.getApplication()
        SPUtils.putLong(app, "default", "FirstLoginTime", System.currentTimeMillis() - 100L * 24 * 3600 * 1000)

        val welcome = startAndAgree()

        val alert = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(alert.contentView!!.text.startsWith("该版本已超出使用期限"))
        alert.getActionButton(DialogAction.POSITIVE).performClick()
        assertNull(shadowOf(welcome).nextStartedActivity)
        assertTrue(welcome.isFinishing)
    }
}
