/*
 * Sends the message-service HTTP calls: fetch pending message tickets, confirm receipt with the
 * last fetch time, and fetch a single message by ID. Each call resolves its base address through
 * getMessageAddress, runs a POST with headers from BizHttpHeader.makeHeader inside a
 * BizServiceTask on the caller's task group, and converts the reply with toOKResult. All three are
 * declared to throw, so callers handle failures themselves.
 */
package com.ixrenix.apaas.service.message

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.UserInfo

internal object MessageAPIRequest {
    /**
     * Used only when the tenant has no message endpoint configured; it replaces whatever port the
     * business endpoint carries.
     */
    private const val messagePort = "7001"

    // 优先使用租户配置的消息服务地址，否则沿用业务地址的主机并换成消息端口
    internal fun getMessageAddress(): String {
        if (!UserInfo.tenant?.cloudServ?.message?.endpoint.isNullOrEmpty()) {
            return UserInfo.tenant!!.cloudServ!!.message!!.endpoint
        }
        val index = BizHttpAddress.bizEndpoint.lastIndexOf(":")
        val hostPrefix = BizHttpAddress.bizEndpoint.substring(0, index + 1)
        return hostPrefix + messagePort
    }


    /**
     * 获取消息数据
     * @param taskGroup BizTaskGroup
     * @return BizHttpOKResult
     */
    @Throws(Exception::class)
    fun getMessageTicket(taskGroup: BizTaskGroup): BizHttpOKResult =
        taskGroup.request(BizServiceTask::class) {
            // Sent without a body; the headers alone tell the server whose tickets to return.
            it.sendHttpRequest(
                "${getMessageAddress()}/api/teapi/message/mo/getMsgTicket",
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST
            ).toOKResult()
        }

    /**
     * 确认消息接收
     * @param taskGroup BizTaskGroup
     * @param lastgetTime 上次拉取时间
     * @return BizHttpOKResult
     */
    @Throws(Exception::class)
    fun confirmMessageTicket(taskGroup: BizTaskGroup, lastgetTime: String): BizHttpOKResult =
        taskGroup.request(BizServiceTask::class) {
            // The fetch time travels in the POST body under the key "lastgettime".
            it.sendHttpRequest(
                "${getMessageAddress()}/api/teapi/message/mo/confirmMsgTicket",
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST,
                mapOf("lastgettime" to lastgetTime)
            ).toOKResult()
        }

    /**
     * 根据ID获取消息记录
     * @param taskGroup BizTaskGroup
     * @param msgID 消息ID
     * @return BizHttpOKResult
     */
    @Throws(Exception::class)
    fun getMessageTicketByID(taskGroup: BizTaskGroup, msgID: String): BizHttpOKResult =
        taskGroup.request(BizServiceTask::class) {
            // The ID travels in the POST body under the key "msgid".
            it.sendHttpRequest(
                "${getMessageAddress()}/api/teapi/message/mo/getMsgTicketById1",
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST,
                mapOf("msgid" to msgID)
            ).toOKResult()
        }
}
