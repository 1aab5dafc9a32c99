/*
 * Turns a loosely typed getter map into typed fields, keeping each value only when it has the
 * expected type and otherwise leaving it null.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCArrayControlValueGetter(jsGetter: Map<String, *>?) :
    FCGetter(jsGetter) {
    val scope: String?
    val name: String?
    val rules: List<FCArrayRowControlValueGetter?>?
    var dataType: String = "1"

    init {
        val scopeObj = jsGetter?.get("scope")
        scope = if (scopeObj is String) scopeObj else {
            null
        }

        val nameObj = jsGetter?.get("name")
        name = if (nameObj is String) nameObj else {
            null
        }

        val rulesObj = jsGetter?.get("rules")
        // A list or other non-array value yields null, and an element that is not a map still
        // produces a row getter, built from null.
        rules = if (rulesObj is Array<*>) rulesObj.map { rowGetterObj ->
            val rowGetter = if (rowGetterObj is Map<*, *>) {
                rowGetterObj as Map<String, Any?>?
            } else {
                null
            }
            FCArrayRowControlValueGetter(rowGetter)
        } else {
            null
        }
    }
}
