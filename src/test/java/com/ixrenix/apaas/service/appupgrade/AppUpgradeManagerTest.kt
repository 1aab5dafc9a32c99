/*
 * Tests of the upgrade check. published builds the JSON record that processUpgradeInfo reads: a
 * version name and code, an APK URL on localhost port 1, a description holding a JSON string, and
 * forceupdate "1". The first test calls processUpgradeInfo directly and answers the dialog from
 * the main looper. The second test serves the same record from a local BackendServer through
 * SlientUpgradeManager and only checks that a dialog appears.
 */
package com.ixrenix.apaas.service.appupgrade

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import backend.LoginRoutes
import com.google.gson.JsonObject
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executors

/** The upgrade check: a newer published version is offered in a dialog that waits for the user. */
@RunWith(RobolectricTestRunner::class)
class AppUpgradeManagerTest {

    private fun published(versionCode: Int) = JsonObject().apply {
        addProperty("versionname", "9.9.$versionCode")
        addProperty("url", "http://127.0.0.1:1/app.apk")
        addProperty("description", """{"usermsg":"新功能","devmsg":""}""")
        // The version code is sent as a string. Int.MAX_VALUE cannot be below any installed code.
        addProperty("versioncode", versionCode.toString())
        addProperty("forceupdate", "1")
    }

    @Test
    fun aNewerVersionIsOfferedAndTheAnswerReturned() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Version code 0 returns CONTINUE at once and shows no dialog.
        assertEquals(AppUpgradeManager.SelectedResult.CONTINUE, AppUpgradeManager.processUpgradeInfo(activity, published(0)))
        assertNull(ShadowDialog.getLatestDialog())

        // Runs on another thread because the call waits for the user's answer, which is given from
        // the main looper on this thread.
        val answer = Executors.newSingleThreadExecutor().submit<AppUpgradeManager.SelectedResult> {
            AppUpgradeManager.processUpgradeInfo(activity, published(Int.MAX_VALUE))
        }
        val until = System.currentTimeMillis() + 5000
        // Idles the main looper every 20 ms, for up to five seconds, so that the dialog posted by
        // the worker is shown.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the click's posted work, which lets the worker's call return STARTDOWNLOAD.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppUpgradeManager.SelectedResult.STARTDOWNLOAD, answer.get())
        // nothing answers at the APK's address: the user is told
        com.ixrenix.apaas.testsupport.await { ShadowDialog.getLatestDialog() !== dialog }
        // The next dialog is a MaterialDialog whose content holds the download-failure message.
        assertEquals("新版本下载失败", (ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog).contentView!!.text.toString())
    }

    @Test
    fun theForcedSilentUpgradeAsksTheVersionServerAndOffersTheNewerVersion() {
        val server = BackendServer().apply { start() }
        try {
            server.area<LoginRoutes>().publishedClient = published(Int.MAX_VALUE)
            // Splits the base URL at its last colon into the address part and the port.
            SlientUpgradeManager.initUpgradeConfig(server.baseUrl.substringBeforeLast(':'), server.baseUrl.substringAfterLast(':'))
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            SlientUpgradeManager.autoForceUpgrade(activity) { }
            val until = System.currentTimeMillis() + 5000
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertNotNull(ShadowDialog.getLatestDialog())
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop()
        }
    }
}
