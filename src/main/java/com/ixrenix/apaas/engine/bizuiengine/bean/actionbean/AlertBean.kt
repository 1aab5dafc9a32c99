/*
 * Builds an alert action from JSON: a notice style, a message and a list of buttons that is filled
 * in the constructor.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class AlertBean(param: JsonObject) : ActionBean(param) {

    val noticeStyle: NoticeStyle = NoticeStyle.match(getAsString(param, "noticestyle"))
    val message: String = getAsString(param, "message")
    val buttons = mutableListOf<AlertButton>()

    /**
     * Buttons come from "choices", and non-object entries are skipped, so "buttons" is read only
     * when choices yield none; for example, choices ["x"] falls back to "buttons".
     */
    init {
        for (v in getAsArray(param, "choices")) {
            if (v is JsonObject) {
                buttons.add(AlertButton(v))
            }
        }

        if (buttons.isEmpty()) {
            for (v in getAsArray(param, "buttons")) {
                if (v is JsonObject) {
                    buttons.add(AlertButton(v))
                }
            }
        }
    }
}
