package com.ixrenix.apaas.widget.view.ultraweb

import com.ixrenix.apaas.widget.ActivityRecord
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler

/**
 * "closeWindow" from a page: closes the screen on top (the one showing the page) and answers
 * true, or false when there is none.
 */
class CloseWindowHandler : JSHandler {
    override fun onCalled(jsParams: Any?, complete: CallBack?) {
        val activity = ActivityRecord.subRecord(0).lastOrNull()?.second?.get()
        complete?.onComplete(activity != null)
        activity?.finish()
    }
}
