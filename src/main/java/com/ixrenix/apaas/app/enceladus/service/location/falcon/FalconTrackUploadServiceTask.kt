/*
 * Runs Falcon track upload as an engine service task on top of AMapTrackClient. onStartCommand
 * copies the trace, service and terminal IDs cached by FalconAPIRequest into fields. When
 * persistent location is required, it also checks the stored config's start and end times before
 * building the client with gather and pack intervals, then calls startTrack. The SDK answers
 * through onTrackLifecycleListener, which sets the trace ID and starts gathering for the listed
 * track-start statuses. onDestoryTask stops the track with the same IDs, and starting or stopping
 * does nothing while the client is still null.
 */
package com.ixrenix.apaas.app.enceladus.service.location.falcon

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.amap.api.track.AMapTrackClient
import com.amap.api.track.OnTrackLifecycleListener
import com.amap.api.track.TrackParam
import com.google.gson.JsonObject
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.engine.service.IEngineServiceTask
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate

/**
 * 猎鹰轨迹上传服务任务类
 */
class FalconTrackUploadServiceTask : IEngineServiceTask {

    companion object {
        private val TAG = FalconTrackUploadServiceTask::class.java.simpleName

        private const val CHANNEL_ID_SERVICE_RUNNING: String = "CHANNEL_ID_SERVICE_RUNNING"
    }

    /**
     * Assigned only by initAMapTrackClient; until then startTrack and stopTrack do nothing.
     */
    private var aMapTrackClient: AMapTrackClient? = null

    private var trackID:Long = 0L // 猎鹰轨迹ID
    /**
     * These defaults stay when FalconAPIRequest has no cached data; if parsing fails partway,
     * fields read before the failure keep their new values.
     */
    private var serviceID:Long = 279538L // 猎鹰服务ID
    private var terminalID:Long = 338992735L // 猎鹰终端ID

    override fun onStartCommand(context: Context, intent: Intent?) {
        Log.d(TAG, "猎鹰轨迹上传服务已开启.")
        // Must run before startTrack, because TrackParam and setTrackId read these fields.
        initFalconAPIData()// 初始化数据
        if (FalconTrackConfigRepository.needPersistentLocation()) {
            // Without a config no client is created, so nothing starts.
            val configBean = getConfigBean() ?: return
            // Outside the configured window the method returns before building a client; isTaskUp
            // also stops a track this instance already started.
            if (!isTaskStart(configBean) || isTaskUp(configBean)) {
                return
            }
            initAMapTrackClient(configBean)// 初始化
        } else {
            // Without persistent location the client gets the defaults of 60 s gathering and 180 s
            // packing.
            initAMapTrackClient(null)
        }
        startTrack()
    }

    override fun onDestoryTask(context: Context) {
        Log.d(TAG, "猎鹰轨迹上传服务已停止.")
        stopTrack()
    }

    /**
     * 拿到配置文件
     * @return LocationConfigBean 配置文件
     */
    private fun getConfigBean() : LocationConfigBean? {
        return FalconTrackConfigRepository.getLocationConfig()
    }

    /**
     * 任务是否开启了
     * @param configBean LocationConfigBean 配置文件
     * @return Boolean true=开启，false=未开启
     */
    private fun isTaskStart(configBean: LocationConfigBean) :Boolean {
        val curTime = TrueTimeService.getTime()
        // Uses TrueTimeService rather than the device clock for the comparison.
        return DateUtil.getCompareTime(curTime, configBean.startTime) < curTime
    }

    /**
     * 任务是否已结束，已结束时停止轨迹服务
     * @param configBean LocationConfigBean 配置文件
     * @return Boolean true=已结束，false=未结束
     */
    private fun isTaskUp(configBean: LocationConfigBean) :Boolean {
        val curTime: Long = TrueTimeService.getTime()
        if (DateUtil.getCompareTime(curTime, configBean.endTime) < curTime) {
            stopTrack()
            return true
        }
        return false
    }

