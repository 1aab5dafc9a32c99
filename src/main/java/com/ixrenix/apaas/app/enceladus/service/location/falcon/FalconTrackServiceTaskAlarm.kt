/*
 * Schedules and cancels a repeating wakeup alarm that broadcasts to FalconTrackUploadTaskReceiver.
 * Both operations rebuild a PendingIntent with the same request code and target, so AlarmManager
 * treats them as one alarm and cancel removes what start set.
 */
package com.ixrenix.apaas.app.enceladus.service.location.falcon

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.ixrenix.apaas.utils.ApplicationContext

object FalconTrackServiceTaskAlarm {

    /**
     * FLAG_UPDATE_CURRENT reuses a matching pending intent rather than creating a second one.
     */
    private fun getFalconTrackServicePIntent(): PendingIntent {
        val intent = Intent(getContext(), FalconTrackUploadTaskReceiver::class.java)
        return PendingIntent.getBroadcast(
            ApplicationContext.getContext(),
            10011,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun startFalconTrackServiceTask(period: Long) {
        val alarmManager = getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancelling first makes a repeated start replace the old schedule instead of adding
        // another.
        alarmManager.cancel(getFalconTrackServicePIntent()) // 先取消
        // The first broadcast is due at once, then about every period milliseconds; inexact
        // repetition lets the system shift deliveries, and the wakeup type fires even while the
        // device sleeps.
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime(),
            period,
            getFalconTrackServicePIntent()
        )
    }

    fun cancelFalconTrackServiceTask() {
        val alarmManager = getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getFalconTrackServicePIntent())
    }

    private fun getContext() = ApplicationContext.getContext()
}
