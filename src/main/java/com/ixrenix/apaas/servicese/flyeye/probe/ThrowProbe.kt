/*
 * Reports a thrown exception as a probe of type "throw". Its Cause tree is captured once, at
 * construction, and null context values become empty strings.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

/**
 * Description: 反馈运行时抛出的异常，不通知用户
 */
class ThrowProbe(
    throwable: Throwable,
    private val contextInfo: Map<String, Any?>? = null,
) : Probe() {
    private val cause = Cause(throwable)

    override val type: String
        get() = "throw"

    override fun getProperties(): Map<String, Any> {
            val map = mutableMapOf<String, Any>()
            map["cause"] = cause.toMap()
            contextInfo?.forEach {
                map[it.key] = it.value ?: ""
            }
            return map
        }
}
