/*
 * Hosts one timeline row whose content comes from a sub-view chosen by a type code. addNewSubView
 * must run before refreshView. It clears the children, builds the matching TimeLineItemSubView,
 * adds the view that sub-view's init returns at full width, and runs the layout calculation.
 * refreshView then forwards a bean to that sub-view and does nothing while subView is null. As a
 * FormViewBehavior, it returns itself from getView.
 */
package com.ixrenix.quarora.timeline.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean

class TimeLineItemView(context: Context) : YogaLayoutS(context), FormViewBehavior<MutableMap<String, String>> {

    /**
     * Null until the first addNewSubView, and replaced on each later call.
     */
    var subView: TimeLineItemSubView? = null

    init {
        init(context)
    }

    private fun init(context: Context) {

    }

    //yl view behavior
    override fun refresh(data: FormViewData<MutableMap<String, String>>) {

    }

    override fun getData(): FormViewData<MutableMap<String, String>> {
        TODO("Not yet implemented")
    }

    override fun setBackgroundColor(backgroundColor: Int) {

    }

    override fun setReadonly(readonly: Boolean) {

    }

    override fun getView(): View {
        return this
    }


    fun refreshView(bean: TimeLineBaseBean) {
        subView?.refresh(bean)
    }


    // 1 attendance, 2 visit, 3 order, 4 report, 5 location; anything else shows a visit
    fun addNewSubView(type: Int = 1) {
        // Drops the previous sub-view's view so the row holds only the newly built one.
        removeAllViews()
        subView = when (type) {
            1 -> TimeLineSubAtt()
            2 -> TimeLineSubVisit()
            3 -> TimeLineSubOrder()
            4 -> TimeLineSubReport()
            5 -> TimeLineSubLbs()
            else -> TimeLineSubVisit()
        }
        addView(
            subView?.init(this),
            YogaLayoutS.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // The child list has just changed, so the layout is computed again here.
        calculateNodeLayout()
    }


    /**
     * Each implementation inflates its view in init without attaching it and keeps the view
     * references that refresh later fills; refresh ignores beans of other types.
     */
    interface TimeLineItemSubView {
        fun init(parent: ViewGroup): View
        fun refresh(data: TimeLineBaseBean)
    }

}
