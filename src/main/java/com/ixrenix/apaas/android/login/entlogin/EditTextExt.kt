/*
 * Wraps EditText.addTextChangedListener so a caller passes one lambda that receives the finished
 * text, instead of writing a whole TextWatcher.
 */
package com.ixrenix.apaas.android.login.entlogin

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Calls afterTextChanged with the new text after each change of the field.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // When the editable is null, Kotlin's toString on a nullable receiver passes the text
            // "null".
            afterTextChanged.invoke(editable.toString())
        }

        // The before and during hooks are left empty, so only the settled text is reported.
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}
