package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import android.app.Activity
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest

/** What every operation group works on: the page, its screen and its request group. */
interface BaseOperation {
    val formPage2: FormPage2
    val activity: Activity?
    val taskRequest: BizTaskRequest
}
