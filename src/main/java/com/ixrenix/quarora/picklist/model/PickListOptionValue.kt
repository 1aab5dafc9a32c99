/*
 * Holds one pick-list option as a key and display text with selection flags, and is Serializable.
 * The constructors turn loose string flags into booleans. A null key or text becomes an empty
 * string.
 */
package com.ixrenix.quarora.picklist.model

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.util.JsonUtil
import java.io.Serializable

class PickListOptionValue : Serializable {

    var key: String = ""
    var text: String = ""
    var multiSelectAble: Boolean = false
    var isSelected: Boolean = false

    constructor(key: String?, text: String?) : super() {
        this.key = key ?: ""
        this.text = text ?: ""
    }

    constructor(key: String?, text: String?, multiSelectAble: String?) : super() {
        this.key = key ?: ""
        this.text = text ?: ""
        // Only the exact string "1" enables multi-select. Values such as "true" or "yes" leave it
        // false.
        this.multiSelectAble = "1" == multiSelectAble
    }

    constructor(key: String?, text: String?, multiSelectAble: String, isselected: String?) : super() {
        this.key = key ?: ""
        this.text = text ?: ""
        this.multiSelectAble = "1" == multiSelectAble
        // Any non-blank value other than "0" counts as selected, so "1" and "yes" select the item.
        // A null, blank or "0" value leaves it unselected.
        this.isSelected = !isselected.isNullOrBlank() && "0" != isselected
    }

    /**
     * This constructor never sets multiSelectAble, so options built from JSON stay single-select.
     */
    constructor(jsonObject: JsonObject) {
        this.key = JsonUtil.getJsonStr(jsonObject, "key")
        this.text = JsonUtil.getJsonStr(jsonObject, "text")
        val isselected = JsonUtil.getJsonStr(jsonObject, "isselected")
        this.isSelected = !isselected.isNullOrBlank() && "0" != isselected
    }
}
