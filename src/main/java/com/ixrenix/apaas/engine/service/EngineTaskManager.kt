/*
 * Registers engine subtasks as SubTaskBean rows in EngineTaskDB and starts or stops
 * EngineTaskService around them. The public add methods all funnel into one private builder, which
 * stamps the true time and picks a singleton or plain insert. Starting needs notification
 * permission and at least one stored task; checkNotificationPermission asks the user and opens
 * settings when permission is missing. The lifecycle-record methods read service state records per
 * mbCode and mark them read.
 */
package com.ixrenix.apaas.engine.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord
import com.ixrenix.apaas.engine.service.sdb.EngineTaskDB
import com.ixrenix.apaas.engine.service.sdb.SubTaskBean
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.TipDialog.ButtonType

import java.util.Calendar

/**
 * QuaroraLive 引擎任务管理
 */
object EngineTaskManager {
    /**
     * 添加引擎子任务
     */
    private fun addETask(name: String, className: String, description: String?, isSingleton: Boolean) {
        // A null description leaves taskDesciption at the bean's default, while an empty string is
        // written as given.
        val subTaskBean = SubTaskBean().apply {
            taskName = name
            taskClass = className
            description?.let {
                taskDesciption = it
            }
            createdTime = TrueTimeService.getTrueTime()
        }

        if (isSingleton) {
            EngineTaskDB.addSingletonTask(subTaskBean)
        } else {
            EngineTaskDB.addTask(subTaskBean)
        }
    }

    /**
     * Delegates with an empty description, so tasks added this way are never singletons.
     */
    fun <T : IEngineServiceTask> addETask(name: String, taskClazz: Class<T>) {
        this.addETask(name, taskClazz, "")
    }

    fun <T : IEngineServiceTask> addETask(name: String, taskClazz: Class<T>, desc: String? = "") {
        this.addETask(name, taskClazz.name, desc, false)
    }

    fun <T : IEngineServiceTask> addSingletonETask(name: String, taskClazz: Class<T>) {
        this.addSingletonETask(name, taskClazz, "")
    }

    fun <T : IEngineServiceTask> addSingletonETask(name: String, taskClazz: Class<T>, desc: String? = "") {
        this.addETask(name, taskClazz.name, desc, true)
    }

    /**
     * 清空所有已添加的订阅任务
     */
    fun cleaETasks() {
        EngineTaskDB.deleteAll()
    }

    fun getCurrentETasks(): List<SubTaskBean> {
        return EngineTaskDB.getTasks()
    }

    /**
     * 启动引擎服务
     */
    fun startEngineService(context: Activity, data: Bundle?) {
        if (NotificationManagerCompat.from(context.applicationContext).areNotificationsEnabled()) {
            // 如果通知权限已经开启
            startService(context, data);
        }
    }

    private fun startService(activity: Activity, extras: Bundle?) {
        // With no stored tasks the service is not started at all, so tasks must be added before
        // this call.
        if (getCurrentETasks().isEmpty()) {
            return
        }

        val intent = Intent(activity, EngineTaskService::class.java)
        if (null != extras) {
            intent.putExtras(extras);
        }
        // On API 26 and later, startForegroundService requires the service to call startForeground
        // shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //26 8.0 安卓8.0以后用一下这个命令
            activity.startForegroundService(intent)
        } else {
            activity.startService(intent)
        }
    }

    /**
     * 关闭引擎服务
     */
    fun stopEngineService(context: Context) {
        // Stopping is requested by broadcasting STOP_SERVICE_ACTION rather than by calling
        // stopService.
        val intent = Intent(EngineTaskService.STOP_SERVICE_ACTION)
        context.sendBroadcast(intent)
    }

    /**
     * Request code passed to both settings screens, so the calling Activity can match the result.
     */
    const val NOTI_PERMISSION_REQ_CODE = 4113;

    fun checkNotificationPermission(context: Activity): Boolean {
        // A finishing or destroyed Activity cannot show the dialog, so the check reports false
        // without asking.
        if (context.isFinishing || context.isDestroyed) {
            return false
        }

        // 通知权限是否开启
        val isNotificationEnabled = NotificationManagerCompat.from(context.applicationContext).areNotificationsEnabled()
        if (isNotificationEnabled) {
            return true
        }
        val clickListener: (type: ButtonType) -> Unit = {
            Log.d(this@EngineTaskManager.javaClass.simpleName, "$it  position has been clicked")
            jumpToNotiPermissionSetting(context, it)
        }
        TipDialog.showAsk(context, "\'${DeviceUtil.getAppName(context)}\'请求对通知权限进行授权,以正常使用应用功能", clickListener)

        // Returns false even after showing the dialog; a later grant is seen only by checking
        // again.
        return false
    }

    private fun jumpToNotiPermissionSetting(context: Activity, type: ButtonType): Int {
        // Only the positive button opens settings; any other button does nothing, and the result
        // is always 0.
        if (type == ButtonType.POSITIVE) {
            try {
                val intent = Intent()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                    intent.putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)
                } else {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("app_package", context.packageName)
                    intent.putExtra("app_uid", context.applicationInfo.uid)
                }
                context.startActivityForResult(intent, NOTI_PERMISSION_REQ_CODE)
            } catch (e: Exception) {
                e.printStackTrace()
                // If the notification settings screen cannot be started, this falls back to the
                // app details page for this package.
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivityForResult(intent, NOTI_PERMISSION_REQ_CODE)
            }
        }
        return 0
    }

    /**
     * 获取过期任务生命周期记录
     */
    fun getServiceLifecycleRecord(mbCode: String): List<EngineServiceLifeRecord> {
        return this.getServiceLifecycleRecForExpiredTask(mbCode)
    }

    /**
     * 获取过期任务生命周期记录，如果传入时间戳则获取后大于传入时间戳的记录
     */
    @JvmOverloads
    fun getServiceLifecycleRecForExpiredTask(mbCode: String, targetTime: Long = -1): List<EngineServiceLifeRecord> {
        // -1 selects a fixed calendar lower bound: the current instant with only its year, month
        // and day replaced, so the cutoff shifts with the time of day and the time zone.
        val latestTargetTime = if (targetTime == -1L) {
            val calendar = Calendar.getInstance()
            calendar.set(2020, Calendar.FEBRUARY, 1)
            calendar.timeInMillis
        }else {
            targetTime
        }
        return EngineTaskDB.getServiceStateRecord(mbCode, latestTargetTime)
    }

    /**
     * 设置任务生命周期记录为已读状态
     */
    fun setServiceLifecycleRecReaded(list: List<EngineServiceLifeRecord>) {
        EngineTaskDB.setStateRecordReaded(list)
    }


}
