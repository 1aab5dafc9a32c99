/*
 * Holds a display text paired with an optional JSON range object.
 */
package com.ixrenix.apaas.widget.bean

import com.google.gson.JsonObject

class DefRangesOption {
    var text: String = ""
    var range: JsonObject? = null

    constructor(text: String, range: JsonObject?) {
        this.text = text
        this.range = range
    }
}
