/*
 * Form modes, each paired with the string value it is matched by.
 */
package com.ixrenix.apaas.android.lightform

enum class LightFormType(val value: String) {
    LIST("list"),
    Editing("other"),
    VIEW("none"),
    MENU("menu")
}
