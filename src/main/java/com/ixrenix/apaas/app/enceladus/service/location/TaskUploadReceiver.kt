/*
 * Bundles a logged-in member's app lifecycle events and stored location points into one JSON
 * package and posts it, each time this receiver gets a broadcast. onReceive reads the last login
 * account and its persistent location config. If there is no config, it cancels the persistent
 * task alarm; if the start time has not passed, it does nothing. It then moves to an IO coroutine,
 * reads a version from LocationConfigGenerator, and takes either the package path
 * (generateUploadInfo then uploadUserData3) or the older ExpiredLocationUploadTask. The package is
 * saved before posting, and it and its source records are marked only after a 200 response;
 * afterwards isTimeUp cancels the upload alarm once the end time has passed.
 */
package com.ixrenix.apaas.app.enceladus.service.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.ixrenix.apaas.app.enceladus.service.location.record.LbsUploadData
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigGenerator
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationRecordBean
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.app.enceladus.service.location.record.PointsItem
import com.ixrenix.apaas.app.enceladus.service.location.record.StatusItem
import com.ixrenix.apaas.app.enceladus.service.location.record.SystemRecordFactory
import com.ixrenix.apaas.app.enceladus.service.location.record.UserLbsUploadInfo
import com.ixrenix.apaas.engine.service.EngineTaskManager
import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord
import com.ixrenix.apaas.engine.service.sdb.LifeState
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.StringUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class TaskUploadReceiver : BroadcastReceiver() {
    /**
     * Compared with the config version parsed as a float: 9.1 or above uses the package upload,
     * 8.5 up to below 9.1 uses the older task, and anything lower, including a blank version read
     * as 0, uploads nothing.
     */
    private val DETECT_VERSION = 8.5f
    private val NEW_LBS_VERSION = 9.1f
    /**
     * Returned by generateUploadInfo when nothing was saved, which tells onReceive to skip
     * posting.
     */
    private val INVALID_ID = -1L
    /**
     * Source of location points; generateUploadInfo takes every record its queryRecord returns.
     */
    private val userLocMgr = SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.FORMAT_LBS_REC)


    override fun onReceive(context: Context, intent: Intent) {
        Log.d("TaskServiceReceiver", "begin upload loc records")

        // With no last login info the broadcast is ignored and no alarm is touched.
        val account: AccountInfo = try {
            AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
        } catch (e: UserInfoMissingException) {
            return;
        }

        // 如果 无定位配置的记录 则退出
        val config: LocationConfigBean? = PersistentLocRepository.getUserConfig(account.mbCode)
        if (config == null) {
            LocationTaskAlarms.cancelPersistentLocTaskAlarm()
            return
        }

        // 判断任务是否已经启动
        if (!hasStart(config)) return

        // Network and database work runs on an IO coroutine, so onReceive returns before it
        // finishes; the account is read again here, and if it is now missing the persistent alarm
        // is cancelled, unlike the first check.
        GlobalScope.launch(Dispatchers.IO) {
            val account: AccountInfo = try {
                AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
            } catch (e: UserInfoMissingException) {
                LocationTaskAlarms.cancelPersistentLocTaskAlarm()
                return@launch
            }
            val configBean = LocationConfigGenerator.getLocationConfig(account.mbCode)
            var version = 0f
            if (configBean != null && StringUtil.isNotBlank(configBean.version)) {
                // Example: version "9.0" gives 9.0f, which is at least 8.5 but below 9.1, so the
                // older task runs.
                version = configBean.version.toFloat()
            }
            //新版位置上传
            if (version >= NEW_LBS_VERSION) {
                val uploadData = generateUploadInfo(account, config)
                // Skipped when nothing was saved or the user is no longer logged in; the package
                // saved by generateUploadInfo keeps its status unset in that case.
                if (uploadData.uploadDataId != INVALID_ID && BizContext.isLogined()) {
                    uploadUserData3(uploadData)
                }
            } else if (version >= DETECT_VERSION) {//老版位置上传
                ExpiredLocationUploadTask.getInstance()?.executeUploadTask(context)
            }
            // Runs after every path, even when the version is below 8.5; the boolean is ignored
            // and only the alarm cancel matters.
            isTimeUp(config)
        }
    }

    private fun hasStart(config: LocationConfigBean): Boolean {
        val curTime = TrueTimeService.getTime()
        // Started only when the start time, resolved against now by DateUtil.getCompareTime, is
        // strictly earlier than now; equal times count as not started.
        return DateUtil.getCompareTime(curTime, config.startTime) < curTime
    }

    private fun isTimeUp(config: LocationConfigBean): Boolean {
        val curTime = TrueTimeService.getTime()
        // Once the resolved end time is strictly before now, only the upload alarm is cancelled,
        // not the persistent task alarm.
        if (DateUtil.getCompareTime(curTime, config.endTime) < curTime) {
            LocationTaskAlarms.cancelUploadTaskAlarm()
            return true
        } else {
            return false
        }
    }

    private fun uploadUserData3(uploadData: UploadData) {
        try {
            // Reloads the saved package by id so the posted body is exactly the JSON
            // generateUploadInfo stored.
            val uploadRecord = PersistentLocRepository.getDataForUpload(uploadData.uploadDataId)
            BizTaskGroup().request(BizServiceTask::class) {
                val result =
                    it.postBizURIRequest("/api/teapi/gis/submitLocationPackage", uploadRecord.content)
                val resp = result.response
                // A null response or any code other than 200 leaves the package, lifecycle records
                // and location records unmarked.
                if (resp != null && resp.code == 200) {
                    uploadRecord.status = true
                    PersistentLocRepository.updateUploadDataStatus(uploadRecord)
                    EngineTaskManager.setServiceLifecycleRecReaded(uploadData.statusRec)
                    PersistentLocRepository.setRecordsUploaded(uploadData.lbsRec)
                }
            }

        } catch (e: Exception) {
            // Exceptions thrown here are printed and dropped, so the coroutine still goes on to
            // isTimeUp.
            e.printStackTrace()
        }

    }

    private fun uploadUserData2(uploadData: UploadData) {

        try {
            val uploadRecord = PersistentLocRepository.getDataForUpload(uploadData.uploadDataId)
            // Same marking as uploadUserData3, but it waits on BizHttpRequest for the response and
            // marks inside the toResult callback.
            BizHttpRequest.postBizURIRequest(
                "/api/teapi/gis/submitLocationPackage",
                uploadRecord.content
            ).waitForResponse().toResult {
                uploadRecord.status = true
                PersistentLocRepository.updateUploadDataStatus(uploadRecord)
                EngineTaskManager.setServiceLifecycleRecReaded(uploadData.statusRec)
                PersistentLocRepository.setRecordsUploaded(uploadData.lbsRec)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Posts each stored package of the member separately, sets status in memory for each success,
     * then writes all statuses back in one call after the loop.
     */
    @Deprecated("for test")
    private fun uploadUserData(account: AccountInfo) {
        val uploadRecord = PersistentLocRepository.getDataForUpload(account.mbCode)
        uploadRecord.forEach {
            try {
                BizHttpRequest.postBizURIRequest(
                    "/api/teapi/gis/submitLocationPackage",
                    it.content
                ).waitForResponse().toResult { _ ->
                    it.status = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        PersistentLocRepository.updateUploadDataStatus(uploadRecord)
    }

    private fun generateUploadInfo(
        account: AccountInfo,
        config: LocationConfigBean
    ): UploadData {
        val uploadData = UserLbsUploadInfo()
        uploadData.memberid = account.mbCode
        uploadData.status = ArrayList()
        uploadData.points = ArrayList()
        // 生命周期
        val statusRecord: MutableList<EngineServiceLifeRecord> =
            EngineTaskManager.getServiceLifecycleRecord(account.mbCode).toMutableList()
        for (item in statusRecord) {
            val startTime = DateUtil.getCompareTime(item.time, config.startTime)
            val endTime = DateUtil.getCompareTime(item.time, config.endTime)
            // A lifecycle record is kept only if its time lies between the resolved start and end
            // times inclusive and its state is one of the five listed states.
            if (startTime <= item.time && item.time <= endTime) {
                val validState = (item.state == LifeState.LOGIN.code
                        || item.state == LifeState.LOGOUT.code
                        || item.state == LifeState.FINISH.code
                        || item.state == LifeState.INTO_BG.code
                        || item.state == LifeState.INTO_FG.code
                        )
                if (validState) {
                    val statusItem = StatusItem()
                    statusItem.appstatus = item.state
                    statusItem.battery = item.battery
                    statusItem.collecttime = item.time.toString()
                    statusItem.deviceinfo = item.device
                    uploadData.status?.add(statusItem)
                }

            }
        }
        // 定位点
        val locRecord: MutableList<LocationRecordBean> =
            userLocMgr.queryRecord() as MutableList<LocationRecordBean>
        for (item in locRecord) {
            val point = PointsItem()
            point.collecttime = item.recordTime
            point.deviceinfo = item.device
            point.battery = item.battery
            // Every point gets this same fixed type and an empty event.
            point.type = "4001"
            point.lat = item.latitude
            point.lng = item.longitude
            point.address = item.address
            point.reason = item.latlngexceptiontype
            point.event = ""
            point.accuracy = item.mAccuracy
            point.lbstype = item.latLngType
            point.speed = item.speed
            point.bearing = item.bearing
            point.altitude = item.altitude
            uploadData.points?.add(point)
        }

        // generate upload record and save
        val uploadRecord = LbsUploadData()
        var uploadDataId = INVALID_ID
        // The check uses the unfiltered lifecycle list, so a package with an empty status list is
        // still saved when lifecycle records exist outside the window; with zero records of both
        // kinds the id stays at INVALID_ID.
        if (statusRecord.size > 0 || locRecord.size > 0) {
            uploadRecord.mbcode = account.mbCode
            uploadRecord.generateTime = TrueTimeService.getTime()
            uploadRecord.content = Gson().toJson(uploadData)
            uploadDataId = PersistentLocRepository.addUploadData(uploadRecord)
        }

        // Returns the unfiltered lists, so a successful upload marks all of them, including
        // lifecycle records that were left out of the package.
        return UploadData(uploadDataId, statusRecord, locRecord)

    }

    /**
     * Pairs the saved package id with the source records that must be marked once the post
     * succeeds.
     */
    class UploadData(
        val uploadDataId: Long, val statusRec: MutableList<EngineServiceLifeRecord>,
        val lbsRec: MutableList<LocationRecordBean>
    ) {
    }

}
