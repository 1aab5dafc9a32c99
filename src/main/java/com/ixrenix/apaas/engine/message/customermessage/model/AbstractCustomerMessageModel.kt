/*
 * Holds one serializable message category: its types, subtype, title, icon and unread count. It
 * turns a second-level type into navigation by resolving the type through MessageDisplayRegister
 * to a MessageLink class, creating an instance and letting it open the detail. getLastMessage asks
 * MessageService for the newest message matching this category's types and subtype.
 */
package com.ixrenix.apaas.engine.message.customermessage.model

import android.content.Context

import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister
import com.ixrenix.apaas.engine.message.customermessage.MessageLink
import com.ixrenix.apaas.engine.message.customermessage.MessageLinkNotFoundException
import com.ixrenix.apaas.service.message.MessageService
import com.ixrenix.apaas.service.message.model.MessageBean

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class AbstractCustomerMessageModel : Serializable {

    var unReadCount: Int = 0

    var types: ArrayList<String> = ArrayList()

    var type:String = ""

    var subType = ""

    var title: String = ""

    var icon: String = ""

    var typeMap : Map<String, AbstractCustomerMessageModel> = HashMap()

    fun getLastMessage(): MessageBean?{
        return MessageService.Msg.findLastCustomerMessageByType(types, subType)
    }

    /**
     * @param msgType 二级分类
     */
    fun showDetail(context: Context, msgType:String, param: Map<String, Any>) {
        // Any failure, including an unregistered type, is printed and swallowed, so the call then
        // does nothing.
        try {
            val link = getNavigationLink(msgType)
            link?.link(context, msgType, param)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(MessageLinkNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    fun getNavigationLink(msgType: String): MessageLink {

        val linkClass = MessageDisplayRegister.getMessageLinkClass(msgType)

        if (linkClass != null) {
            // Uses the no-argument constructor; the class must have one and implement MessageLink,
            // or the creation or the cast throws to the caller.
            return linkClass.newInstance() as MessageLink
        } else {
            throw MessageLinkNotFoundException(msgType)
        }
    }
}
