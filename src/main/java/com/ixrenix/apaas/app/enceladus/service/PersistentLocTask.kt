/*
 * While the task runs, it asks QuaroraLBSService for locations in consecutive mode. Each result
 * becomes a PersistentLocPoint stored through the LOC_REC recorder. A failure is stored as a point
 * that carries only the error. The listener is kept so that onDestoryTask can stop this exact
 * location request.
 */
package com.ixrenix.apaas.app.enceladus.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint
import com.ixrenix.apaas.app.enceladus.service.location.record.SystemRecordFactory
import com.ixrenix.apaas.engine.service.IEngineServiceTask
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue

/**
 * 常驻定位任务（引擎服务任务）：服务运行期间连续定位，每个定位结果（或失败原因）存为一个定位点。
 */
class PersistentLocTask : IEngineServiceTask {
    /**
     * Kept so the same object can later be passed to stopInsByOnLocationResultListener; it is null
     * until onStartCommand runs.
     */
    private var listener: OnLocationResultListener? = null
    private val recorder = SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.LOC_REC)

    override fun onStartCommand(context: Context, intent: Intent?) {
        Log.d(TAG, "task has started")
        listener = object : OnLocationResultListener {
            override fun onLocationResult(locationBean: LocationValue) {
                recorder.addRecord(PersistentLocPoint().apply {
                    // Missing coordinates are stored as 0.0.
                    latitude = locationBean.latitude ?: 0.0
                    longitude = locationBean.longitude ?: 0.0
                    altitude = locationBean.altitude
                    accuracy = locationBean.accuracy.toFloat()
                    speed = locationBean.speed
                    bearing = locationBean.bearing.toFloat()
                    locType = locationBean.locType
                    address = locationBean.address
                    // locTime is set only when the timestamp parses as a Long; otherwise the point
                    // keeps its default.
                    locationBean.timestamp?.toLongOrNull()?.let { locTime = it }
                })
            }

            override fun onLbsFailedWithDetail(errLevel: LocErrorDesc, errInfo: String) {
                // An error point holds the level and message joined by one space; its coordinates
                // keep their defaults.
                recorder.addRecord(PersistentLocPoint().apply { exception = "$errLevel $errInfo" })
            }
        }
        QuaroraLBSService.doLocation(context, LbsOption().setConsecutiveMode(true).setLbsInterval(LOCATE_INTERVAL), listener!!)
    }

    override fun onDestoryTask(context: Context) {
        Log.d(TAG, "task has finished")
        // There is nothing to stop if onStartCommand never ran.
        listener?.let { QuaroraLBSService.stopInsByOnLocationResultListener(it) }
    }

    companion object {
        private const val TAG = "PersistentLocTask"
        /**
         * 60 * 1000 = 60000, passed to setLbsInterval.
         */
        private const val LOCATE_INTERVAL = 60 * 1000
    }
}
