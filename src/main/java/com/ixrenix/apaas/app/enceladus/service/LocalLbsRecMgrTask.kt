/*
 * Schedules two alarms at the user's configured period, one that builds location records and one
 * that uploads them; onDestoryTask cancels both. With no logged-in account or no location config,
 * nothing is scheduled.
 */
package com.ixrenix.apaas.app.enceladus.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.ixrenix.apaas.app.enceladus.service.location.LocationTaskAlarms
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigGenerator
import com.ixrenix.apaas.engine.service.IEngineServiceTask
import com.ixrenix.apaas.servicese.loginmodule.UserInfo

/**
 * 本地位置记录管理任务（引擎服务任务）：按用户配置的周期（分钟，缺省 3）定时整理位置记录并定时上报。
 */
class LocalLbsRecMgrTask : IEngineServiceTask {

    override fun onStartCommand(context: Context, intent: Intent?) {
        val mbCode = UserInfo.getAccountInfo()?.mbCode ?: return
        val config = LocationConfigGenerator.getLocationConfig(mbCode) ?: return
        // The period is configured in minutes, as text. Blank or non-numeric text gives 3. For
        // example, "5" gives 5*60*1000 = 300000 ms, and a missing value gives 180000 ms.
        val period = (config.period?.trim()?.toIntOrNull() ?: 3) * 60 * 1000L
        Log.d("LocalLbsRecMgrTask", "record and upload every $period ms")
        LocationTaskAlarms.startPersistentLocTaskAlarm(period)
        LocationTaskAlarms.startUploadTaskAlarm(period)
    }

    override fun onDestoryTask(context: Context) {
        LocationTaskAlarms.cancelPersistentLocTaskAlarm()
        LocationTaskAlarms.cancelUploadTaskAlarm()
    }
}
