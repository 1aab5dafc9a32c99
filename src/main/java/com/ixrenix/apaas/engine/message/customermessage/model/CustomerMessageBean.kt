/*
 * Reads the local table pl_messagenavigation and replaces the static
 * CustomerMessageModel.customerMessages list with one model per row, in the order the query
 * returns the rows.
 */
package com.ixrenix.apaas.engine.message.customermessage.model

import com.ixrenix.apaas.engine.persistence.OfflineData

import java.util.ArrayList

class CustomerMessageBean{

    companion object{
        fun loadCustomerMessageBean(){
            try {
                val data = ArrayList<CustomerMessageModel>()
                val info = OfflineData.execSelectSQL("select * from pl_messagenavigation")
                for (row in info) {
                    val cmm = CustomerMessageModel()
                    // Missing or null columns become empty strings, so no model field is null.
                    cmm.id = row["id"] ?: ""
                    cmm.parentId = row["parentid"] ?: ""
                    cmm.title = row["title"] ?: ""
                    cmm.description = row["description"] ?: ""
                    cmm.icon = row["icon"] ?: ""
                    cmm.key = row["key"] ?: ""
                    cmm.keyPath = row["keypath"] ?: ""
                    cmm.seq = row["seq"] ?: ""
                    cmm.level = row["level"] ?: ""
                    cmm.markType = row["marktype"] ?: ""
                    cmm.clientCategory = row["clientcategory"] ?: ""
                    cmm.pageCode = row["pagecode"] ?: ""
                    cmm.tipType = row["tiptype"] ?: ""

                    data.add(cmm)
                }
                // The list is only replaced after every row has been read; if the query or a row
                // throws, the error is printed and the previous list stays.
                CustomerMessageModel.customerMessages = data
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
