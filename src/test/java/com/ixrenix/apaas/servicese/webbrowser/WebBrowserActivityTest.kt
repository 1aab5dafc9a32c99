/*
 * Drives the in-app browser under Robolectric. An intent with a title and a start address opens
 * the activity, and its web view must load that address. The test then plays the page's side of
 * the auth bridge: it calls WebAuthLogin's success callback on the activity's own bridge callback.
 * The activity must then finish with the bridge's result code and carry the auth token in its
 * result intent.
 */
package com.ixrenix.apaas.servicese.webbrowser

import android.content.Intent
import android.os.Looper
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The in-app browser: opens the given page; the page's auth bridge hands the tokens back. */
@RunWith(RobolectricTestRunner::class)
class WebBrowserActivityTest {
    @Test
    fun authPageResultGoesBackToTheCaller() {
        // The token store is emptied so that nothing from another case is held while the bridge
        // hands back new tokens.
        TokenStore.clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity::class.java)
            .putExtra(InitKey.title, "认证").putExtra(InitKey.index, "http://127.0.0.1/auth")
        val activity = Robolectric.buildActivity(WebBrowserActivity::class.java, intent).setup().get()
        assertEquals("http://127.0.0.1/auth", shadowOf(activity.webView).lastLoadedUrl)

        // Calls the success callback as the page would, with the apaas token, the auth token and
        // the login type.
        WebAuthLogin(activity.JSBridgeCallbackImp()).authRequestSuccessed("apaas-token", "auth-token", "login", null)
        // The main looper is drained so that work queued by the bridge callback has run before the
        // activity's state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(WebAuthLogin.SuccessedJumpKey.resultCode, shadowOf(activity).resultCode)
        assertEquals("auth-token", shadowOf(activity).resultIntent.getStringExtra(WebAuthLogin.SuccessedJumpKey.authToken))
    }
}
