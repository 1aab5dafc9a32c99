/*
 * Holds one section list item. It records whether the item is a group or a row, and finds the
 * container inside it where that item's content goes. The adapter reads the recorded type when
 * binding and passes the found container to click callbacks.
 */
package com.ixrenix.apaas.section.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.widget.R;

public class SectionViewHolder extends RecyclerView.ViewHolder {

    private int viewType;
    protected LinearLayout itemSectionView;
    //head group view
    protected ViewGroup headView;
    //row children view
    protected ViewGroup rowView;

    public SectionViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        // The item view must be a LinearLayout, or this cast fails.
        itemSectionView = (LinearLayout) itemView;
        // Both lookups use the same id, so the type decides only which field is filled. The other
        // field stays null: getHeadView is null for rows and getRowView is null for groups.
        switch (viewType) {
            case SectionCallBack.SECTION_GROUP:
                headView = (ViewGroup) itemView.findViewById(getHeadViewResId());
                break;
            case SectionCallBack.ROW_CHILD:
                rowView = (ViewGroup) itemView.findViewById(getChildRowViewResId());
                break;
        }
    }

    public int getType() {
        return viewType;
    }

    public LinearLayout getItemSectionView() {
        return itemSectionView;
    }

    public int getHeadViewResId() {
        return R.id.section_dynamicview_layout;
    }

    public int getChildRowViewResId() {
        return R.id.section_dynamicview_layout;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Changes the type without repeating the lookup, so headView and rowView keep the values found
     * at construction.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public ViewGroup getHeadView() {
        return headView;
    }

    public void setHeadView(ViewGroup headView) {
        this.headView = headView;
    }

    public ViewGroup getRowView() {
        return rowView;
    }

    public void setRowView(ViewGroup rowView) {
        this.rowView = rowView;
    }

}
