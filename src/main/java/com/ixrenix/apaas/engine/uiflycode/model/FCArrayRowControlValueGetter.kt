package com.ixrenix.apaas.engine.uiflycode.model

/** One rule of an array getter: read the row's `component` into the key `key` (control `name`). */
class FCArrayRowControlValueGetter(jsGetter: Map<String, *>?) {
    val component: String? = jsGetter.fcString("component")
    val key: String? = jsGetter.fcString("key")
    val name: String? = jsGetter.fcString("name")
}
