/*
 * One test of MessageService for the logged-in demo user against a local BackendServer. refresh
 * turns the asynchronous refreshMessage into a blocking call: it idles the main looper every 20
 * ms, for up to five seconds, until the MessageCallback fires, and then returns the callback's
 * exception. The test waits for the login's own first refresh, sends one more message for key
 * "3001" through MessageRoutes, and checks that a refresh stores it, raises the unread count by
 * one and notifies an observer. A second refresh must leave the count alone, and clearing the
 * unread messages flips the observer back.
 */
package com.ixrenix.apaas.service.message

import android.os.Looper
import backend.BackendServer
import backend.MessageRoutes
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The message service of a logged-in user against the backend stand-in, which the tenant's
 * message endpoint (cloudserv.message) names as the message server.
 */
@RunWith(RobolectricTestRunner::class)
class MessageServiceTest {

    private fun refresh(): Exception? {
        var done = false
        var error: Exception? = null
        MessageService.refreshMessage(RuntimeEnvironment.getApplication(), object : MessageCallback {
            override fun completion(e: Exception?) {
                error = e
                done = true
            }
        })
        val until = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Fails here on timeout, so a missing callback is not read as a null, error-free result.
        assertTrue(done)
        return error
    }

    @Test
    fun newMessagesAreKeptCountedUnreadAndConfirmed() {
        // Taken before login, so the seeded message that the wait matches must have a sendtime
        // from this run.
        val start = System.currentTimeMillis()
        val server = BackendServer().apply { start() }
        try {
            // the demo user's login starts the user's message service, whose first refresh brings the seeded message
            loginAsDemo(server, engine = true)
            await { MessageService.Msg.findLastMessage(listOf("3001"))?.let { it.title == "Welcome" && it.sendtime >= start } == true }
            Thread.sleep(300)   // its count and confirmation
            // The baseline is read after the first refresh has settled, so the checks below
            // compare against it rather than against an absolute count.
            val unread = MessageUnReadCenter.getUnreadMsgCount(arrayOf("3001"))
            var observed: UnreadObserveResult? = null
            MessageUnReadCenter.addObserver("test", arrayOf("3001")) { observed = it }
            server.area<MessageRoutes>().send("A1001", "3001", "Reminder", "Two visits left today.", "{}")

            // A null exception means this refresh completed without error.
            assertNull(refresh())
            assertEquals("Reminder", MessageService.Msg.findLastMessage(listOf("3001"))?.title)
            assertEquals(unread + 1, MessageUnReadCenter.getUnreadMsgCount(arrayOf("3001")))
            assertEquals(true, observed?.hasUnread)

            // confirmed messages are not sent again
            assertNull(refresh())
            // The count stays at baseline + 1, so the message already counted was not counted
            // again.
            assertEquals(unread + 1, MessageUnReadCenter.getUnreadMsgCount(arrayOf("3001")))
            MessageUnReadCenter.clearUnreadMessage(arrayOf("3001"))
            // clearUnreadMessage notifies the observer, which now reports no unread messages.
            assertEquals(false, observed?.hasUnread)
        } finally {
            // Observers, login, time service and server are undone even when an assertion fails,
            // so later tests start from a clean state.
            MessageUnReadCenter.removeAllObserver()
            LoginOperation.forceLogoutIfNeed()
            TrueTimeService.resume()
            server.stop()
        }
    }
}
