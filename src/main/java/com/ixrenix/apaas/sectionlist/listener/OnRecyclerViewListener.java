package com.ixrenix.apaas.sectionlist.listener;

import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.sectionlist.bean.ChildData;
import com.ixrenix.apaas.sectionlist.bean.ParentData;
import com.ixrenix.apaas.sectionlist.holder.SectionContentViewHolder;

/**
 * Supplies a SectionList's row views and binds them, and hears pull-to-refresh and load-more.
 */
public interface OnRecyclerViewListener {
    void onRefresh();

    void onLoadMore(int pageIndex);

    View getGroupView(ViewGroup parent);

    View getChildProView(ViewGroup parent);

    View getChildRowView(ViewGroup parent);

    void onBindGroupHolder(SectionContentViewHolder holder, int groupPosition, int childPosition, ParentData groupItem);

    void onBindChildHolder(SectionContentViewHolder holder, int groupPosition, int childPosition, int itemType, ChildData child);
}
