/*
 * Returns a notification channel id. On Android O and later it first registers a high-importance
 * channel, which notifications there require; on older releases the given id comes back unchanged.
 */
package com.ixrenix.apaas.engine.util

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

class NotiUtil {
    companion object {
        //如果出现找不到通知id的问题，需要先建一个渠道，根据你的项目具体情况设置
        fun createNotiID(context: Context, notifyID: String, notifyName: String): String {
            var channelId: String = notifyID
            // Channels exist only from API 26, and the TargetApi annotation on the helper relies
            // on this guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createNotificationChannel(context, notifyID, notifyName)
            }
            return channelId
        }

        //如果出现找不到通知id的问题，需要先建一个渠道，根据你的项目具体情况设置
        @TargetApi(Build.VERSION_CODES.O)
        private fun createNotificationChannel(
            context: Context,
            channelId: String,
            channelName: String
        ): String {
            val chan = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH
            )
            chan.lightColor = Color.BLUE
            // Private visibility hides notification content on a secure lock screen.
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Calling this again for an existing id does not fail, so createNotiID can run on
            // every start.
            manager.createNotificationChannel(chan)
            return channelId
        }
    }
}
