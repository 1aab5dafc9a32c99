package com.ixrenix.apaas.engine.bizuiengine.action

import android.util.Log
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback

/** Completion of an event that the user retried from an action's error dialog: logs how it went. */
class ShowInfoCompletionCallback(private val contextInfo: Map<String, String>) : EventCompletionCallback {
    override fun handler(result: Boolean) {
        Log.i("ShowInfo", "retry of $contextInfo ${if (result) "succeeded" else "failed"}")
    }
}
