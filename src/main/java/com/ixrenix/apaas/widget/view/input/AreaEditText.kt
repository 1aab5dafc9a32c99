/*
 * Multi-line edit text that, when read-only, passes touches on unless its text runs past maxLines.
 */
package com.ixrenix.apaas.widget.view.input

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.ixrenix.apaas.widget.view.FormBaseEditText

class AreaEditText : FormBaseEditText {

    var isReadOnly = false

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {}

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Returning false leaves the event unconsumed, so ancestors handle it; once the text
        // exceeds maxLines, touches still reach this view.
        if (isReadOnly && lineCount <= maxLines) {
            return false
        }
        return super.dispatchTouchEvent(event)
    }

}
