package com.ixrenix.apaas.widget.view.objpicker

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout

/**
 * The chips of the selected items; its first child is the "more" chip that opens the review page.
 */
class XWFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {
    val showMoreView: TextView = TextView(context).apply {
        text = translate("更多")
        setTextColor(Color.parseColor("#417AE7"))
        setPadding(16, 8, 16, 8)
    }

    init {
        addView(showMoreView)
    }
}
