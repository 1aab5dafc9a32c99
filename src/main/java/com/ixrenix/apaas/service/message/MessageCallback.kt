package com.ixrenix.apaas.service.message

/**
 * @Description: 消息回调
 */
interface MessageCallback {

    /**
     * 消息成功获取开始，处理之前通知回调
     */
    fun finish() {}

    /**
     * 消息获取完成回调
     * @param e Exception?
     */
    fun completion(e: Exception?)
}
