/*
 * Judges device movement from the default accelerometer. start registers for events at game rate,
 * and stop unregisters. Each event's axis values are truncated to ints and compared with the
 * previous event's values. A distance above 1.4 sets MOVE and latches statusRecord, while anything
 * smaller sets STATIC. The first event only sets the baseline, and because nothing in this class
 * resets the latch, isMoved stays true after any movement, even across stop and start.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs
import kotlin.math.sqrt

/**
 *  传感器控制器
 */


class SensorController(context: Context) : SensorEventListener {
    enum class MOBILE_STATUS {
        /**
         * 终端状态：未知
         */
        STATUS_NONE,

        /**
         * 终端状态：静止
         */
        STATUS_STATIC,

        /**
         * 终端状态：移动
         */
        STATUS_MOVE
    }

    /**
     * 上一次传感器X方向的值
     */
    private var mx = 0

    /**
     * 上一次传感器Y方向的值
     */
    private var my = 0

    /**
     * 上一次传感器Z方向的值
     */
    private var mz = 0

    /**
     * 曾经检测到移动时为1
     */
    private var statusRecord = 0

    /**
     * 当前终端状态
     */
    private var status: MOBILE_STATUS = MOBILE_STATUS.STATUS_NONE


    /*系统SensorManager引用*/
    private var sensorMgr: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /*加速度传感器*/
    private var sensor: Sensor =
        sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    /**
     * 判断终端是否移动过
     */
    fun isMoved(): Boolean {
        // statusRecord keeps this true after the device becomes still again.
        return status == SensorController.MOBILE_STATUS.STATUS_MOVE || statusRecord == 1
    }

    fun start() {
        /*注册监听函数*/
        sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    /*
获取传感器信息
 */
    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        if (sensorEvent != null) {
            // Truncation hides small changes: readings of 9.8 and 9.2 both become 9.
            val tempX = sensorEvent.values[0].toInt()
            val tempY = sensorEvent.values[1].toInt()
            val tempZ = sensorEvent.values[2].toInt()
            //判断手机状态
            if (status !== MOBILE_STATUS.STATUS_NONE) {
                val px = abs(mx - tempX)
                val py = abs(my - tempY)
                val pz = abs(mz - tempZ)
                // Example: a change of 1 on two axes gives about 1.41, which counts as MOVE. A
                // change of 1 on a single axis gives 1.0, which stays STATIC.
                val maxValue = sqrt((px * px + py * py + pz * pz).toDouble())
                if (maxValue > 1.4) {
                    status = MOBILE_STATUS.STATUS_MOVE
                    statusRecord = 1
                } else {
                    status = MOBILE_STATUS.STATUS_STATIC
                }
            } else {
                // The first event has nothing to compare against, so it only marks the device
                // static and stores the baseline.
                status = MOBILE_STATUS.STATUS_STATIC
            }

            //下次比较参数
            mx = tempX
            my = tempY
            mz = tempZ
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Unregistering leaves status, statusRecord and the last readings as they were.
     */
    fun stop() {
        /*取消监听*/
        sensorMgr.unregisterListener(this, sensor)
    }
}
