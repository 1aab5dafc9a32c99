package com.ixrenix.apaas.engine.uiflycode.model

/** One rule of an array setter: write the row data under `key` into the row's `component` (control `name`). */
class FCArrayRowControlValueSetter(jsSetter: Map<String, *>?) {
    val component: String? = jsSetter.fcString("component")
    val key: String? = jsSetter.fcString("key")
    val name: String? = jsSetter.fcString("name")
}
