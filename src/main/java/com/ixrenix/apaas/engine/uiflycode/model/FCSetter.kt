package com.ixrenix.apaas.engine.uiflycode.model

/** Options of a value setter handed in by a script (`CtrlImp.setValue(id, value, options)`). */
open class FCSetter(val jsSetter: Map<String, *>?)

internal fun Map<String, *>?.fcString(key: String): String? = this?.get(key)?.let { if (it is String) it else it.toString() }

/** The script's rules: a JS array arrives as an Array, sometimes as a List. */
internal fun Map<String, *>?.fcRules(): List<Map<String, Any?>?>? {
    val rules = this?.get("rules")
    val list = when (rules) {
        is Array<*> -> rules.toList()
        is List<*> -> rules
        else -> return null
    }
    @Suppress("UNCHECKED_CAST")
    return list.map { it as? Map<String, Any?> }
}
