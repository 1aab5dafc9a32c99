package com.ixrenix.apaas.widget.view.address

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The detail-address input of an address field.
 */
class AddressEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    /**
     * A read-only address shows its text but takes no typing.
     */
    fun setReadOnly(readOnly: Boolean) {
        isFocusable = !readOnly
        isFocusableInTouchMode = !readOnly
        isCursorVisible = !readOnly
    }
}
