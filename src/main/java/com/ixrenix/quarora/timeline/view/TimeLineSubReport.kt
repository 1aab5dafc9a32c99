package com.ixrenix.quarora.timeline.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.widget_master.R

/**
 * Shown for type 4. The inflated layout is returned unattached for addNewSubView to add.
 */
class TimeLineSubReport : TimeLineItemView.TimeLineItemSubView {
    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_timeline_lbs, parent, false)
        return view
    }

    override fun refresh(data: TimeLineBaseBean) {
        // A report row carries nothing beyond its axis label and icon, which the holder shows.
    }

}
