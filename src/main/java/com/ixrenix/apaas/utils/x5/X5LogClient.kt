package com.ixrenix.apaas.utils.x5

import android.content.Context
import android.util.Log
import com.tencent.smtt.utils.TbsLogClient

/** The X5 core's log, kept to errors and warnings under the tag "X5". */
class X5LogClient(context: Context) : TbsLogClient(context) {
    override fun i(tag: String, msg: String) {}

    override fun d(tag: String, msg: String) {}

    override fun v(tag: String, msg: String) {}

    override fun e(tag: String, msg: String) {
        Log.e("X5", "$tag: $msg")
    }

    override fun w(tag: String, msg: String) {
        Log.w("X5", "$tag: $msg")
    }
}
