/*
 * Checks that the send-queue screen lists a stored task. The test initialises SendQueueService for
 * a user, saves one failed task straight through the manager's repository, and lets showQueueUi
 * build the launch intent from a plain activity. It then starts SendQueueListActivity with that
 * intent and counts the ListView's rows. The service is destroyed at the end.
 */
package com.ixrenix.apaas.service.sendqueue

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import com.ixrenix.apaas.sendqueue.ISendQueueModel
import com.ixrenix.apaas.sendqueue.SendQueueBean
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.service.sendqueue.ui.SendQueueListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The send-queue screen lists the tasks still waiting or failed. */
@RunWith(RobolectricTestRunner::class)
class SendQueueListActivityTest {
    @Test
    fun pendingTasksAreListed() {
        SendQueueService.init("screen-user")
        SendQueueService.sendQueueManager!!.repository.save(
            SendQueueBean("q1", "拜访记录", "{}", System.currentTimeMillis(), 0, ISendQueueModel.Status.Failed.code, 1, "none"))
        val starter = Robolectric.buildActivity(Activity::class.java).setup().get()
        SendQueueService.showQueueUi(starter, "sending", arrayOf("没有数据", ""))
        // Under Robolectric, starting an activity only records the intent. nextStartedActivity
        // takes it so the screen is built with the same extras.
        val intent: Intent = shadowOf(starter).nextStartedActivity
        val screen = Robolectric.buildActivity(SendQueueListActivity::class.java, intent).setup().get()
        // Runs any work the screen posted to the main looper before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle()
        val list = screen.findViewById<ListView>(R.id.listview)
        assertEquals(1, list.adapter.count)
        SendQueueService.destory()
    }
}
