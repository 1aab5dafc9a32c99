/*
 * Parses a receipt action's JSON into read-only fields: strings for the amount, name, handling
 * events and service, a nested bean of interface identifiers, and lists that the init block fills
 * from the "way", "channels" and "orderinfo" entries. ReceiptHandler reads these fields to build
 * the intent that opens the receipt screen.
 */
package com.ixrenix.apaas.vm.scene.receipt.beanhandler

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class ReceiptBean(param: JsonObject) : ActionBean(param) {
    /**
     * 交易金额
     */
    val amount: String = getAsString(param, "amount")

    /**
     * 收银台名称
     */
    val receiptName: String = getAsString(param, "receiptname")

    /**
     * 收银台异常交互事件
     */
    val exceptionHandling: String = getAsString(param, "exceptionhandling")
    /**
     * 完成加载
     */
    val complationHandling: String = getAsString(param, "complationhandling")

    /**
     * 收银台服务
     */
    val service: String = getAsString(param, "service")

    /**
     * 要显示的付款方式
     */
    private val _way=ArrayList<String>()
    /**
     * Each read copies the backing list into a new array, so callers cannot change the bean's list
     * through it.
     */
    val way: Array<String>
        get() = _way.toTypedArray()

    /**
     * 要显示的支付通道
     */
    private val _channels=ArrayList<String>()
    val channels: Array<String>
        get() = _channels.toTypedArray()

    /**
     * 订单信息
     */
    val orderInfoStr: String = getAsObject(param, "orderinfo").toString()

    /**
     * 接口信息: 获取收银台链接, 获取带码收银台链接, 查询交易状态
     */
    val interfaces: InterfaceInfoBean = InterfaceInfoBean(getAsObject(param, "interfaces"))

    /**
     * 所需入参
     */
    private val _orderinfo=ArrayList<DataGetterBean>()
    /**
     * Always holds exactly one getter, built from the same "orderinfo" object that orderInfoStr
     * serialises; the handler fetches its value as the input parameters.
     */
    val orderinfo: Array<DataGetterBean>
        get() = _orderinfo.toTypedArray()
    /**
     * Runs after the property initialisers above, so the backing lists already exist when it fills
     * them. Each "way" and "channels" element must be readable as a string.
     */
    init {
        for (w in getAsArray(param, "way")){
            _way.add(w.asString)
        }
        for (c in getAsArray(param, "channels")){
            _channels.add(c.asString)
        }

        _orderinfo.add(DataGetterBean(getAsObject(param, "orderinfo")))
    }

    /**
     * Holds the three interface identifiers that the handler forwards only when the service is not
     * "qufuba".
     */
    class InterfaceInfoBean(param: JsonObject) : BaseBean(param) {
        /**
         * 获取收银台链接
         */
        val getReceiptURL: String = getAsString(param, "getreceipturl")

        /**
         * 获取带码收银台链接
         */
        val receiptWithCode: String = getAsString(param, "receiptwithcode")

        /**
         * 获取收银台状态
         */
        val getStatus: String = getAsString(param, "getstatus")
    }
}
