/*
 * Gathers the account's pending location records and service state records, maps them into one
 * UserLbsUploadInfo, and posts it as JSON inside a biz task. Only an HTTP 200 marks both sets as
 * uploaded, so a failed post leaves them pending for a later run. getInstance hands out a single
 * shared instance.
 */
package com.ixrenix.apaas.app.enceladus.service.location

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationRecordBean
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.app.enceladus.service.location.record.PointsItem
import com.ixrenix.apaas.app.enceladus.service.location.record.StatusItem
import com.ixrenix.apaas.app.enceladus.service.location.record.UserLbsUploadInfo
import com.ixrenix.apaas.engine.service.EngineTaskManager
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.UserInfo

/**
 * 旧版（配置版本 8.5 至 9.1 之前）的位置上报：把尚未上报的位置记录与应用状态记录一次性
 * 打包上报，成功后标为已上报。
 */
class ExpiredLocationUploadTask private constructor() {

    fun executeUploadTask(context: Context) {
        val mbCode = UserInfo.getAccountInfo()?.mbCode ?: return
        val records: List<LocationRecordBean> = PersistentLocRepository.getLocRecordForExpiredTask(mbCode)
        val states = EngineTaskManager.getServiceLifecycleRecForExpiredTask(mbCode)
        // Nothing is posted when both lists are empty; if only one list is empty, the other is
        // still posted.
        if (records.isEmpty() && states.isEmpty()) return
        val info = UserLbsUploadInfo(mbCode,
            states.map { StatusItem(it.state, it.battery, it.time.toString(), it.device) }.toMutableList(),
            records.map {
                // Every point carries the fixed code "4001" and an empty string in the ninth
                // position.
                PointsItem(it.recordTime, it.device, it.battery, "4001", it.latitude, it.longitude, it.address,
                    it.latlngexceptiontype, "", it.mAccuracy, it.latLngType, it.speed, it.bearing, it.altitude)
            }.toMutableList())
        BizTaskGroup().request(BizServiceTask::class) {
            // A null response, or any code other than 200, leaves the records and states unmarked.
            val resp = it.postBizURIRequest(UPLOAD_URI, Gson().toJson(info)).response
            Log.d("ExpiredLocationUpload", "upload ${records.size} records: ${resp?.code}")
            if (resp != null && resp.code == 200) {
                // Marks exactly the lists read before the post, so records added meanwhile stay
                // pending.
                PersistentLocRepository.setRecordsUploaded(records)
                EngineTaskManager.setServiceLifecycleRecReaded(states)
            }
        }
    }

    companion object {
        private const val UPLOAD_URI = "/api/teapi/gis/submitLocationPackage"
        /**
         * Lazy, so the instance is created on the first getInstance call.
         */
        private val shared by lazy { ExpiredLocationUploadTask() }

        @JvmStatic
        fun getInstance(): ExpiredLocationUploadTask? = shared
    }
}
