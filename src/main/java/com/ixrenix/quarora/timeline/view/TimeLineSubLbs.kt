/*
 * Shows a back-location entry's time and address. init must run first to cache the two text views.
 * refresh fills them only for a TimeLineBackLocationBean and ignores any other bean.
 */
package com.ixrenix.quarora.timeline.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrenix.quarora.timeline.bean.TimeLineBackLocationBean
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.widget_master.R

class TimeLineSubLbs : TimeLineItemView.TimeLineItemSubView {
    lateinit var tvTime: TextView
    lateinit var tvLocation: TextView
    /**
     * The view is inflated without attaching it, because TimeLineItemView.addNewSubView adds it
     * with its own layout params.
     */
    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_timeline_lbs, parent, false)
        tvTime = view.findViewById(R.id.tv_time)
        tvLocation = view.findViewById(R.id.tv_location)
        return view
    }

    override fun refresh(data: TimeLineBaseBean) {
        if (data is TimeLineBackLocationBean) {
            tvTime.text = data.time
            tvLocation.text = data.address
        }
    }

}
