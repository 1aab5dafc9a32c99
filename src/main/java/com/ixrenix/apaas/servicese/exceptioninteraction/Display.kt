/*
 * Display result naming the dialog kind and its text.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

data class Display(val type: Type, val message: String) : DisplayConfig() {
    enum class Type {
        EXCEPTIONALERT, ERRORALERT
    }
}
