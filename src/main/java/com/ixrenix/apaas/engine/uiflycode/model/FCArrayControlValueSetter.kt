package com.ixrenix.apaas.engine.uiflycode.model

/** Setter of an array control: its `name`, the row `rules` and the paging of the rows set. */
class FCArrayControlValueSetter(jsSetter: Map<String, *>?) : FCSetter(jsSetter) {
    val name: String? = jsSetter.fcString("name")
    val rules: List<FCArrayRowControlValueSetter>? = jsSetter.fcRules()?.map { FCArrayRowControlValueSetter(it) }
    val pageIndex: String? = jsSetter.fcString("pageIndex")
    val pageSize: String? = jsSetter.fcString("pageSize")
    val itemCount: String? = jsSetter.fcString("itemCount")
}
