package com.ixrenix.apaas.widget.view.input

/**
 * Both methods default to no-op, so implementers override only what they need.
 */
interface TextInputCallback {

    @JvmDefault
    fun textDidChange(text: String?){}
    @JvmDefault
    fun textInputDidEndEdit(text: String?, isFocus: Boolean){}
}
