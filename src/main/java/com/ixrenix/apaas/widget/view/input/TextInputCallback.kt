/*
 * Both methods default to empty, so implementers override only what they need.
 */
package com.ixrenix.apaas.widget.view.input

interface TextInputCallback {

    fun textDidChange(text: String?){}
    fun textInputDidEndEdit(text: String?, isFocus: Boolean){}
}