    private fun initFalconAPIData() {
        // Returns early when the background request has not stored data yet, leaving the current
        // IDs.
        val jsonObject:JsonObject = FalconAPIRequest.getFalconURIRequestData() ?: return
        try {
            trackID = jsonObject.get("trace").asLong
            serviceID = jsonObject.get("service").asLong
            terminalID = jsonObject.get("terminal").asLong
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化设置
     * @param configBean LocationConfigBean? 配置文件
     */
    private fun initAMapTrackClient(configBean: LocationConfigBean?) {
        val gatherTime = if (configBean == null) {
            60
        } else {
            // period is read as seconds: "5" gives 5 s gathering and 50 s packing, a null period
            // becomes "1" for 1 s and 10 s, and "0" is raised to 60 s and 600 s.
            SafeParser.safeToInt(configBean.period ?: "1").let {
                if (it < 1) 60 else it
            }
        }
        val packTime = if (configBean == null) {
            60 * 3
        } else {
            gatherTime * 10
        }
        // A new client is built on each start command and replaces the reference to any earlier
        // one.
        aMapTrackClient = AMapTrackClient(ApplicationContext.getContext())
        aMapTrackClient?.let {
            aMapTrackClient?.setInterval(gatherTime, packTime)// setInterval设置间隔，顺序：第一个参数是定位周期(s)，第二个参数是上传周期(s)
            aMapTrackClient?.setCacheSize(50)// 设置缓存大小
        }
    }

    private fun startTrack() {
        // Built from the current fields; stopTrack builds its pair from the same fields.
        val trackParam: TrackParam = TrackParam(serviceID, terminalID)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Android 8及以上设置通知
            trackParam.setNotification(buildNotification())
        }
        // The outcome arrives asynchronously in the listener, and gathering starts only from
        // onStartTrackCallback.
        aMapTrackClient?.startTrack(trackParam, onTrackLifecycleListener)
    }

    private fun stopTrack() {
        aMapTrackClient?.stopTrack(TrackParam(serviceID, terminalID), onTrackLifecycleListener)
    }

    /**
     * 轨迹监听
     */
    private val onTrackLifecycleListener = object : OnTrackLifecycleListener {
        override fun onBindServiceCallback(status: Int, msg: String?) {
            Log.d(TAG, "onBindServiceCallback, status: $status, msg: $msg")
        }

        // 设置定位采集回调
        override fun onStartGatherCallback(status: Int, msg: String?) {
            Log.d(TAG, "onStartGatherCallback, status: $status, msg: $msg")
            if (status == 2009 || status == 2010) {// 代表定位采集开启成功或已经开启
                Log.d(TAG, "定位采集开启成功！")
            } else {
                Log.d(TAG, "定位采集启动异常----$msg")
                // Any other status is logged with a stack trace through the private helper below.
                this@FalconTrackUploadServiceTask.printStackTraceAndLog(msg)
            }
        }

        // 开启轨迹回调
        override fun onStartTrackCallback(status: Int, msg: String?) {
            Log.d(TAG, "onStartTrackCallback, status: $status, msg: $msg")
            when (status) {
                2005,
                2006,
                2007 -> { // 轨迹服务已启动，开始定位采集
                    aMapTrackClient?.let {
                        // The trace ID is attached before startGather, so gathering uses the
                        // fetched trace or the field's default.
                        it.setTrackId(trackID)
                        Log.d(TAG, "猎鹰轨迹采集已开启. track id = $trackID")
                        // Passing the same listener routes the gather result to
                        // onStartGatherCallback.
                        it.startGather(
                            this
                        )
                    }
                }
                else -> {
                    Log.d(TAG, "轨迹上报服务服务启动异常----$msg")
                    this@FalconTrackUploadServiceTask.printStackTraceAndLog(msg)
                }
            }
        }

        override fun onStopGatherCallback(status: Int, msg: String?) {
            Log.d(TAG, "onStopGatherCallback, status: $status, msg: $msg")
        }

        override fun onStopTrackCallback(status: Int, msg: String?) {
            Log.d(TAG, "onStopTrackCallback, status: $status, msg: $msg")
        }
    }

    /**
     * 构建 service 前端通知
     */
    private fun buildNotification(): Notification {
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel for the notification; creating a channel whose ID
            // already exists does not add a duplicate.
            val notificationManager =
                (ApplicationContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
            val channel =
                NotificationChannel(CHANNEL_ID_SERVICE_RUNNING, "app_service", NotificationManager.IMPORTANCE_LOW)
            notificationManager?.createNotificationChannel(channel)
            builder = Notification.Builder(
                ApplicationContext.getContext(),
                CHANNEL_ID_SERVICE_RUNNING
            )
        } else {
            builder = Notification.Builder(ApplicationContext.getContext())
        }
        // Falls back to an empty Intent when the package has no launch activity.
        val intent = ApplicationContext.getContext().packageManager.getLaunchIntentForPackage(ApplicationContext.getContext().packageName) ?: Intent()
        // These flags bring an existing activity to the top instead of stacking a new instance.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        builder.setContentIntent(
            PendingIntent.getActivity(
                ApplicationContext.getContext(),
                0, intent, PendingIntent.FLAG_IMMUTABLE
            )
        )
            .setSmallIcon(ApplicationContext.getContext().applicationInfo.icon)
            .setContentTitle(translate("猎鹰SDK运行中"))
            .setContentText(translate("猎鹰SDK运行中"))
        return builder.build()
    }

    private fun printStackTraceAndLog(errorMsg: String?) {
        try {
            // Throwing and catching wraps the message in an Exception with a stack trace, which
            // the extension then logs.
            throw Exception(errorMsg)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }
}
