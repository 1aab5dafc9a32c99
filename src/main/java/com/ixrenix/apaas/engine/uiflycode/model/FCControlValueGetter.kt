package com.ixrenix.apaas.engine.uiflycode.model

/** Getter of a plain control: `component` names the part of the value to read. */
class FCControlValueGetter(jsGetter: Map<String, *>?) : FCGetter(jsGetter) {
    val component: String? = jsGetter.fcString("component")
}
