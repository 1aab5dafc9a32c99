/*
 * Holds one timeline row's views: the marker, the title and time texts, and two child containers.
 * Property initializers and the init block run in declaration order. So initLine runs after
 * mTimelineView is found, and contentContainer is not yet assigned inside init.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.vipulasri.timelineview.TimelineView
import com.ixrenix.apaas.engine.newapproval.R

class TimeLineViewHolder(itemView: View, viewType: Int) :
    RecyclerView.ViewHolder(itemView) {

    var mTimelineView: TimelineView = itemView.findViewById<View>(R.id.time_marker) as TimelineView
    var title: TextView = itemView.findViewById<View>(R.id.text_timeline_title) as TextView
    var time: TextView = itemView.findViewById<View>(R.id.time_timeline_title) as TextView



    init {
        mTimelineView.initLine(viewType)
    }

    var contentContainer: LinearLayout = itemView.findViewById<View>(R.id.content_container) as LinearLayout
    var commContainer: LinearLayout = itemView.findViewById<View>(R.id.comm_container) as LinearLayout

}
