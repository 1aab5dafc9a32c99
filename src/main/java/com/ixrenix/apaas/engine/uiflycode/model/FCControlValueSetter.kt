package com.ixrenix.apaas.engine.uiflycode.model

/** Setter of a plain control: `component` names the part of the value to write. */
class FCControlValueSetter(jsSetter: Map<String, *>?) : FCSetter(jsSetter) {
    val component: String? = jsSetter.fcString("component")
}
