package com.ixrenix.quarora.apaas.ui

import android.content.Context
import com.ixrenix.apaas.engine.message.customermessage.model.CustomerMessageManager
import com.ixrenix.apaas.service.message.MessageUnReadCenter

/**
 * The unread count shown on the application tab: the unread messages of every type the
 * application pages show (those CustomerMessageManager knows).
 */
class AppMsgUnReadManager private constructor(private val context: Context) {

    interface CallBack {
        fun onUnreadCount(count: Int)
    }

    fun fetchAppUnread(callBack: CallBack) {
        callBack.onUnreadCount(
            MessageUnReadCenter.getUnreadMsgCount(CustomerMessageManager.getAllMessageTypes().toTypedArray())
        )
    }

    companion object {
        @JvmStatic
        fun share(context: Context) = AppMsgUnReadManager(context.applicationContext)
    }
}
