/*
 * Shows a visit entry with its time in store as the title, its address, and one text line per
 * record detail. init caches the views, and refresh fills them only for a TimeLineVisitBean.
 */
package com.ixrenix.quarora.timeline.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.bean.TimeLineVisitBean
import com.ixrenix.quarora.widget_master.R

class TimeLineSubVisit : TimeLineItemView.TimeLineItemSubView {
    lateinit var tvTitle: TextView
    lateinit var tvAddress: TextView
    lateinit var layoutDetail: LinearLayout

    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_timeline_visit, parent, false)
        tvTitle = view.findViewById(R.id.tv_title)
        tvAddress = view.findViewById(R.id.tv_address)
        layoutDetail = view.findViewById(R.id.layout_detail)
        return view
    }

    override fun refresh(data: TimeLineBaseBean) {
        if (data is TimeLineVisitBean) {
            // A blank minutes value is written back into the bean as "0", so the title reads zero
            // minutes and later readers of the bean also see "0".
            if (StringUtil.isBlank(data.minutes)) {
                data.minutes = "0"
            }
            tvTitle.text = "在店时长: ${data.minutes} 分钟"
            tvAddress.text = data.address
            // Clearing first keeps repeated refreshes from stacking rows; three details refreshed
            // twice still show three lines.
            layoutDetail.removeAllViews()
            data.recordDetail.forEach {
                layoutDetail.addView(
                    TextView(layoutDetail.context).apply {
                        text = it
                    },
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }

        }

    }
}
