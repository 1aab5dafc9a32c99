package com.ixrenix.apaas.engine

import com.ixrenix.apaas.service.message.MessageCallback

/** End of the message refresh that follows a login's data init; a failure is only logged. */
class InitDataMessageCallback : MessageCallback {
    override fun completion(e: Exception?) {
        e?.printStackTrace()
    }
}
