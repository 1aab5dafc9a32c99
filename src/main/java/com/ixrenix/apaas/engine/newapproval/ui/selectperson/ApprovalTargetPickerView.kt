/*
 * Wraps a single inflated approval-target layout as its only child and sizes this view to that
 * child's measured height. The child is inflated and attached once at construction. Each measure
 * pass measures it with the incoming specs, and the layout pass then reuses that measured height
 * to place it.
 */
package com.ixrenix.apaas.engine.newapproval.ui.selectperson

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.utils.DisplayUtil

class ApprovalTargetPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Inflated without attaching so init can add it with explicit width and height params.
     */
    private val layout: View = LayoutInflater.from(context).inflate(
        R.layout.nu_layout_approval_target_picker,
        this,
        false
    )

    private val icon: View = layout.findViewById(R.id.ic_selection)

    private val list: RecyclerView = layout.findViewById(R.id.selected_list)

    init {
        addView(layout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val parentWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // The child gets the specs unchanged; its measuredHeight feeds both the next line and
        // onLayout.
        layout.measure(widthMeasureSpec, heightMeasureSpec)

        setMeasuredDimension(widthMeasureSpec, layout.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout.layout(l, t, r, layout.measuredHeight + t)
    }
}
