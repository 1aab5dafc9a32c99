package com.ixrenix.quarora.controller

import android.content.Context
import com.ixrenix.apaas.engine.message.customermessage.MessageLink

/** Opens the detail page of a notice (code 4001) message (linked by NativeRegister). */
class NoticeDetailController : MessageLink {
    override fun link(context: Context, msgType: String, param: MutableMap<String, Any>?) {
        openMessagePage(context, param)
    }
}
