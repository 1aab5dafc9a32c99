/*
 * Starts consecutive location updates every 2000 ms and stops them itself after enough callbacks.
 * onStartCommand builds a listener that counts every result, whether success or failure, and calls
 * onDestoryTask once the count passes MAX_TIMES. onDestoryTask hands the stored listener to
 * QuaroraLBSService to stop it.
 */
package com.ixrenix.quarora.attendance.service

import android.content.Context
import android.content.Intent
import android.util.Log

import com.ixrenix.apaas.engine.service.IEngineServiceTask
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue

import kotlin.jvm.internal.Ref

/**
 * 连续定位，回调超过MAX_TIMES次后手动停止任务
 */
class PrecisionLocTask: IEngineServiceTask {
    private var listener: OnLocationResultListener? = null
    val MAX_TIMES = 10

    override fun onStartCommand(context: Context, intent: Intent?) {
        Log.d("PrecisionLocTask", "task has started")

        // The counter is local to this call, so each onStartCommand begins again from 0.
        val count = Ref.IntRef()
        // 每2秒定位一次
        val option = LbsOption().setConsecutiveMode(true).setLbsInterval(2000)
        listener = object: OnLocationResultListener {
            override fun onLocationResult(locationInfo: LocationValue?) {
                count.element += 1
                // The check is strictly greater than, so the stop comes on the 11th callback.
                if (count.element > MAX_TIMES){
                    this@PrecisionLocTask.onDestoryTask(context)
                }
            }

            override fun onLbsFailedWithDetail(code: LocErrorDesc?, reason: String?) {
                count.element += 1
                if (count.element > MAX_TIMES){
                    this@PrecisionLocTask.onDestoryTask(context)
                }
            }
        }

        // listener was assigned just above, so the non-null assertion cannot fail here.
        QuaroraLBSService.doLocation(context, option, listener!!)
    }

    override fun onDestoryTask(context: Context) {
        Log.d("PrecisionLocTask", "task has finished")
        listener?.let {
            QuaroraLBSService.stopInsByOnLocationResultListener(it)
        }
    }
}
