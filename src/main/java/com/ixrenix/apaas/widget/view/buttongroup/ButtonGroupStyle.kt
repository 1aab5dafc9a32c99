/*
 * Maps text keys to the three button group styles; match compares keys exactly and returns GROUP
 * for any string that matches none.
 */
package com.ixrenix.apaas.widget.view.buttongroup

enum class ButtonGroupStyle(val value: String) {
    DROPDOWN("dropdown"),
    SEPARATE("separate"),
    GROUP("group");

    companion object {
        fun match(str: String): ButtonGroupStyle {
            values().forEach { style ->
                if (style.value == str) {
                    return style
                }
            }
            return GROUP
        }
    }
}
