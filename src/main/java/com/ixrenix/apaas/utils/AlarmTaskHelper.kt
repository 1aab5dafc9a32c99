/*
 * Runs callbacks repeatedly on a fixed period using exact one-shot alarms. add stores a Task keyed
 * by its request code and arms an alarm whose broadcast carries that code. The receiver registered
 * at init looks the task up, runs it, then arms the next alarm, so each period counts from the
 * previous run. remove drops the task and cancels its pending alarm. The task map is shared
 * between callers and the receiver.
 */
package com.ixrenix.apaas.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

object AlarmTaskHelper {

    /**
     * The class name doubles as the broadcast action, so only intents built by Task match the
     * registered filter.
     */
    private val BROADCAST_ACTION = javaClass.name
    private val alarmTaskExecutor = AlarmTaskExecutor() //Receiver
    private val tasks = ConcurrentHashMap<Int, Task>() //任务集合

    init {
        ApplicationContext.context.registerReceiver(
            alarmTaskExecutor,
            IntentFilter(BROADCAST_ACTION)
        )
    }

    //创建任务
    fun add(period: Long, runnable: () -> Unit): Int {
        // The key is the runnable's hash code, so adding the same lambda instance twice replaces
        // the earlier task and reuses its PendingIntent.
        val task = Task(period, runnable)
        val requestCode = task.requestCode
        tasks[requestCode] = task
        setupPeriod(task)
        return requestCode
    }

    //移除某个任务
    fun remove(requestCode: Int) {
        tasks.remove(requestCode)?.run {
            (ApplicationContext.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                .cancel(pendingIntent)
        }
    }

    //设置任务触发周期
    private fun setupPeriod(task: Task) {
        // The alarm counts uptime including deep sleep and wakes the device; for example, period
        // 60000 fires about one minute after now.
        with(task) {
            (ApplicationContext.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                .setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + period,
                    pendingIntent
                )
        }
    }

    //自定义任务
    class Task(val period: Long, val runnable: () -> Unit) {
        val requestCode get() = runnable.hashCode()
        val pendingIntent =
            PendingIntent.getBroadcast(
                ApplicationContext.context,
                requestCode,
                Intent().let {
                    it.putExtra("tag", requestCode)
                    it.action = BROADCAST_ACTION
                    it.`package` = ApplicationContext.context.packageName
                    it
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
    }

    //广播执行者
    class AlarmTaskExecutor : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (null == intent) return
            val tag = intent.getIntExtra("tag", 0)
            // Zero is the default when the extra is absent, so it is treated as no task.
            if (0 == tag) return
            val task = tasks[tag] ?: return
            task.runnable()
            AlarmTaskHelper.setupPeriod(task)
        }
    }
}
