package com.ixrenix.apaas.flylog

object Config {

    /**
     * FlyLog overwrites this with the remote enable flag after init.
     */
    var isEnable = true

    var address = "https://203.0.113.10:10086"

    /** The log host the SLS producer sends to (factory setting sls_endpoint). */
    var slsEndpoint = "https://cn-hangzhou.log.aliyuncs.com"

    var probeConfig: Map<String, Any?>? = null
}
