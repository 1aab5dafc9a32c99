/*
 * Checks two ways a message's detail opens. MessageDetailRouter looks up the screen registered for
 * a message type and, for a notice, opens the page named by the message from the user's page index
 * as a FormPageActivity2. ActivityCusMsgInnerService starts the customer message screen and
 * reports the shown message back through a callback. Started activities are read from
 * Robolectric's shadow of the host activity.
 */
package com.ixrenix.apaas.engine

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.core.persistence.PersModule
import com.ixrenix.apaas.engine.message.core.MessageDetailRouter
import com.ixrenix.apaas.engine.message.customermessage.ActivityCusMsgInnerService
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageDetailActivity
import com.ixrenix.apaas.utils.appDatabasePath
import com.ixrenix.quarora.controller.NoticeDetailController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A message's detail: the link its group registered, and the customer message screen. */
@RunWith(RobolectricTestRunner::class)
class EngineMessagesTest {
    /**
     * Built per test, since JUnit makes a new instance for each test; started intents queue on
     * this activity's shadow.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aMessageOpensThePageOfTheLinkItsTypeRegistered() {
        // the link NativeRegister registers for notices at start
        MessageDisplayRegister.registerMessageLink(arrayOf("4001"), NoticeDetailController::class.java)
        val persistence = PersModule()
        // The login as "u1" comes before the insert opens BizDB-u1.db, and the finally block logs
        // out again even when an assertion fails.
        persistence.onUserLogIn("u1")
        try {
            SQLiteDatabase.openDatabase(appDatabasePath("BizDB-u1.db"), null, SQLiteDatabase.OPEN_READWRITE).use {
                // The pageindex row gives page N1 the title "Notice", which the router copies into
                // the NavParam checked below.
                it.execSQL("insert into pageindex (pagecode, title, pagetype, status) values ('N1', 'Notice', '200', '1')")
            }
            MessageDetailRouter.showDetail(activity, "4001", mapOf("pagecode" to "N1", "id" to "9"))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(FormPageActivity2::class.java.name, started.component!!.className)
            assertEquals("Notice", started.getParcelableExtra<FormPageNavHelper.NavParam>(FormPageNavHelper.navParam)!!.title)
            // a type no message group knows opens nothing
            MessageDetailRouter.showDetail(activity, "9999", mapOf("pagecode" to "N1"))
            // nextStartedActivity takes each intent off the queue as it reads it, so null here
            // means the unknown type "9999" started nothing after the first intent was taken.
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            persistence.onUserLogOut()
        }
    }

    @Test
    fun aCustomerMessageShowsItsDetailAndCountsAsChecked() {
        var checked: Bundle? = null
        // The callback gets the checked bundle; reading "content" back from it shows the same
        // message reached the callback.
        ActivityCusMsgInnerService.startCustomerMessageActivity(activity,
            Bundle().apply { putString("title", "Stock low"); putString("content", "Store 1001") }) { checked = it }
        val intent = shadowOf(activity).nextStartedActivity
        // Building the detail screen from the started intent shows the bundle's "title" became the
        // screen's title.
        val detail = Robolectric.buildActivity(CustomerMessageDetailActivity::class.java, intent).setup().get()
        assertEquals("Stock low", detail.title)
        assertEquals("Store 1001", checked!!.getString("content"))
    }
}
