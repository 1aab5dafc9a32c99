/*
 * Declares location access: a callback-based position request, plus Int distances from the current
 * or cached position to one point or to several points.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.uiflycode.CurrentLocationCallback

/*
 * 定位操作
 */
interface LocationOperation {
    fun location(callback: CurrentLocationCallback)
    fun getDistanceWithCurrentLocation(lat: Double, lon: Double): Int
    fun getDistanceWithCacheLocation(lat: Double, lon: Double): Int
    fun getPointsDistanceWithCurrentLocation(latlons: MutableList<DoubleArray>): MutableList<Int>
}
