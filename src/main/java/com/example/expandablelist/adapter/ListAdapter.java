/*
 * Adapts the shared parent list to expandable rows for the bignerdranch expandable RecyclerView
 * base adapter and leaves view creation and binding to an ExpandableListCallback. Each bind casts
 * the row's view to FormAccordionItemView and installs a fresh touch listener. That listener
 * forwards events to the callback with the row's positions at bind time. Parents use view type 0
 * and children type 1; with no callback, binding only logs.
 */
package com.example.expandablelist.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.example.expandablelist.ExpandableListCallback;
import com.example.expandablelist.holder.ConcreteChildViewHolder;
import com.example.expandablelist.holder.ConcreteParentViewHolder;
import com.example.expandablelist.holder.FormAccordionItemView;

import java.util.List;

public class ListAdapter extends ExpandableRecyclerAdapter<ParentData, ChildData, ConcreteParentViewHolder, ConcreteChildViewHolder> {
    /**
     * Same list object handed to the base class, shared with ViewCreator and ExpandableList.
     */
    private List<ParentData> parentList;
    private LayoutInflater inflater;
    private Context context;
    private static String TAG = "ListAdapter";
    private ExpandableListCallback callback;


    public ListAdapter(Context context, List<ParentData> parentItemList,ExpandableListCallback callback) {
        super(parentItemList);
        this.context = context;
        this.parentList = parentItemList;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    /**
     * Only delegates; the base adapter handles expansion.
     */
    @Override
    protected void parentExpandedFromViewHolder(int flatParentPosition) {
        super.parentExpandedFromViewHolder(flatParentPosition);

    }

    @Override
    public ConcreteParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        Log.d(TAG, "on create parent view");
        View headView = null;
        if(callback != null) {
            headView = callback.createHeaderView(parentViewGroup);
        }
        ConcreteParentViewHolder viewHolder = new ConcreteParentViewHolder(headView);
        return viewHolder;
    }

    @Override
    public ConcreteChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        Log.d(TAG, "on create child view");
        View contentView = null;
        if(callback != null) {
            contentView = callback.createContentView(childViewGroup);
        }
        ConcreteChildViewHolder viewHolder = new ConcreteChildViewHolder(contentView);
        return viewHolder;
    }

    @Override
    public void onBindParentViewHolder(final ConcreteParentViewHolder parentViewHolder, final int parentPosition, ParentData parentData) {
        if(callback != null) {
            View headView = parentViewHolder.getItemView();
            // Applies the data's require flag to tv_require before the callback renders the row.
            parentViewHolder.setRequire(parentData.getRequire());
            /* 这里的回调，重新更新视图的渲染 */
            callback.onBindItemParentViewHolder(parentViewHolder, parentPosition,parentData.getValue());
            FormAccordionItemView accordionItemView = (FormAccordionItemView) headView;
            // Replacing the listener on each bind keeps a recycled row reporting its current
            // position rather than the one it was first bound at.
            accordionItemView.setOnFormAccordionItemTouchListener(new FormAccordionItemView.OnFormAccordionItemTouchListener() {
                @Override
                public void onFormAccordionItemTouchEvent(MotionEvent ev) {
                    callback.onGroupTouch(parentPosition,parentViewHolder.getHeadView(),ev);
                }
            });
        }
        Log.d(TAG, "bind parent" + parentPosition);
    }

    @Override
    public void onBindChildViewHolder(ConcreteChildViewHolder childViewHolder, final int parentPosition, final int childPosition, ChildData childData) {
        if(callback != null) {
            View contentView = childViewHolder.getItemView();
            //更新视图渲染
            callback.onBindItemChildViewHolder(childViewHolder, parentPosition, childPosition,childData.getValue());
            FormAccordionItemView accordionItemView = (FormAccordionItemView) contentView;
            // Same per-bind replacement as for parents, capturing both positions.
            accordionItemView.setOnFormAccordionItemTouchListener(new FormAccordionItemView.OnFormAccordionItemTouchListener() {
                @Override
                public void onFormAccordionItemTouchEvent(MotionEvent ev) {
                    callback.onChildTouch(parentPosition, childPosition);
                }
            });
        }
        Log.d(TAG, "bind child: " + parentPosition + " : " + childPosition);
    }

    /**
     * 0 is the type that ViewCreator caps at 12 recycled views.
     */
    @Override
    public int getParentViewType(int parentPosition) {
        return 0;
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        // All children share the single type 1.
        return 1;
    }
}
