/*
 * Binds each grouped step to one timeline row. The row title is the first trace's activity name,
 * and the marker is highlighted on the top row while the process has not ended. Every trace in the
 * group is rendered as a ConcreteContentView, with its choice code turned into an ApprovalStatus.
 */
package com.ixrenix.apaas.engine.approval.ui.history;

import com.ixrenix.apaas.engine.newapproval.ui.history.VectorDrawableUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces;

import java.util.ArrayList;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineViewHolder> {

    private ArrayList<ArrayList<ProcessTraces>> feedList;


    private Context mContext;
    private boolean mWithLinePadding;
    private boolean end;

    private LayoutInflater mLayoutInflater;

    public TimeLineAdapter(ArrayList<ArrayList<ProcessTraces>> feedList, boolean mWithLinePadding,boolean end) {
        this.feedList = feedList;
        this.mWithLinePadding = mWithLinePadding;
        this.end = end;
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context and inflater are taken from the parent here, so onBindViewHolder relies on
        // at least one holder having been created first.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(R.layout.item_timeline2, parent, false);
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, and the holder passes this same value to
        // TimelineView.initLine.
        return 0;
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        // Row 0 is the newest step after TimeLineActivity reverses the groups, so it gets the
        // active marker only while the process is still open; every other row uses the plain
        // marker.
        if(position==0&&!end){
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_active, R.color.blue_crm));
        }else {
            holder.mTimelineView.setMarker(ContextCompat.getDrawable(mContext, R.drawable.ic_marker), ContextCompat.getColor(mContext, R.color.timeline_bg));
        }
        ArrayList<ProcessTraces> childList = feedList.get(position);
        ProcessTraces processTrace = childList.get(0);
        String actName= processTrace.getActName();
        if(holder.title!=null) {
            holder.title.setText(actName);
        } else {
            holder.title.setText("no title");
        }
        // Rows are recycled, so the previous binding's trace views are cleared before new ones are
        // added.
        holder.contentContainer.removeAllViews();

        for(ProcessTraces processTraces :childList){
            ConcreteContentView v=new ConcreteContentView(mContext);
            // The view is added to the container before inflation, and setData can find its
            // children only after initConcreteContentView has run.
            holder.contentContainer.addView(v);
            v.initConcreteContentView();
            // Choice codes 1 to 5 map to agree, disagree, terminated, rollback and withdraw; null
            // or any other code stays UNKNOWN.
            ApprovalStatus choice = ApprovalStatus.UNKNOWN;
            if (processTraces.getChoice() != null) {
                String choiceStr = processTraces.getChoice();
                switch (choiceStr) {
                    case "1":
                        choice = ApprovalStatus.AGREE; break;
                    case "2":
                        choice = ApprovalStatus.DISAGREE;break;
                    case "3":
                        choice = ApprovalStatus.TERMINATED;break;
                    case "4":
                        choice = ApprovalStatus.ROLLBACK;break;
                    case "5":
                        choice = ApprovalStatus.WITHDRAW;break;
                }
            }
            v.setData(processTraces, choice);
        }
    }


    @Override
    public int getItemCount() {
        return (feedList != null ? feedList.size() : 0);
    }
}
