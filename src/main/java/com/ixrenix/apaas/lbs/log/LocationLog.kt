package com.ixrenix.apaas.lbs.log

/**
 * 定位日志：一次定位结果的扁平属性表（AMapLocationLog、TLbsLocationLog 共用一套键）。
 */
interface LocationLog {
    fun toProperties(): Map<String, Any>
}
