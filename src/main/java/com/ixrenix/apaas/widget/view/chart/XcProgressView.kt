/*
 * Hosts the view of an XcProgressInfoLayout inside a FrameLayout form view built from an
 * XcProgressOption. init builds the layout and adds its view at full width. refresh, when given
 * data, discards every child and builds a fresh XcProgressInfoLayout instead of updating the
 * existing one.
 */
package com.ixrenix.apaas.widget.view.chart

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.quarora.apaas.widget.xchart.view.XcProgressInfoLayout
import com.quarora.apaas.widget.xchart.view.XcProgressOption
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData

class XcProgressView(context: Context, option: XcProgressOption) : FrameLayout(context),
    FormViewBehavior<XcProgressOption> {
    var option: XcProgressOption? = option
    var innerView: XcProgressInfoLayout? = null

    init {
        // The layout receives this container as well as the option. A null view leaves the
        // container empty.
        innerView = XcProgressInfoLayout(this, option)
        innerView?.view?.let {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    override fun getData(): FormViewData<XcProgressOption> {
        return FormViewData(option!!)
    }

    override fun refresh(data: FormViewData<XcProgressOption>?) {
        // Null data keeps the current option and views.
        option = data?.value ?: option
        if (option != null) {
            // Clearing first keeps a single inner view, so repeated refreshes don't stack copies
            // on top of each other.
            removeAllViews()
            innerView = XcProgressInfoLayout(this, option!!)
            innerView?.view?.let {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
            invalidate()
        }
    }

    override fun setReadonly(readonly: Boolean) {

    }

    override fun getView(): View = this

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

}
