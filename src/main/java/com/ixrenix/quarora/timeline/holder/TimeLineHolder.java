/*
 * A ViewHolder for one timeline row that stores its view type and looks up its sub-views once, in
 * the constructor. The item root must be a LinearLayout. The container, icon, name and distance
 * views are found by id and stay null when the layout lacks them. getType and getViewType read the
 * same field, and TimeLineAdapter passes that value to its callback on each bind.
 */
package com.ixrenix.quarora.timeline.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.widget_master.R;

public class TimeLineHolder extends RecyclerView.ViewHolder {
    /**
     * Fixed when the adapter creates the holder; setViewType changes what the adapter reports on
     * later binds.
     */
    private int viewType;

    protected LinearLayout timeLineContain;
    protected LinearLayout itemTimeLineView;
    protected ViewGroup dynamicView;
    //class="android.widget.ImageView" id="icon_line" position="left"
    private ImageView icon;
    //class="android.widget.TextView" id="line_item_name" position="content"
    private TextView name;
    //class="android.widget.TextView" id="tv_line_distance" position="content"
    private TextView distance;

    public TimeLineHolder(View itemView, int type) {
        super(itemView);
        viewType = type;
        // Casting the root to LinearLayout means every item view supplied to this holder must
        // extend LinearLayout.
        itemTimeLineView = (LinearLayout) itemView;
        // getDynamicViewResId is called from the constructor, so an override in a subclass runs
        // before that subclass's own fields are initialised.
        dynamicView = itemView.findViewById(getDynamicViewResId());
        // TimeLineAdapter passes this container to the callback to build the row's inner views.
        timeLineContain = itemView.findViewById(R.id.time_line_contain);
        icon = itemView.findViewById(R.id.icon_line);
        name = itemView.findViewById(R.id.line_item_name);
        distance = itemView.findViewById(R.id.tv_line_distance);
    }

    public int getType() {
        return viewType;
    }

    public int getDynamicViewResId() {
        return R.id.timeline_dynamicview_layout;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public LinearLayout getTimeLineContain() {
        return timeLineContain;
    }

    public LinearLayout getItemTimeLineView() {
        return itemTimeLineView;
    }

    public ViewGroup getDynamicView() {
        return dynamicView;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getName() {
        return name;
    }

    public TextView getDistance() {
        return distance;
    }
}
