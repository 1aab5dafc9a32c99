/*
 * Tests of the offline send queue under Robolectric. Each task is a SendQueueBean whose content
 * holds a SendMessageResult name. The Model that the SendModelCreator builds answers sendMessage
 * by parsing that name, so a task's outcome is fixed when the task is created. The first two tests
 * start a SendQueueManager on a database file of their own and call resume before adding tasks.
 * They poll the query lists until the worker thread has acted and dispose the manager at the end.
 * The third test runs GreenDaoDBMigrationHelper on an in-memory table of an older schema inside a
 * transaction.
 */
package com.ixrenix.apaas.sendqueue

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.ixrenix.apaas.sendqueue.core.SendModelCreator
import com.ixrenix.apaas.sendqueue.core.SendQueueManager
import com.ixrenix.apaas.sendqueue.core.addTask
import com.ixrenix.apaas.sendqueue.core.deleteTask
import com.ixrenix.apaas.sendqueue.core.querySendQueueList
import com.ixrenix.apaas.sendqueue.core.querySuccessList
import org.greenrobot.greendao.database.StandardDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The offline send queue: stored tasks are sent on its worker thread; a sent task moves to the
 * success list, a failed one stays in the queue as failed.
 */
@RunWith(RobolectricTestRunner::class)
class SendQueueManagerTest {

    /** A model that answers with the result stored in the task's content. */
    class Model(private val bean: SendQueueBean) : ISendQueueModel {
        override fun getRefrenceId() = bean.queueid
        override fun getLabel() = bean.title
        override fun getContent() = bean.content
        override fun setContent(content: String) { bean.content = content }
        override fun getSendtime() = bean.sendtime
        /**
         * valueOf throws when the content is not exactly a constant's name, so setContent can
         * change the outcome or break it.
         */
        override fun sendMessage() = SendMessageResult.valueOf(bean.content)
        override fun cancel() {}
    }

    /**
     * The content is the result's name, the sendtime is now, and the last argument is the Model
     * class's name.
     */
    private fun task(id: String, result: SendMessageResult) =
        SendQueueBean(id, "task $id", result.name, System.currentTimeMillis(), 0, 0, 0, Model::class.java.name)

    /**
     * Polls every 20 ms for up to five seconds and returns quietly on timeout, leaving the
     * assertions that follow to report the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        val until = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < until) Thread.sleep(20)
    }

    @Test
    fun sentTasksSucceedAndRefusedOnesFail() {
        val manager = SendQueueManager(RuntimeEnvironment.getApplication(), "sendqueue-test.db",
            object : SendModelCreator() {
                override fun create(bean: SendQueueBean) = Model(bean)
            })
        manager.resume()
        manager.addTask(task("ok", SendMessageResult.TRUE))
        manager.addTask(task("bad", SendMessageResult.FALSE))
        // Waits for both outcomes: one task in the success list and the other still queued with
        // the Failed code.
        waitFor { manager.querySuccessList().size == 1 && manager.querySendQueueList().any { it.status == ISendQueueModel.Status.Failed.code } }
        assertEquals(listOf("ok"), manager.querySuccessList().map { it.queueid })
        // single also checks that exactly one task remains queued, which shows that "ok" left the
        // queue when it succeeded.
        val pending = manager.querySendQueueList().single()
        assertEquals("bad", pending.queueid)
        assertEquals(ISendQueueModel.Status.Failed.code, pending.status)
        manager.dispose()
    }

    @Test
    fun aTaskDeletedWhileWaitingIsNotSent() {
        val sent = java.util.Collections.synchronizedList(mutableListOf<String>())
        // A latch of count one holds the first task's sendMessage on the worker thread, so the
        // next two tasks are still waiting when deleteTask runs.
        val gate = java.util.concurrent.CountDownLatch(1)
        val manager = SendQueueManager(RuntimeEnvironment.getApplication(), "sendqueue-delete.db",
            object : SendModelCreator() {
                // Kotlin delegation keeps every Model member and overrides only sendMessage.
                override fun create(bean: SendQueueBean) = object : ISendQueueModel by Model(bean) {
                    override fun sendMessage(): SendMessageResult {
                        gate.await()
                        // Appended on the worker thread and read on the test thread, hence the
                        // synchronized list.
                        sent += bean.queueid
                        return SendMessageResult.TRUE
                    }
                }
            })
        manager.resume()
        manager.addTask(task("first", SendMessageResult.TRUE))   // held at the gate while the next two wait
        val dropped = task("dropped", SendMessageResult.TRUE)
        manager.addTask(dropped)
        manager.addTask(task("last", SendMessageResult.TRUE))
        manager.deleteTask(dropped)
        // Releases the first send. The worker then takes the queued tasks that remain.
        gate.countDown()
        waitFor { "last" in sent }
        // The deleted task never reaches sendMessage, and the order of the other two is kept.
        assertEquals(listOf("first", "last"), sent.toList())
        manager.dispose()
    }

    @Test
    fun anUpgradeThatCannotCopyTheRowsBackKeepsTheOldTable() {
        // SQLiteDatabase.create(null) opens an in-memory database that lives only until close.
        val sqlite = SQLiteDatabase.create(null)
        // an older schema without the NOT NULL columns added since
        sqlite.execSQL("CREATE TABLE SEND_QUEUE_BEAN (QUEUEID TEXT PRIMARY KEY NOT NULL, TITLE TEXT)")
        sqlite.execSQL("INSERT INTO SEND_QUEUE_BEAN VALUES ('q1', 'visit')")
        sqlite.beginTransaction()   // as SQLiteOpenHelper runs onUpgrade
        try {
            // If migrate throws SQLException, setTransactionSuccessful is skipped and
            // endTransaction rolls back whatever migrate changed.
            GreenDaoDBMigrationHelper.getInstance().migrate(StandardDatabase(sqlite), SendQueueBeanDao::class.java)
            sqlite.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            sqlite.endTransaction()
        }
        sqlite.rawQuery("SELECT TITLE FROM SEND_QUEUE_BEAN", null).use {
            // generateSequence stops at the first null, which is when moveToNext returns false.
            // The use block closes the cursor. A single "visit" shows that the original row is
            // back.
            assertEquals(listOf("visit"), generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList())
        }
        sqlite.close()
    }
}
