/*
 * Single-method listener that receives currency text as a String.
 */
package com.ixrenix.apaas.widget.view

interface CurrencyCallback {
    fun onCurrencyChange(text: String)
}
