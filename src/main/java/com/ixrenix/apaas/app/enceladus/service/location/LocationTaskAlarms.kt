/*
 * Manages two timers for persistent location. One is an AlarmTaskHelper task that builds user
 * records and deletes expired ones. The other is a repeating AlarmManager alarm that broadcasts to
 * TaskUploadReceiver. Each start cancels its own earlier timer first, so starting again changes
 * the period without stacking timers.
 */
package com.ixrenix.apaas.app.enceladus.service.location

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.SystemClock
import com.ixrenix.apaas.app.enceladus.service.location.record.FormatLbsRecGenerator
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.utils.AlarmTaskHelper
import com.ixrenix.apaas.utils.ApplicationContext

/**
 * 常驻定位的两个定时任务：按周期把定位点整理成位置记录（并清理 7 天前的数据），
 * 以及按周期广播给 TaskUploadReceiver 上报位置包。
 */
object LocationTaskAlarms {

    private const val UPLOAD_REQUEST_CODE = 10021
    /**
     * Holds the code from AlarmTaskHelper.add; null means no record task is scheduled.
     */
    private var recordTaskCode: Int? = null

    private val recordTask: () -> Unit = {
        FormatLbsRecGenerator().generateUserRecord()
        PersistentLocRepository.delExpiredTimeRecs()
    }

    /**
     * Built fresh on each call, but with the same context, request code and target component, so
     * the system treats it as the same PendingIntent. That match is what lets cancel remove the
     * alarm set earlier.
     */
    private fun uploadIntent(): PendingIntent = PendingIntent.getBroadcast(
        ApplicationContext.getContext(),
        UPLOAD_REQUEST_CODE,
        Intent(ApplicationContext.getContext(), TaskUploadReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private fun alarmManager() =
        ApplicationContext.getContext().getSystemService(android.content.Context.ALARM_SERVICE) as AlarmManager

    fun startPersistentLocTaskAlarm(period: Long) {
        // Cancelling first keeps a restart from leaving two record tasks running.
        cancelPersistentLocTaskAlarm()
        recordTaskCode = AlarmTaskHelper.add(period, recordTask)
    }

    fun cancelPersistentLocTaskAlarm() {
        recordTaskCode?.let { AlarmTaskHelper.remove(it) }
        recordTaskCode = null
    }

    fun startUploadTaskAlarm(period: Long) {
        val alarmManager = alarmManager()
        alarmManager.cancel(uploadIntent())
        // The alarm is inexact and runs on the elapsed-time clock, waking the device. The first
        // firing comes about one period from now; for example, a period of 180000 ms gives roughly
        // three minutes. The system may shift or batch firings.
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + period,
            period,
            uploadIntent()
        )
    }

    fun cancelUploadTaskAlarm() {
        alarmManager().cancel(uploadIntent())
    }
}
