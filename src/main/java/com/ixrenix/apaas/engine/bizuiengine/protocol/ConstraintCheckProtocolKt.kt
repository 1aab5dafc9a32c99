/*
 * Runs a block on the Android main thread: immediately if already there, otherwise by posting it
 * to the main looper.
 */
@file:JvmName("ConstraintCheckProtocolKt")

package com.ixrenix.apaas.engine.bizuiengine.protocol

import android.os.Handler
import android.os.Looper

internal fun main(handler: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()){
        handler()
    }else{
        Handler(Looper.getMainLooper()).post {
            handler()
        }
    }
}
