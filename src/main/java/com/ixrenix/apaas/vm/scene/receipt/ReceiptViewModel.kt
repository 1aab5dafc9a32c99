package com.ixrenix.apaas.vm.scene.receipt

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The cashier's state, shared by its fragments: what is paid, through which interfaces and
 * channels, and the answers of the payment server.
 */
class ReceiptViewModel : ViewModel() {
    var amount: String? = null
    var receiptname: String? = null
    var formId: String? = null
    var getreceipturl: String? = null
    var receiptwithcode: String? = null
    var getstatus: String? = null
    var qufuba: String? = null
    var orderinfoStr: String? = null
    var exceptionhandling: String? = null
    var complationhandling: String? = null
    var channelstrList: ArrayList<String>? = null
    var inputParam: MutableMap<String, Any> = mutableMapOf()
    var channels: ArrayList<Channel>? = null
    val selectChannel = MutableLiveData<Channel>()
    var retryScan = false
    var retryQRCode = false

    /** The payment order the server opened, used to ask for its status. */
    var orderNo: String? = null

    val qrCodeResponse = MutableLiveData<ReceiptResponse>()
    val scanCodeResponse = MutableLiveData<ReceiptResponse>()
    val orderStatusResponse = MutableLiveData<ReceiptResponse>()

    class ReceiptResponse(val isSuccess: Boolean, val receiptStatusInfo: String?)
}
