/*
 * String keys for page identity and trace parameters, all in lowercase.
 */
package com.ixrenix.apaas.servicese.flyeye

/**
 * 常量
 */
object CONST {
    const val pageCode = "pagecode"
    const val pageName = "pagename"

    const val traceParam = "traceparam"
    const val traceId = "traceid"
    const val parentSpanId = "parentspanid"

}
