/*
 * Runs a self-rearming one-minute alarm while the engine task is active and may refresh offline
 * data on each tick. onStartCommand registers a DataExecutor receiver for a package-scoped
 * broadcast and schedules a single exact alarm. Each time that broadcast arrives, DataExecutor
 * refreshes and schedules the next alarm. The chain goes on until onDestoryTask unregisters the
 * receiver and cancels the pending intent.
 */
package com.ixrenix.quarora.attendance.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import android.util.Log

import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.service.IEngineServiceTask
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.quarora.daemon.location.model.AppStateMonitorDao
import com.ixrenix.quarora.database.BaseDataSqliteHelper

/**
 *  每分钟定时检查并刷新离线数据
 */
class OfflineUpdateInBgTask: IEngineServiceTask {
    private val BROADCAST_ACTION = "com.ixrenix.apaas.EngineTaskService.OfflineUpdateInBgTask"
    private val INTERVAL = 60000
    private var pIntent: PendingIntent? = null
    private val PENDING_ID = 4368
    private lateinit var receiver: BroadcastReceiver
    private var duration = 1


    override fun onStartCommand(context: Context, intent: Intent?) {
        duration = 1
        receiver = DataExecutor()
        context.registerReceiver(receiver, IntentFilter(BROADCAST_ACTION))
        startTimer(context)
    }

    override fun onDestoryTask(context: Context) {
        stopTimer(context)
    }


    private fun startTimer(context: Context){
        val intent = Intent()
        intent.action = BROADCAST_ACTION
        intent.setPackage(context.packageName)
        // The fixed request code and FLAG_UPDATE_CURRENT make every call reuse the same
        // PendingIntent. Rescheduling therefore replaces the pending alarm instead of adding
        // another, and stopTimer can cancel it through the last stored pIntent.
        pIntent = PendingIntent.getBroadcast(context, PENDING_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        Log.d("OfflineUpdateInBgTask", "engine service start timer: " + (SystemClock.elapsedRealtime() + INTERVAL))
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Each alarm fires only once; it repeats because DataExecutor calls startTimer again after
        // every tick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, pIntent) //休眠模式也需要唤醒的情况
        }else {
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, pIntent)
        }
    }

    private fun stopTimer(context: Context){
        // Unregistering a receiver that was never registered throws, and so does reading receiver
        // before onStartCommand has set it; either exception is caught and logged.
        try {
            context.unregisterReceiver(receiver)
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.cancel(pIntent)
        }catch (e: Exception){
            Log.d("OfflineUpdateInBgTask", "pIntent maybe null :" + e.message)
        }
    }

    internal inner class DataExecutor: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.d("OfflineUpdateInBgTask", "engine service receive task:")
            refreshOfflineDatas()
            // The next alarm is set after the refresh finishes, so ticks come about 60000 ms after
            // the previous one ends rather than on a fixed grid.
            startTimer(context)
        }
    }

    //最新状态为3001且距当前时间超过1小时则不刷新离线数据，否则刷新
    private fun refreshOfflineDatas(){
        // Fetches the newest AppStateMonitor row for the current account's mbCode. No row, a
        // different state or any exception yields false, and false lets the refresh run.
        val isRefresh = try {
            var appStateList = BaseDataSqliteHelper.getInstance(
                    QuaroraApplication.getInstance().applicationContext
            ).appStateMonitorDao.queryBuilder()
                    .where(
                            AppStateMonitorDao.Properties.Mbcode.eq(
                                    UserInfo.getAccountInfo()?.mbCode
                            )
                    ).orderDesc(AppStateMonitorDao.Properties.Timestamp).limit(1).build().list()

            if (appStateList.size != 0 && appStateList[0].state == "3001"){
                val currentTime = TrueTimeService.getTime()
                // One hour is 3,600,000 ms. For example, a "3001" row stamped 3,700,000 ms before
                // the TrueTimeService time gives true, and the refresh is skipped.
                currentTime - appStateList[0].timestamp.toLong() > 1 * 60 * 60 * 1000
            }else{
                false
            }
        }catch (e: java.lang.Exception){
            e.printStackTrace()
            false
        }

        if (!isRefresh){
            OfflineData.updateOfflineDataByInterval()
        }
    }
}
