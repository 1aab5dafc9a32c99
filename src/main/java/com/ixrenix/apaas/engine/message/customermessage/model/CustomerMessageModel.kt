package com.ixrenix.apaas.engine.message.customermessage.model

/** One node of the customer message navigation (table pl_messagenavigation). */
class CustomerMessageModel {
    var id: String = ""
    var parentId: String = ""
    var title: String = ""
    var description: String = ""
    var icon: String = ""
    var key: String = ""
    var keyPath: String = ""
    var seq: String = ""
    var level: String = ""
    var markType: String = ""
    var clientCategory: String = ""
    var pageCode: String = ""
    var tipType: String = ""

    companion object {
        /** The navigation as last loaded by CustomerMessageBean.loadCustomerMessageBean(). */
        var customerMessages: List<CustomerMessageModel> = emptyList()
    }
}
