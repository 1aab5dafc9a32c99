/*
 * Three text weight levels, parsed from lowercase strings.
 */
package com.ixrenix.apaas.widget.view

enum class ButtonFontWeight {
    LIGHTER,
    NORMAL,
    BOLD;

    companion object {
        fun match(type: String?): ButtonFontWeight {
            // Null becomes empty, so null, unknown values and case mismatches such as "Bold" all
            // give NORMAL.
            return when (type ?: "") {
                "lighter" -> LIGHTER
                "bold" -> BOLD
                else -> NORMAL
            }
        }
    }
}
