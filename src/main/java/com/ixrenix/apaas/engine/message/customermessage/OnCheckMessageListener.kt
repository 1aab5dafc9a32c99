package com.ixrenix.apaas.engine.message.customermessage

import android.os.Bundle

/** Told that the user has looked at a customer message (its detail screen was shown). */
fun interface OnCheckMessageListener {
    fun onCheckMessage(bundle: Bundle?)
}
