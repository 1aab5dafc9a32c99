package com.ixrenix.apaas.lbs

class LbsOption {
    val locationType: QuaroraLBSType


    /**
     * 设置定位时间间隔
     * 单位 ms， 不低于 1000ms,默认 2000ms
     *
     * @param interval not less than 1000ms
     */
    var lbsInterval: Int = 2000
        /**
         * Only setLbsInterval writes this, so the value never drops below 1000.
         */
        private set

    /**
     * 是否使用 GPS
     * 默认不使用
     */
    /**
     * @param moreAccurate true: 使用 GPS， false: 使用网络
     */
    var accurateMode: Boolean = false
        private set

    /**
     * 是否连续定位
     * 默认 false
     */

    /**
     * @param consecutive true: 连续定位， false: 单次定位
     */
    var consecutiveMode: Boolean = false
        private set
    var needAddr: Boolean = true

    @JvmOverloads constructor(locationType: QuaroraLBSType = QuaroraLBSType.AMAP) {
        this.locationType = locationType
    }

    fun setLbsInterval(interval: Int): LbsOption = apply {
        // Values under 1000 fall back to the 2000 default rather than being raised to 1000, so 999
        // becomes 2000 while 1000 stays 1000.
        this.lbsInterval = if (interval < 1000) 2000 else interval
    }

    fun setAccurateMode(moreAccurate: Boolean): LbsOption = apply {
        this.accurateMode = moreAccurate
    }

    fun setConsecutiveMode(consecutive: Boolean): LbsOption = apply {
        this.consecutiveMode = consecutive
    }
}
