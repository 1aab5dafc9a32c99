package com.ixrenix.quarora.controller

import android.content.Context
import com.ixrenix.apaas.engine.message.customermessage.MessageLink

/** Opens the detail page of a work report (codes 3001-3003) message (linked by NativeRegister). */
class WorkReportDetailController : MessageLink {
    override fun link(context: Context, msgType: String, param: MutableMap<String, Any>?) {
        openMessagePage(context, param)
    }
}
