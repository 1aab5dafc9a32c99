package com.ixrenix.quarora.controller

import android.content.Context
import com.ixrenix.apaas.engine.message.customermessage.MessageLink

/** Opens the detail page of a store performance (codes 5001-5004) message (linked by NativeRegister). */
class StorePerformanceDetailController : MessageLink {
    override fun link(context: Context, msgType: String, param: MutableMap<String, Any>?) {
        openMessagePage(context, param)
    }
}
