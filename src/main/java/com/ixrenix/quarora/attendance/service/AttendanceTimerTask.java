/*
 * Schedules the daily clock-in and clock-out reminder alarms for the logged-in user.
 * onStartCommand registers a repeating alarm near midnight that broadcasts to MainTaskReceiver,
 * and right away schedules today's reminders. Each midnight broadcast cancels the pooled reminder
 * alarms and rebuilds them from fresh sign-remind data. Each reminder time is the sign time moved
 * by the user's early or delay minutes, read from per-user SPUtils preferences. The static
 * alarmIntentList is the state shared by the scheduling and cancelling paths, while alarmIntent is
 * only set once onStartCommand has run.
 */
package com.ixrenix.quarora.attendance.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.ixrenix.apaas.engine.service.IEngineServiceTask;
import com.ixrenix.apaas.engine.util.DateUtil;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.quarora.attendance.SignRemindsDataGenerator;
import com.ixrenix.quarora.attendance.bean.ScheduleBean;
import com.ixrenix.quarora.attendance.bean.SignRemindBean;
import com.ixrenix.quarora.util.SPUtils;

import java.io.File;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceTimerTask implements IEngineServiceTask {

    private static final String TAG = "AttendanceTimerTask";
    //每天0点触发的主定时任务
    private PendingIntent alarmIntent;
    /**
     * Static so the static MainTaskReceiver, which has no task instance, can cancel the same pool;
     * it holds only alarms added in this process.
     */
    private static ArrayList<PendingIntent> alarmIntentList = new ArrayList<>();

    @Override
    public void onStartCommand(Context context, Intent intent) {
        timerExecution(context);
        startCurrentDayScheduleTimer(context);
        System.out.println("定时服务service已经启动：onStartCommand");
    }

    @Override
    public void onDestoryTask(Context context) {
        cancelTimer(context, alarmIntent);
        cancelScheduleTimer(context);
        System.out.println("定时服务service已经销毁：onDestroy");
    }


    /**
     * 启动一个每次24小时，每天0点执行一次的循环定时器
     * 每次触发时通过广播（MainTaskReceiver）：
     * 1.清理掉现有的定时提醒任务
     * 2.获取最新的签到提醒数据，更新当天的签到定时任务
     * @param context
     */
    private void timerExecution(Context context) {
        try {
            Log.d(TAG, "start timer Execution");
            // 获取AlarmManager系统服务
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, MainTaskReceiver.class);
            // Request code 0 with the same intent gives a matching PendingIntent on each call, so
            // AlarmManager replaces the earlier repeating alarm instead of adding a second one.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            Calendar calendar1 = Calendar.getInstance();

            Calendar calendar2 = (Calendar) calendar1.clone();

            calendar2.set(Calendar.HOUR_OF_DAY, 0);

            calendar2.set(Calendar.MINUTE, 0);

            calendar2.set(Calendar.SECOND, 0);

            calendar2.set(Calendar.MILLISECOND, 0);

            // Example: at 14:30 today's 00:00 is already past, so one day is added and the first
            // run is tomorrow at 00:00; at exactly 00:00:00.000 it is not before now and stays
            // today.
            if (calendar2.before(calendar1)) {

                calendar2.add(calendar2.DATE, 1);

            }

            // Inexact repeating lets the system shift delivery, so the daily rebuild may run a
            // while after midnight; the interval is 86,400,000 ms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar2.getTime().getTime(), 24 * 60 * 60 * 1000, alarmIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载推送签到提醒类型和时间类型
     * 类型:上班，下班，即 time:上班打卡时间，offtime：下班打卡时间
     * @param context
     *
     */

    private static void startCurrentDayScheduleTimer(final Context context) {
        // The Runnable is only called through run() below, so all scheduling happens on the
        // caller's thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //签到数据的显示
                List<SignRemindBean> signRemind = SignRemindsDataGenerator.getSignremindsData();
                List<ScheduleBean> scheduleLists = filterScheduleLists(signRemind);
                if (scheduleLists != null && scheduleLists.size() > 0) {

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    //重置定时任务
                    synchronized (this) {
                        for (ScheduleBean bean : scheduleLists) {
                            Intent intent = new Intent(context, TaskReceiver.class);
                            // The type string, such as "work$<time>", makes each reminder's intent
                            // distinct, and TaskReceiver splits it on '$' to pick the message. The
                            // request code comes from the numeric schedule id, and
                            // FLAG_UPDATE_CURRENT updates a matching existing PendingIntent.
                            intent.setType(bean.getType() + "$" + bean.getScheduleTime());
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf(bean.getScheduleId()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            String type = bean.getType();
                            String scheduleTime = bean.getScheduleTime();
                            Calendar calendar1 = Calendar.getInstance();
                            Calendar calendar2 = (Calendar) calendar1.clone();
                            Date dateAfter = scheduleTime == null ? null : DateUtil.str2Date(scheduleTime, "yyyy-MM-dd HH:mm:ss");
                            // A null time comes from a missing sign time or a failed parse in
                            // generateTimebyInterval; that entry is skipped and the rest are still
                            // scheduled.
                            if (dateAfter == null) {
                                continue;
                            }
                            calendar1.setTime(dateAfter);
                            //如果定时任务的延时时间小于当前时间，不添加到定时任务
                            if (calendar1.after(calendar2)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                            calendar1.getTime().getTime(), pendingIntent);
                                } else {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar1.getTime().getTime(), pendingIntent);
                                }
                                //建立当天schedule的pendingIntent保留池
                                alarmIntentList.add(pendingIntent);
                                String msg = "已添加定时提醒任务：id->"+ bean.getScheduleId() + "类型->:" + type + "time->" + scheduleTime;
                                System.out.println(msg);
                                writeFile(context,msg);
                            }
                        }
                    }
                }
            }
        };
        runnable.run();
    }

    /**
     * new PrintWriter on the path truncates the file, so taskLog.txt only ever holds the last
     * message written. Any exception is caught and logged, and scheduling carries on.
     */
    private static void writeFile(Context context, String msg) {
        String path = getDiskCacheDir(context);
        String fName = path +"/taskLog.txt";
        Log.v(TAG, fName);
        try {
            File file = new File(path);
            file.mkdirs();
            File logfile = new File(fName);
            if (!logfile.exists()) {
                logfile.createNewFile();
            }

            PrintWriter writer = new PrintWriter(fName, "UTF-8");
            writer.println(msg);
            writer.close();
            Log.v(TAG,"writeFile success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG,"writeFile fail");
        }
    }


    /**
     * Both branches return the internal cache directory, so the result does not depend on the
     * external storage state.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /***
     * 过滤提醒类型
     * @param signRemindBeanList
     * @return
     */
    private static List<ScheduleBean> filterScheduleLists(List<SignRemindBean> signRemindBeanList) {
        // Returns null when no login info can be read, when both reminder switches are 0, or when
        // the input list is null or empty. Each SignRemindBean gives up to two entries. Example:
        // id 7, sign 09:00, off 18:00 and the default "10" minutes give "work" id 7 at 08:50 and
        // "offwork" id 8 at 18:10.
        List<ScheduleBean> schedule = null;
        String loginUserInfoID = "";

        try {
            JSONObject jobj = new JSONObject(UserInfoDB.getLastLoginInfo().getAccountInfoStr());
            AccountInfo accountInfo = AccountInfo.Companion.fromJSON(jobj);
            loginUserInfoID = accountInfo.getUserInfoID() + "sp_work_remind";
        } catch (JSONException | UserInfoMissingException e) {
            e.printStackTrace();
        }
        // The key stays empty only if reading or parsing the last login info threw, so no user
        // preferences can be looked up.
        if (loginUserInfoID.equals("")) {
            return null;
        }

        int onPunchRemind = SPUtils.getInt(ApplicationContext.Companion.getContext(), loginUserInfoID, "sp_on_work", 1);
        int offPunchRemind = SPUtils.getInt(ApplicationContext.Companion.getContext(), loginUserInfoID, "sp_off_work", 1);
        String early_min = SPUtils.getString(ApplicationContext.Companion.getContext(), loginUserInfoID, "sp_remind_early_time", "10");
        String delay_min = SPUtils.getString(ApplicationContext.Companion.getContext(), loginUserInfoID, "sp_remind_delay_time", "10");
        // Bitwise OR is zero only when both switches are 0. The default 1 leaves a reminder on,
        // and only the value 1 adds that reminder below.
        if ((onPunchRemind | offPunchRemind) == 0) {
            return null;
        }
        if (signRemindBeanList != null && signRemindBeanList.size() > 0) {
            schedule = new ArrayList<>();
            for (SignRemindBean bean : signRemindBeanList) {
                int localNotiID = bean.getId();
                if (onPunchRemind == 1) {
                    //上班打卡
                    ScheduleBean scheduleBean1 = new ScheduleBean();
                    scheduleBean1.setType("work");
                    scheduleBean1.setScheduleId(String.valueOf(localNotiID));
                    scheduleBean1.setScheduleTime(generateTimebyInterval(bean.getSigndatetime(), early_min, 0));
                    schedule.add(scheduleBean1);
                }
                if (offPunchRemind == 1) {
                    //下班打卡
                    ScheduleBean scheduleBean2 = new ScheduleBean();
                    scheduleBean2.setType("offwork");
                    scheduleBean2.setScheduleId(String.valueOf(localNotiID + 1));
                    scheduleBean2.setScheduleTime(generateTimebyInterval(bean.getSignoffdatetime(), delay_min, 1));
                    schedule.add(scheduleBean2);
                }
            }
        }
        return schedule;
    }


    /**
     * 取消定时任务
     *
     * @param context
     */
    private static void cancelTimer(Context context, PendingIntent alarmIntent) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alarmIntent is still null if onStartCommand never ran before destroy.
        if (alarmIntent != null) {
            alarm.cancel(alarmIntent);
        }
    }

    /**
     * 取消定时任务
     *
     * @param context
     */
    private static void cancelScheduleTimer(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //重置定时任务
                synchronized (this) {
                    // Cancels every pooled alarm, then clears the pool so the next rebuild starts
                    // empty.
                    if (alarmIntentList != null) {
                        Log.d(TAG, "need to clean size: " + alarmIntentList.size());
                        for (PendingIntent pendingIntent : alarmIntentList) {
                            cancelTimer(context, pendingIntent);
                        }
                    }
                    alarmIntentList.clear();
                }
            }
        };
        runnable.run();
    }

    //时间换算
    private static String generateTimebyInterval(String timestr, String min, int isafter) {
        String format = "yyyy-MM-dd HH:mm:ss";
        try {
            long timeStamp = DateUtil.date2Stamp(timestr, format);
            if (isafter == 0) {
                timeStamp -= Integer.valueOf(min) * 60 * 1000;
            } else {
                timeStamp += Integer.valueOf(min) * 60 * 1000;
            }
            // DateUtil.paseStamp2Date takes the millisecond stamp as a string and formats it back
            // into the same pattern.
            String date = String.valueOf(timeStamp);
            return DateUtil.paseStamp2Date(date, format);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    //主要任务的回调
    public static class MainTaskReceiver extends BroadcastReceiver {
        /**
         * Fired by the daily alarm. Cancelling first means reminders from the previous day or from
         * changed settings do not survive the rebuild.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Main task alarmManager worked,and receiver work well");

            //1.清理掉现有的定时提醒任务
            cancelScheduleTimer(context);

            //2.获取最新的签到提醒数据，更新当天的签到定时任务
            startCurrentDayScheduleTimer(context);
        }
    }

}
