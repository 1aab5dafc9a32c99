/*
 * Shows the clock-in or clock-out reminder when a reminder alarm from AttendanceTimerTask fires.
 * It reads the "type$time" value from the intent type and picks the message from the part before
 * '$'. It then posts a notification whose tap opens ViewPagerIndicatorActivity.
 */
package com.ixrenix.quarora.attendance.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.engine.util.NotiUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;

public class TaskReceiver extends BroadcastReceiver {

    private static final String TAG = "TaskReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        //获取保存在intent中的信息
        String type = intent.getType();
        // An intent with no type carries no reminder, so nothing is shown.
        if (TextUtils.isEmpty(type)){
            return;
        }
        // The second part holds the scheduled time and is only logged.
        String[] split = type.split("\\$");
        Log.v(TAG,"定时任务接收响应通知->Time："+split[1]);
        // Any type other than "work" gets the clock-out text.
        if(split[0].equals("work")){
            // Ids 100 and 101 are posted as 110 and 111, so a new reminder of each kind replaces
            // the last one of the same kind.
            int NOTIFY_SIGN_REMIND_UP_WORK_ID = 100;
            showMessageNotification(context, NOTIFY_SIGN_REMIND_UP_WORK_ID, MultiLanguageKt.translate(context.getResources().getString(R.string.sign_up_remind_content)), MultiLanguageKt.translate(context.getResources().getString(R.string.sign_remind_title)));
        } else {
            int NOTIFY_SIGN_REMIND_DOWN_WORK_ID = 101;
            showMessageNotification(context, NOTIFY_SIGN_REMIND_DOWN_WORK_ID, MultiLanguageKt.translate(context.getResources().getString(R.string.sign_out_remind_content)), MultiLanguageKt.translate(context.getResources().getString(R.string.sign_remind_title)));
        }


    }

    private void showMessageNotification(Context context,  int notifyId, String notifyMessage, String title) {
        try {

            // The activity class is looked up by name; if it cannot be found, the exception is
            // caught and no notification is posted.
            Intent mIntent = new Intent(context, Class.forName("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity"));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);


            // The vibration pattern waits 0 ms, vibrates 1000 ms, pauses 1000 ms, then vibrates
            // 500 ms. Auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotiUtil.Companion.createNotiID(context, "com.ixrenix.apaas", "AttendanceNotify"))
                    .setSmallIcon(com.ixrenix.apaas.vm.R.drawable.ic_noti_small)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.ixrenix.apaas.vm.R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(notifyMessage)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVibrate(new long[]{0, 1000, 1000, 500})
                    .setTicker(notifyMessage)
                    .setAutoCancel(true);

            Notification notification = builder.build();
            notificationManager.notify(notifyId + 10, notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
