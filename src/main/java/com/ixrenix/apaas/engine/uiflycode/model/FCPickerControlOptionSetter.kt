package com.ixrenix.apaas.engine.uiflycode.model

/** Setter of picker options: each rule maps an option's `key` to a picker `property`. */
class FCPickerControlOptionSetter(jsSetter: Map<String, *>?) : FCSetter(jsSetter) {
    val rules: List<Map<String, Any?>>? = jsSetter.fcRules()?.map { it ?: emptyMap() }
}
