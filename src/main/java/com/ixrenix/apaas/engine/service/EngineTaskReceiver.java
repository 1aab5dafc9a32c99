/*
 * Broadcast receiver whose onReceive does nothing, holding a static list of alarm PendingIntents
 * shared by every instance. A static helper cancels each listed intent with AlarmManager and then
 * empties the list.
 */
package com.ixrenix.apaas.engine.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EngineTaskReceiver extends BroadcastReceiver
{
    private final static String TAG = EngineTaskReceiver.class.getSimpleName();

    /**
     * Static, so the list is shared across every receiver instance in the process.
     */
    private static List<PendingIntent> alarmIntentList = new ArrayList<>();

    public EngineTaskReceiver()
    {
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
    
    private static void cancelTimer(Context context,PendingIntent alarmIntent)
    {
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // A null entry is skipped instead of being passed to AlarmManager.cancel.
        if (alarmIntent != null)
        {
            manager.cancel(alarmIntent);
        }
    }

    private static void cancelScheduleTimer(final Context context) {
        // The Runnable is run directly, so the cancellation happens on the calling thread before
        // this method returns.
        new Runnable() {
            @Override
            public void run() {
                synchronized(this) {
                    if (alarmIntentList != null) {
                        Log.d(TAG, "need to clean size: " + alarmIntentList.size());
                        for (PendingIntent item : alarmIntentList) {
                            cancelTimer(context, item);
                        }
                    }
                    // Cleared after cancelling, so a later call does not cancel the same intents
                    // again.
                    alarmIntentList.clear();
                }
            }
        }.run();
    }
}
