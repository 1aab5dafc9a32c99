/*
 * Helpers that pad a number to two digits and strip one leading zero from two-character strings.
 */
@file:JvmName("PeriodicPickerFormatValueUtilKt")

package com.ixrenix.apaas.widget.view.periodicpicker

internal fun Int.formatTextUnit(): String {
    return if (this < 10) {
        "0$this"
    } else {
        this.toString()
    }
}

internal fun formatText(formatText: String): String {
    // Only two-character values lose the zero: "08" becomes "8", while "008" stays unchanged.
    return if (formatText.startsWith("0") && formatText.length == 2) {
        formatText.substring(1, formatText.length)
    } else {
        formatText
    }
}
