/*
 * Renders an approval history as a timeline in which each row is one group of process traces. The
 * row's title and time come from the group's first trace. onCreateViewHolder stores the context
 * and inflater that onBindViewHolder later uses, so a holder must be created before any bind.
 * Binding fills the holder's container with a detail view and a copy-send view for each trace,
 * then adds review and attachment messages sorted by time.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.ui.comm.CommDataItem
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_ATTACHMENT
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_COPYTO
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_TXT
import java.text.SimpleDateFormat

/**
 * Each inner list is one row and must hold at least one trace, because the first trace is read
 * without a check. A null feedList gives zero rows.
 */
class TimeLineAdapter internal constructor(private val feedList: ArrayList<ArrayList<ProcessTraces>>?, private val mWithLinePadding: Boolean, private val end:Boolean) : RecyclerView.Adapter<TimeLineViewHolder>() {

    private var mLayoutInflater: LayoutInflater? = null

    private var mContext: Context? = null

    /**
     * Parses afTime strings into epoch milliseconds and formats them back for display, so both use
     * the same pattern.
     */
    private var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Adapter positions whose copy-send view last reported true, kept here so the state survives
     * view recycling.
     */
    private val statusRecList = mutableSetOf<Int>()

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeLineViewHolder {
        mContext = parent.context
        mLayoutInflater = LayoutInflater.from(mContext)
        val view = mLayoutInflater!!.inflate(R.layout.nu_item_timeline2, parent, false)
        return TimeLineViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: TimeLineViewHolder, position: Int) {

        // Only the first row of an unfinished flow gets the active marker. When end is true, every
        // row, including row 0, gets the plain marker.
        if (position == 0 && !end) {
            holder.mTimelineView.setMarker(
                VectorDrawableUtils.getDrawable(
                    mContext,
                    R.drawable.ic_marker_active,
                    R.color.blue_crm
                )
            )
        } else {
            holder.mTimelineView.setMarker(
                ContextCompat.getDrawable(
                    mContext!!,
                    R.drawable.ic_marker
                ), ContextCompat.getColor(mContext!!, R.color.timeline_bg)
            )
        }

        val traceList = feedList!![position]
        var subTitle:String? = traceList[0].actName
        holder.title.text = subTitle
        holder.time.text =traceList[0].handleTime


        // Cleared first because a recycled holder still holds child views from its previous row.
        holder.contentContainer.removeAllViews()

        val commDatas = arrayListOf<CommDataItem>()
        traceList.forEachIndexed { index, processTraces ->
            processTraces.run {
                // A review trace with no reviews is skipped entirely and adds no detail, copy-send
                // or message views.
                if (taskCategory == "review" && reviews.isNullOrEmpty())
                    return@forEachIndexed
                // Stays NEGATIVE when choice is null. Otherwise choice is compared with each
                // option's i as a string; for example, the ADD value maps to POSITIVE.
                var status = TimeLineStatus.NotiStatus.NEGATIVE
                choice?.let {
                    status = when (choice){
                        ApprovalOptions.AGREE.i.toString()->{
                            TimeLineStatus.NotiStatus.POSITIVE
                        }
                        ApprovalOptions.REJECT.i.toString()->{
                            TimeLineStatus.NotiStatus.NEGATIVE
                        }
                        ApprovalOptions.ABORT.i.toString()->{
                            TimeLineStatus.NotiStatus.NEGATIVE
                        }
                        ApprovalOptions.ROLLBACK.i.toString()->{
                            TimeLineStatus.NotiStatus.NEGATIVE
                        }
                        ApprovalOptions.WITHDRAW.i.toString()->{
                            TimeLineStatus.NotiStatus.NEGATIVE
                        }
                        ApprovalOptions.ADD.i.toString()->{
                            TimeLineStatus.NotiStatus.POSITIVE
                        }
                        ApprovalOptions.CHANGE.i.toString()->{
                            TimeLineStatus.NotiStatus.POSITIVE
                        }
                        else->{
                            // An unlisted choice counts as positive only when choiceName equals
                            // this literal.
                            if (choiceName == "提交") TimeLineStatus.NotiStatus.POSITIVE else TimeLineStatus.NotiStatus.NEGATIVE
                        }
                    }
                }
                (ConcreteContentView(mContext)).run {
                    holder.contentContainer.addView(this)
                    initConcreteContentView()
                    setData(processTraces, status)
                }
                with(CommDataItem(COMM_COPYTO, "${assignee}(${postName})", -1L, copySend)){
                    (CopySendView(mContext!!)).run {
                        holder.contentContainer.addView(this)
                        initCopySendView()
                        // The callback keeps statusRecList in step with the view's toggle, so a
                        // rebind restores it.
                        setData(content = content, status = statusRecList.contains(position)){status->
                            if (status)
                                statusRecList.add(position)
                            else
                                statusRecList.remove(position)
                        }
                    }
                }

                // Messages from every trace in the row go into one list. Each afTime is parsed
                // with formatter, which throws if the string's start does not fit the pattern.
                commDatas.addAll(reviews.map {
                    CommDataItem(COMM_TXT, assignee, formatter.parse(it.afTime).time, it.afMsg ?: "")
                })
                commDatas.addAll(attachments.map {
                    CommDataItem(COMM_ATTACHMENT, assignee, formatter.parse(it.afTime).time, it.afMsg ?: "")
                })
                if (commDatas.size > 1)
                    // Sorted ascending by milliseconds, so messages from different traces
                    // interleave in time order.
                    commDatas.sortBy { it.date }
            }

        }
        commDatas.forEach {
            when(it.type){
                // Only text and attachment items get a view; any other type is ignored.
                COMM_TXT,COMM_ATTACHMENT->{
                    CommunicationView(mContext!!).run {
                        holder.contentContainer.addView(this)
                        initCommunicationView(it.type)
                        setData(it.type,it.from,it.content, formatter.format(it.date))
                    }
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return feedList?.size ?: 0
    }
}
