/*
 * Runs a time-windowed track upload whenever its broadcast arrives, driving a shared
 * AMapTrackClient from start to stop. onReceive checks location permission, then launches a
 * coroutine that reads the location config and compares the current time with its start and end
 * times. Inside the window it loads the service, track and terminal values, builds the client once
 * and calls startTrack. startTrack chains asynchronous calls (terminal query, optional terminal or
 * track creation, then the client's startTrack), and the lifecycle listener starts gathering once
 * the client reports back. After the end time it calls stopTrack and cancels the repeating alarm;
 * a missing config also cancels the alarm.
 */
package com.ixrenix.apaas.app.enceladus.service.location.falcon

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast

import com.amap.api.track.AMapTrackClient
import com.amap.api.track.OnTrackLifecycleListener
import com.amap.api.track.TrackParam
import com.amap.api.track.query.model.AddTerminalRequest
import com.amap.api.track.query.model.AddTerminalResponse
import com.amap.api.track.query.model.AddTrackRequest
import com.amap.api.track.query.model.AddTrackResponse
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.translate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FalconTrackUploadTaskReceiver: BroadcastReceiver() {

    companion object{
        val TAG = FalconTrackUploadTaskReceiver::class.java.simpleName

        /**
         * Used both to create the notification channel and to build the notification on it, so the
         * two must keep the same value.
         */
        private const val CHANNEL_ID_SERVICE_RUNNING = "CHANNEL_ID_SERVICE_RUNNING"

        // Each broadcast gets a new receiver, so the client is kept here: the one that started
        // tracking is the one that stops it.
        private var aMapTrackClient:AMapTrackClient? = null
    }

    /**
     * Zero means no track yet (see isExistTrackID); it is set from the "trace" value or from an
     * addTrack response, and read by the lifecycle listener before gathering starts.
     */
    private var trackID:Long = 0

    private var terminalName = "测试终端1"

    /**
     * Starts at this value on every new receiver and is replaced only when initFalconAPIData reads
     * a "service" value.
     */
    private var serviceID:Long = 279538

    /**
     * Changed only by terminal query or terminal creation responses, never by initFalconAPIData,
     * so stopTrack on a fresh receiver sends this initial value.
     */
    private var terminalID:Long = 338992735

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG,"猎鹰轨迹上传服务已开启.")
        // The Boolean argument is never read; both permission paths just run the same work.
        val upload: (Boolean) -> Unit = {
            GlobalScope.launch {
                val taskBean = getConfigBean()
                // With no config the repeating alarm is cancelled, so no further broadcasts come
                // and nothing is started or stopped.
                if(taskBean == null){
                    FalconTrackServiceTaskAlarm.cancelFalconTrackServiceTask()
                    return@launch
                }
                // Work runs only inside the configured window, after the start time and not yet
                // past the end time. Once the end time has passed, tracking is stopped; before the
                // start time the coroutine returns without building a client.
                if (isTaskStart(taskBean) && !isTaskUp(taskBean)) {
                    //初始化猎鹰服务数据
                    initFalconAPIData()

                    // The client lives in the companion object, so a later in-window broadcast
                    // reuses it instead of building a second one.
                    if (aMapTrackClient == null) initAMapTrackClient()
                } else {
                    // Because of the && above, isTaskUp runs only once the start time has passed;
                    // so reaching here with the start passed means the end has passed too, and
                    // isTaskUp has already cancelled the alarm.
                    if (isTaskStart(taskBean)) {
                        initFalconAPIData()
                        stopTrack()
                    }
                    return@launch
                }
                // Reached only inside the window; it does nothing if the client is still null.
                startTrack()

            }
        }
        // An alarm hands in the application context, where no permission can be asked: then it goes on only when granted.
        if (context is Activity) FalconTrackPermissionUtil.checkPermission(context, upload)
        else if (context != null && QuaroraLBSService.checkLbsPermission(context).first) upload(true)
    }

    private fun getConfigBean():LocationConfigBean? = FalconTrackConfigRepository.getLocationConfig()

    /**
     * Strictly greater, so a current time equal to the compare time does not count as started yet.
     */
    private fun isTaskStart(taskBean: LocationConfigBean):Boolean{
        val currentTime = TrueTimeService.getTime()
        val compareTime = DateUtil.getCompareTime(currentTime,taskBean.startTime)
        return currentTime > compareTime
    }


    /**
     * Has a side effect: when past the end time it also cancels the alarm, so every caller that
     * gets true has already stopped future broadcasts.
     */
    private fun isTaskUp(taskBean: LocationConfigBean):Boolean{
        val currentTime = TrueTimeService.getTime()
        val compareTime = DateUtil.getCompareTime(currentTime,taskBean.endTime)
        return if(currentTime>compareTime){
            FalconTrackServiceTaskAlarm.cancelFalconTrackServiceTask()
            true
        } else {
            false
        }
    }

    /**
     * Returns quietly when no request data is available, leaving the fields at their current
     * values.
     */
    private fun initFalconAPIData(){
        val falconAPIData = FalconAPIRequest.getFalconURIRequestData()
        if(falconAPIData == null){
            return
        }else{
            try {
                // The fields are assigned in order, so an exception partway leaves earlier fields
                // updated and later ones unchanged, e.g. a bad "service" value keeps the new
                // trackID but the old serviceID and terminalName.
                trackID = falconAPIData.get("trace").asLong
                serviceID = falconAPIData.get("service").asLong
                terminalName = falconAPIData.get("terminal").asString
            }catch (e:Exception){
                e.printStackTrace()
            }
        }


    }


    /**
     * The client is built on the first in-window broadcast. startTrack and stopTrack do nothing
     * while it is still null.
     */
    private fun initAMapTrackClient(){
        aMapTrackClient= AMapTrackClient(ApplicationContext.getContext())
        aMapTrackClient?.setCacheSize(20)
        aMapTrackClient?.setLocationMode(2)
    }

    /**
     * Belongs to this receiver instance, so its callbacks read this instance's trackID even though
     * the client is shared.
     */
    private val onTrackLifecycleListener: OnTrackLifecycleListener = object : OnTrackLifecycleListener {
        override fun onBindServiceCallback(errorCode: Int, errorMessage: String?) {
            Log.d(TAG, ("onBindServiceCallback, status: $errorCode, msg: $errorMessage"))
        }

        override fun onStartTrackCallback(errorCode: Int, errorMessage: String?) {
            Log.d(TAG, ("onStartTrackCallback, status: $errorCode, msg: $errorMessage"))
            // Only these three codes lead to gathering; any other code is only logged.
            if (errorCode == 2005
                || errorCode == 2006
                || errorCode == 2007
            ) {
                aMapTrackClient?.let {
                    // The track ID is applied here, not in TrackParam, so it must be set on this
                    // instance before startTrack is called.
                    it.setTrackId(trackID)
                    Log.d(TAG, "猎鹰轨迹采集已开启. track id = $trackID")
                    it.startGather(this)
                }
            }
        }

        override fun onStopTrackCallback(errorCode: Int, errorMessage: String?) {
            Log.d(TAG, ("onStopTrackCallback, status: $errorCode, msg: $errorMessage"))
            // Gathering is stopped only for this code; other stop results are only logged.
            if (errorCode == 2014) {
                Log.d(TAG, ("猎鹰轨迹采集已停止"))
                aMapTrackClient?.stopGather(this)
            }
        }

        override fun onStartGatherCallback(errorCode: Int, msg: String?) {
            Log.d(TAG, ("onStartGatherCallback, status: $errorCode, msg: $msg"))
        }

        override fun onStopGatherCallback(errorCode: Int, msg: String?) {
            Log.d(TAG, ("onStopGatherCallback, status: $errorCode, msg: $msg"))
        }
    }

    /**
     * Each step runs in the previous call's callback: terminal query, then addTerminal if missing
     * or addTrack if no track ID is known, then the client's startTrack. A null response ends the
     * chain silently, and a failed one shows its errorMsg as a toast.
     */
    private fun startTrack(){

        aMapTrackClient?.let { client ->
            val queryTerminalRequest = QueryTerminalRequest(serviceID, terminalName)
            client.queryTerminal(
                queryTerminalRequest, object : SimpleOnTrackListener() {
                    override fun onQueryTerminalCallback(response: QueryTerminalResponse?) {
                        if (response == null) {
                            return
                        }
                        if (response.isSuccess) {
                            if (response.isTerminalExist) {
                                terminalID = response.tid
                                // A terminal found with no track yet gets a new track first; with
                                // a known track ID it starts right away.
                                if(!isExistTrackID()) {
                                    client.addTrack(
                                        AddTrackRequest(serviceID, terminalID),
                                        object : SimpleOnTrackListener() {
                                            override fun onAddTrackCallback(response: AddTrackResponse?) {
                                                if (response == null) {
                                                    return
                                                }
                                                if (response.isSuccess) {
                                                    // Stored so that onStartTrackCallback can apply it
                                                    // before gathering.
                                                    trackID = response.trid
                                                    val trackParam =
                                                        TrackParam(
                                                            serviceID,
                                                            terminalID
                                                        )
                                                    // The foreground notification is attached only on
                                                    // API 26 and up, where buildNotification also
                                                    // creates its channel.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        trackParam.notification = buildNotification()
                                                    }
                                                    client.startTrack(
                                                        trackParam,
                                                        onTrackLifecycleListener
                                                    )
                                                } else {
                                                    Toast.makeText(
                                                        ApplicationContext.getContext(),
                                                        response.errorMsg,
                                                        Toast.LENGTH_SHORT
                                                    ).show()
                                                }
                                            }
                                        })
                                }else{
                                    val trackParam = TrackParam(serviceID, terminalID)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        trackParam.notification = buildNotification()
                                    }
                                    client.startTrack(trackParam, onTrackLifecycleListener)
                                }
                            } else {
                                // A new terminal goes straight to startTrack without addTrack, so
                                // trackID stays whatever initFalconAPIData read, or 0.
                                val addTerminalRequest =
                                    AddTerminalRequest(terminalName, serviceID)
                                client.addTerminal(
                                    addTerminalRequest, object : SimpleOnTrackListener() {
                                        override fun onCreateTerminalCallback(response: AddTerminalResponse?) {
                                            if (response == null) {
                                                return
                                            }
                                            if (response.isSuccess) {
                                                terminalID = response.tid
                                                val trackParam = TrackParam(serviceID, terminalID)
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    trackParam.notification = buildNotification()
                                                }
                                                client.startTrack(
                                                    trackParam,
                                                    onTrackLifecycleListener
                                                )
                                            } else {
                                                Toast.makeText(
                                                    ApplicationContext.getContext(),
                                                    response.errorMsg,
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                        }
                                    })
                            }
                        } else {
                            Toast.makeText(
                                ApplicationContext.getContext(),
                                response.errorMsg,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
        }


    }

    /**
     * Uses this instance's serviceID and terminalID; it does nothing when no client has been built
     * in this process.
     */
    fun stopTrack() {
        val trackParam = TrackParam(serviceID, terminalID)
        aMapTrackClient?.stopTrack(trackParam, onTrackLifecycleListener)
    }

    private fun isExistTrackID():Boolean{
        // Zero or negative means no track, so a missing or non-positive "trace" leads startTrack
        // to create one.
        return trackID>0
    }

    /**
     * 构建猎鹰SDK运行时显示的通知
     */
    private fun buildNotification(): Notification {
        val builder: Notification.Builder
        // Channels exist only from API 26; creating a channel with an existing ID does not make a
        // duplicate, so calling this on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = ApplicationContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            val notificationChannel = NotificationChannel(
                CHANNEL_ID_SERVICE_RUNNING,
                "app_service", NotificationManager.IMPORTANCE_LOW
            )
            notificationManager?.createNotificationChannel(notificationChannel)
            builder = Notification.Builder(ApplicationContext.getContext(), CHANNEL_ID_SERVICE_RUNNING)
        } else {
            builder = Notification.Builder(ApplicationContext.getContext())
        }
        // An empty Intent is used when the package has no launch activity, so the notification
        // always has a content intent.
        val nfIntent = ApplicationContext.getContext().packageManager.getLaunchIntentForPackage(ApplicationContext.getContext().packageName) ?: Intent()
        nfIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP


        // Request code 0 and the same intent give the same PendingIntent on every call;
        // FLAG_IMMUTABLE is required on Android 12 and up.
        builder.setContentIntent(
            PendingIntent.getActivity(
                ApplicationContext.getContext(),
                0,
                nfIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        ) // 设置PendingIntent
            .setSmallIcon(ApplicationContext.getContext().getApplicationInfo().icon) // 设置状态栏内的小图标
            .setContentTitle(translate("猎鹰SDK运行中")) // 设置通知的标题
            .setContentText(translate("猎鹰SDK运行中")) // 设置通知的内容

        return builder.build() // 获取构建好的Notification
    }
}
