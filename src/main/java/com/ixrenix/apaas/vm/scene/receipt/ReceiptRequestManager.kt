package com.ixrenix.apaas.vm.scene.receipt

import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.Dispatcher

/**
 * The cashier's calls to the payment interfaces the receipt action names (open-API logic ids):
 * a payment QR code for the chosen channel, a payment with the customer's code, and the order
 * status. The body carries the page's order data, the amount, the channel and the order number;
 * the answer (the event's result) holds "qrcode", "orderno" and "status": SUCCESS, FAILED or
 * anything else for still paying.
 */
object ReceiptRequestManager {
    var onExcEventListener: OnExcEventListener? = null

    /** The URL of the last payment QR code, drawn by ioData. */
    var qrCodeUrl: String? = null

    private val taskGroup = BizTaskGroup()

    private fun body(vm: ReceiptViewModel): MutableMap<String, Any?> {
        val body = mutableMapOf<String, Any?>()
        body.putAll(vm.inputParam)
        body["amount"] = vm.amount
        body["channel"] = vm.selectChannel.value?.code
        body["orderno"] = vm.orderNo
        return body
    }

    /**
     * Publishes the interface's event and reads its answer as the app reads published events
     * (ModelOperationImp.integrateFlow): the event's dynamic id, then its result by getEventResult.
     */
    private fun call(interfaceId: String?, body: Map<String, Any?>, done: (Map<String, *>?, String?) -> Unit) {
        Dispatcher.thread {
            try {
                val published = DyBizAPIRequest.dyBizPublishEventOperation(taskGroup, "/" + (interfaceId ?: ""), body).dataRespMap()
                val dynamicId = (published["data"] as? Map<*, *>)?.get("dynamicid")?.toString() ?: throw Exception(published["msg"]?.toString())
                var event: Map<*, *>? = null
                while (event == null) {
                    event = DyBizAPIRequest.dyBizGetEventOperation(taskGroup, dynamicId).dataRespMap()["data"] as? Map<*, *>
                }
                if (!event["status"].toString().contains("SUCCEEDED", ignoreCase = true)) throw Exception(event["message"]?.toString())
                @Suppress("UNCHECKED_CAST")
                val data = event["result"] as? Map<String, *>
                Dispatcher.main { done(data, null) }
            } catch (e: Exception) {
                Dispatcher.main { done(null, e.message ?: "") }
            }
        }
    }

    fun getReceiptQrCode(vm: ReceiptViewModel) {
        call(vm.getreceipturl, body(vm)) { data, error ->
            val url = data?.get("qrcode")?.toString()
            vm.orderNo = data?.get("orderno")?.toString() ?: vm.orderNo
            qrCodeUrl = url
            vm.qrCodeResponse.value = ViewModelResponse(!url.isNullOrEmpty(), error ?: data?.get("message")?.toString())
        }
    }

    fun getReceiptWithScanCode(vm: ReceiptViewModel, payCode: String) {
        val body = body(vm)
        body["paycode"] = payCode
        call(vm.receiptwithcode, body) { data, error ->
            vm.orderNo = data?.get("orderno")?.toString() ?: vm.orderNo
            val failed = data == null || data["status"] == "FAILED"
            vm.scanCodeResponse.value = ViewModelResponse(!failed, error ?: data?.get("message")?.toString())
        }
    }

    /**
     * Reports only a final state, so the pollers keep asking while the customer still pays.
     */
    fun getOrderStatus(vm: ReceiptViewModel) {
        call(vm.getstatus, body(vm)) { data, _ ->
            val status = data?.get("status")?.toString()
            if (status == "SUCCESS" || status == "FAILED") {
                vm.orderStatusResponse.value = ViewModelResponse(status == "SUCCESS", data?.get("message")?.toString())
            }
        }
    }

    private fun ViewModelResponse(success: Boolean, info: String?) = ReceiptViewModel.ReceiptResponse(success, info)
}
