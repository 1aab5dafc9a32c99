package com.ixrenix.apaas.widget.view.periodicpicker

// Drops the leading zero of a two-digit value, e.g. "05" -> "5"
internal fun String.formatText(): String {
    // Only exactly two characters: "0" and "007" are returned unchanged.
    if (this.startsWith("0") && this.length == 2) {
        return this.substring(1, this.length)
    }
    return this
}
