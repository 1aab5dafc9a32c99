package com.ixrenix.quarora.controller

import android.app.Activity
import android.content.Context
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import org.json.JSONObject

/**
 * Opens the form page a message points to: the "pagecode" of the message's data (given as a map
 * or as its "jsondata" text), with the message's data as the page's parameters.
 */
internal fun openMessagePage(context: Context, param: Map<String, Any>?) {
    val activity = context as? Activity ?: return
    val data = param ?: return
    val pageCode = data["pagecode"] as? String
        ?: (data["jsondata"] as? String)?.let { runCatching { JSONObject(it).optString("pagecode") }.getOrNull() }
    if (pageCode.isNullOrEmpty()) return
    FormPageActivityEntry.start(activity, pageCode, data)
}
