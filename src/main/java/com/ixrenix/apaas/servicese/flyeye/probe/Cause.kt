/*
 * Captures a throwable as plain values: its message, toString text, class name, up to eight stack
 * frames and a recursively built cause chain. toMap flattens one level and keeps the nested cause
 * as a Cause object.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import kotlin.math.min

/**
 * Description: 异常的信息 不会异常叠加，超过四层内部会中断
 */
class Cause(throwable:Throwable, deep:Int = 0){

    val message:String = throwable.message?.takeIf { it.isNotEmpty() } ?: "未知异常"
    val detailMessage = throwable.toString()
    val name:String = throwable.javaClass.name
    val stack:List<String> = makeStackTrace(throwable)
    /**
     * Root is deep 0 and a cause is built only while deep < 4, so at most five levels are kept.
     */
    val cause:Cause? = throwable.cause?.takeIf { deep < causeDeep }?.let {
        Cause(it, deep + 1)
    }

    // 获取异常栈
    private fun makeStackTrace(throwable: Throwable):List<String>{
        // With 20 frames it keeps 8; with 3 frames, size - 1 gives 2, so the last frame is left
        // out.
        val stackMax = min(stackDeep, throwable.stackTrace.size - 1)
        val stack = mutableListOf<String>()
        for (i in 0 until stackMax){
            stack.add(throwable.stackTrace[i].toString())
        }
        return stack
    }

    fun toMap():Map<String, Any>{
        val attr = mutableMapOf<String, Any>()
        attr["name"] = name
        attr["message"] = message
        attr["detailmessage"] = detailMessage
        attr["stack"] = stack
        cause?.let {
            attr["cause"] = cause
        }
        return attr
    }

    companion object{
        private const val causeDeep = 4
        private const val stackDeep = 8
    }
}
