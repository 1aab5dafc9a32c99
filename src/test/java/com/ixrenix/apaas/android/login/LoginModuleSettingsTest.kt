/*
 * Checks three things. The login module keeps the values it was started with. TempSkinController
 * reads its default skin from JSON. UserAgreementDialogFragment.parseData ranks an agreement
 * payload against the version stored in the "apaas_login_module" preferences.
 */
package com.ixrenix.apaas.android.login

import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController
import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.quarora.apaas.ui.fragment.UserAgreementDialogFragment
import com.ixrenix.quarora.apaas.ui.fragment.UserAgreementDialogFragment.VersionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login module's configuration and the user-agreement versions. */
@RunWith(RobolectricTestRunner::class)
class LoginModuleSettingsTest {

    @Test
    fun settingsKeepWhatTheAppStartedTheModuleWith() {
        APaaSLoginModule.start(
            APaaSLoginModule.LoginModuleExtension().setDefaultEnt("demo")
                .setTrialPeriod(3, "expired").setUserAgreement(UserAgreementDialogFragment::class.java)
        )
        // This later setter call leaves the started values in place, as the asserts below show.
        APaaSLoginModule.settings.setTrialPeriod(0, "ignored")
        assertEquals("demo", APaaSLoginModule.settings.defaultEnt)
        assertEquals(3, APaaSLoginModule.settings.trialPeriod)
        assertEquals("expired", APaaSLoginModule.settings.trialAlert)
        assertEquals(UserAgreementDialogFragment::class.java, APaaSLoginModule.settings.userAgreementClass)
        TempSkinController.init("""{"defaultSkin":"red"}""")
        assertEquals("red", TempSkinController.getCurrentSkin())
        // With no JSON, the current skin is the empty string.
        TempSkinController.init(null)
        assertEquals("", TempSkinController.getCurrentSkin())
    }

    @Test
    fun agreementIsAskedFirstAgainWhenUpdatedAndNotWhenAgreed() {
        val app = QuaroraApplication.quaroraApplication
        assertTrue(QuaroraApplication.delayInit)
        // With nothing stored and an empty payload, parseData reports INIT.
        assertEquals(VersionStatus.INIT, UserAgreementDialogFragment().parseData(""))
        SPUtils.putString(app, "apaas_login_module", "app_user_agreement_new", "1")
        // The stored version "1" matches the payload's version, so this counts as agreed. Version
        // "2" with update content counts as an update.
        assertEquals(VersionStatus.AGREED, UserAgreementDialogFragment().parseData("""{"version":"1"}"""))
        assertEquals(VersionStatus.UPDATE, UserAgreementDialogFragment().parseData("""{"version":"2","updateContent":"<a href='https://policy.example/a'>new</a>"}"""))
        // Once a version is stored, an empty payload gives NULL in place of INIT.
        assertEquals(VersionStatus.NULL, UserAgreementDialogFragment().parseData(""))
        // The link found in the update content is stored as its text and its address joined by a
        // comma.
        assertEquals("new,https://policy.example/a", SPUtils.getString(app, "app_agreements", "0", ""))
        // An UPDATE result leaves the stored version in place.
        assertFalse(app.getSharedPreferences("apaas_login_module", 0).getString("app_user_agreement_new", "").isNullOrEmpty())
    }
}
