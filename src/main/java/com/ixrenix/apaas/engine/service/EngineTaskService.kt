/*
 * A foreground service runs a set of background engine tasks and stops itself at the next
 * midnight. Each start command posts a notification, makes sure a dedicated handler thread exists,
 * creates the tasks listed by EngineTaskManager by reflection inside a coroutine, and posts each
 * task's start onto that thread. It also binds the guardian service and arms an exact alarm. When
 * the alarm's broadcast arrives, the receiver unbinds the guardian and calls stopSelf. onDestroy
 * then posts every task's destroy call to the same thread before quitting it. The binder hands
 * bound clients the logged-in user's mbcode.
 */
package com.ixrenix.apaas.engine.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL
import com.ixrenix.apaas.engine.IEngineTaskServiceAIDL
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.service.sdb.EngineTaskDB
import com.ixrenix.apaas.engine.util.NotiUtil
import com.ixrenix.apaas.utils.DateUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EngineTaskService : Service() {

    private var handlerThread: HandlerThread? = null

    private var handler: Handler? = null

    /**
     * Maps each task name to its live instance. A duplicate name overwrites the earlier instance,
     * so only the last one receives onDestoryTask.
     */
    private val runningTask = mutableMapOf<String, IEngineServiceTask>()

    /**
     * Notification id passed to startForeground, which rejects zero.
     */
    private val TASK_ID = android.R.attr.cacheColorHint
    /**
     * Channel id handed to NotiUtil.createNotiID together with NOTI_NAME; NOTI_NAME is also used
     * as the log tag.
     */
    private val NOTI_ID = "com.ixrenix.apaas"

    private val NOTI_NAME = "EngineTaskService"

    /**
     * Fixed request code for the stop alarm. Repeated start commands therefore produce an equal
     * PendingIntent, and AlarmManager replaces the pending alarm instead of adding another one.
     */
    private val AUTO_STOP_SERVICE_REQ_CODE = 11111

    //使用一个广播接收内部事件,用来清理服务
    private var stopServiceSelf : BroadcastReceiver? = StopServiceReceiver()

    override fun onCreate() {
        super.onCreate()
        val homeIntent = Intent(
            this,
            Class.forName("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity")
        )
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(this, 0, homeIntent, 0)

        // The service goes foreground as soon as it is created, using the default activity;
        // onStartCommand later rebuilds the notification with the requested target.
        val noti = NotificationCompat.Builder(this,
            NotiUtil.createNotiID(this,NOTI_ID, NOTI_NAME))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSmallIcon(R.drawable.ic_noti_small)
            .setContentTitle(getText(R.string.app_name))
            .setContentText(getString(R.string.service_working_hint))
            .setContentIntent(pendingIntent)
            .build()
        Log.d(NOTI_NAME, "engine service has start")
        startForeground(TASK_ID,noti)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(NOTI_NAME,"service on start in first line")
        //FN:计算服务启动时间
        EngineTaskDB.addServiceStartRecord()
        //通知栏点击后打开的目标Activity
        val target = intent?.getStringExtra("target")
        var targetClassName: String
        // Without a "target" extra, including the null intent a sticky restart delivers, the
        // default activity is used. Class.forName throws if the name cannot be resolved.
        targetClassName = if (target == null) {
            "com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity"
        } else {
            target
        }
        val homeIntent = Intent(
            this,
            Class.forName(targetClassName)
        )
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(this, 0, homeIntent, 0)
        val noti = NotificationCompat.Builder(this,
            NotiUtil.createNotiID(this,NOTI_ID, NOTI_NAME))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSmallIcon(R.drawable.ic_noti_small)
            .setContentTitle(getText(R.string.app_name))
            .setContentText(getString(R.string.service_working_hint))
            .setContentIntent(pendingIntent)
            .build()
        Log.d(NOTI_NAME, "engine service has start")
        startForeground(TASK_ID,noti)

        // The thread is created only once per service instance. Later start commands reuse it, so
        // all task callbacks run one after another on a single looper.
        if (handlerThread == null) {
            handlerThread = HandlerThread("ENGINE_TASK")
            handlerThread?.start()
            handler = Handler(handlerThread!!.looper)
        }
        //start executing tasks
        execEngineTasks(intent)
        //绑定守护服务
        isConnected = bindService(Intent(this, EngineGuardianService::class.java), connection, Context.BIND_AUTO_CREATE)
        //设置完成任务的alatm
        setMainTaskAlarm()
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again with a null intent, which reaches the tasks unchanged.
        return START_STICKY
    }

    /**
     * @desc 定闹钟,在指定时间关闭这个服务
     **/
    private fun setMainTaskAlarm() {
        if (stopServiceSelf == null) {
            stopServiceSelf = StopServiceReceiver()
        }
        val stopActionStr = STOP_SERVICE_ACTION
        registerReceiver(stopServiceSelf, IntentFilter(stopActionStr))
        val systemService = applicationContext.getSystemService(Context.ALARM_SERVICE)
        val alarmManager = systemService as AlarmManager
        val intent = Intent(stopActionStr)

        val pIntent = PendingIntent.getBroadcast(applicationContext, AUTO_STOP_SERVICE_REQ_CODE,
            intent, PendingIntent.FLAG_UPDATE_CURRENT)
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The time is wall-clock millis, matching RTC_WAKEUP. On Android 6.0 and later the
            // alarm still fires while the device is dozing.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, DateUtil.getNextDayStartTime("0:0"),pIntent)
        }else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, DateUtil.getNextDayStartTime("0:0"),pIntent)
        }
    }

    companion object{
        @JvmStatic val STOP_SERVICE_ACTION = "stopEngineService"
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d("test_binder", "${name?.className} onServiceDisconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            IEngineGuardianServiceAIDL.Stub.asInterface(service)
            Log.d("test_binder", "${name?.className} onServiceConnected")
        }
    }

    private var isConnected = false

    /**
     * quitSafely lets messages already in the queue finish, so the onDestoryTask calls posted by
     * stopEngineTasks run before the looper stops. Failures from unregistering, such as a receiver
     * that was never registered, are swallowed.
     */
    override fun onDestroy() {
        Log.d(NOTI_NAME, "EngineTaskService on destory has been called")
        try {
            if (stopServiceSelf != null) {
                unregisterReceiver(stopServiceSelf)
                stopServiceSelf = null
            }
        }catch(e : Exception){
        }
        stopEngineTasks()
        //去掉通知栏
        stopForeground(true)
        //关闭所有handler里面的task
        handlerThread?.quitSafely()
        super.onDestroy()
    }

    override fun onTrimMemory(level: Int) {
        Log.d("EngineTaskService","Service memory level is :$level")
        super.onTrimMemory(level)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d("EngineTaskService","App has been swipe out! service may die")
        super.onTaskRemoved(rootIntent)
    }

    //用来通信: the guardian service binds this service and asks it for the user's mbcode
    private val binder = object : IEngineTaskServiceAIDL.Stub(){
        override fun getUserMbcode(): String {
            // Returns an empty string when there is no account info or no mbCode.
            return UserInfo.getAccountInfo()?.mbCode ?: ""
        }
    }
    //执行各个任务
    private fun execEngineTasks(intent: Intent?){
        GlobalScope.launch {
            //遍历所有任务
            EngineTaskManager.getCurrentETasks().forEach {
                // Every taskClass must name a class with a public no-argument constructor that
                // implements IEngineServiceTask; otherwise the exception is thrown inside the
                // coroutine. handler is already set because onStartCommand creates it before
                // calling this.
                val task = Class.forName(it.taskClass).newInstance() as IEngineServiceTask
                //开始执行
                runningTask[it.taskName] = task
                handler!!.post{
                    task.onStartCommand(applicationContext,intent)
                }
            }
        }
    }
    //停止执行各个后台服务
    private fun stopEngineTasks(){
        // With no running tasks there is nothing to post.
        if(runningTask.isEmpty()){
            return
        }
            runningTask.forEach {
                val task = it.value
                handler!!.post {
                    task.onDestoryTask(this@EngineTaskService)
                }
            }
        // The posted lambdas already captured their task references, so clearing the map does not
        // cancel the pending destroy calls.
        runningTask.clear()
    }

    private inner class StopServiceReceiver : BroadcastReceiver(){
        override fun onReceive(p0: Context?, p1: Intent?) {
            Log.d(NOTI_NAME,"stop myself")
            //解绑本地服务
            synchronized(this@EngineTaskService){
                if(isConnected){
                    unbindService(connection)
                    isConnected = false
                }
            }
            stopSelf()
        }
    }

}
