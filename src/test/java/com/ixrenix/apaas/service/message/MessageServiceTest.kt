package com.ixrenix.apaas.service.message

import android.os.Looper
import backend.BackendServer
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The message service of a logged-in user against the backend stand-in, which here also serves
 * as the message server (the business host on the message port, 7001, as the app derives it).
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
        assertTrue(done)
        return error
    }

    @Test
    fun newMessagesAreKeptCountedUnreadAndConfirmed() {
        val server = BackendServer(7001).apply { start() }
        val service = MessageService()
        try {
            QuaroraServicese.startup()
            BizHttpAddress.bizEndpoint = server.baseUrl
            val login = BizTaskGroup().request(BizServiceTask::class) {
                it.postBizURIRequest2("/api/auth/login", mapOf("username" to "demo", "password" to "demo1234"))
            }.dataAsMap()
            TokenStore.store(login["token"] as String, login["tokenexpires"] as String, login["refreshtoken"] as String)

            service.userLogin("A1001-POS1001")
            var observed: UnreadObserveResult? = null
            MessageUnReadCenter.addObserver("test", arrayOf("3001")) { observed = it }

            assertNull(refresh())
            assertEquals("Welcome", MessageService.Msg.findLastMessage(listOf("3001"))?.title)
            assertEquals(1, MessageUnReadCenter.getUnreadMsgCount(arrayOf("3001")))
            assertEquals(true, observed?.hasUnread)

            assertNull(refresh())
            assertEquals(1, MessageUnReadCenter.getUnreadMsgCount(arrayOf("3001")))
            MessageUnReadCenter.clearUnreadMessage(arrayOf("3001"))
            assertEquals(false, observed?.hasUnread)
        } finally {
            MessageUnReadCenter.removeAllObserver()
            service.userLogout()
            server.stop()
        }
    }
}
