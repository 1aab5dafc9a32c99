/*
 * A RecyclerView adapter that hands item count, view types, item view creation and binding to a
 * TimeLineCallBack supplied through setOnSectionCallBack. With no callback set, the count is 0, so
 * no holders are created or bound. Each bind calls the callback in a fixed order: inner view,
 * timeline view, then data. It then wires touch, click and long-click listeners on the item root,
 * and only the click forwards to the callback.
 */
package com.ixrenix.quarora.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.timeline.holder.TimeLineHolder;
import com.ixrenix.quarora.timeline.listener.TimeLineCallBack;
import com.ixrenix.quarora.timeline.view.FormTimeLineItemView;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineHolder>{

    private static final String TAG = "TimeLineAdapter";

    private Context context;

    private TimeLineCallBack timeLineCallBack;

    public TimeLineAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces any previous callback; the adapter is not notified, so the caller must trigger a
     * data-set change for the new count to show.
     */
    public void setOnSectionCallBack(TimeLineCallBack sectionCallBack){
        timeLineCallBack = sectionCallBack;
    }


    @Override
    public int getItemCount() {
        if (timeLineCallBack != null){
            return timeLineCallBack.getItemCount();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (timeLineCallBack!=null){
            return timeLineCallBack.getItemViewType(position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public TimeLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The callback owns the item layout; the holder keeps viewType so that binding can use it
        // without asking the callback again.
        View itemView = timeLineCallBack.getItemView(parent,viewType);
        return new TimeLineHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final TimeLineHolder holder, final int position) {
        int viewType = holder.getType();
        // The inner container is built before the data bind, so onBindItemHolder can expect the
        // views created here.
        timeLineCallBack.buildTimeLineInnerView(holder.getTimeLineContain(),viewType,position);
        timeLineCallBack.buildTimeLineView(viewType, position); //渲染UI界面
        timeLineCallBack.onBindItemHolder(holder, position); //数据绑定

        ((FormTimeLineItemView)holder.itemView).setOnFormSectionItemTouchListener(new FormTimeLineItemView.OnFormTimeLineItemTouchListener() {
            @Override
            public void onFormTimeLineItemTouchEvent() {
                if (timeLineCallBack != null){

                }
            }
        });
        // The position is captured at bind time, so a click reports the position the holder was
        // last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeLineCallBack!=null){
                    //允许操作时才执行点击事件
                    timeLineCallBack.onItemClick(position, holder.getItemTimeLineView(),viewType);
                }
            }
        });
        // Returning true consumes the long press, so no click is delivered after it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (timeLineCallBack != null){

                }
                return true;
            }
        });
    }
}
