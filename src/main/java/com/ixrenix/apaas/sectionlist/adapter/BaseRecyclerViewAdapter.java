/*
 * Maps flat row positions to groups and children by walking allDatas on every call, with no cached
 * index. That makes getItemCount and locate linear in the number of groups. Any change to allDatas
 * or to a group's expand state must be followed by notifyRecyclerViewData. Subclasses supply the
 * three row views, the holder and the binding.
 */
package com.ixrenix.apaas.sectionlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.sectionlist.bean.GroupItem;
import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.holder.BaseViewHolder;
import com.ixrenix.apaas.sectionlist.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens groups into rows: each group row, then, while the group is expanded, its children. The
 * first child of a group is its title row (VIEW_TYPE_CHILD_PRODUCT), the others are item rows
 * (VIEW_TYPE_CHILD_ROW). Tapping a group row expands or collapses it.
 */
public abstract class BaseRecyclerViewAdapter<T, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    /**
     * The constructor keeps the caller's list itself when it is non-null, so setAllDatas and
     * addShowingDatas change that same list.
     */
    protected List<RecyclerViewData> allDatas;
    protected OnRecyclerViewListener itemClickListener;

    public BaseRecyclerViewAdapter(Context context, List<RecyclerViewData> allDatas) {
        this.context = context;
        this.allDatas = allDatas == null ? new ArrayList<>() : allDatas;
    }

    public void setOnItemClickListener(OnRecyclerViewListener listener) {
        this.itemClickListener = listener;
    }

    public void setAllDatas(List<RecyclerViewData> datas) {
        allDatas.clear();
        // A null argument leaves the adapter empty.
        if (datas != null) allDatas.addAll(datas);
        notifyRecyclerViewData();
    }

    public void addShowingDatas(List<RecyclerViewData> datas) {
        if (datas != null) allDatas.addAll(datas);
        notifyRecyclerViewData();
    }

    /**
     * Always a full refresh: row positions shift whenever a group expands or collapses.
     */
    public void notifyRecyclerViewData() {
        notifyDataSetChanged();
    }

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildProView(ViewGroup parent);

    public abstract View getChildRowView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context context, View view, int viewType);

    public abstract void onBindGroupHolder(VH holder, int groupPosition, int childPosition, T groupItem);

    public abstract void onBindChildHolder(VH holder, int groupPosition, int childPosition, int itemType, S child);

    /**
     * Rows a group adds below itself. This is its child count when expanded with children. It is 0
     * when collapsed, childless, or without a GroupItem.
     */
    private int shownChildren(RecyclerViewData data) {
        GroupItem item = data.getGroupItem();
        return item != null && item.isExpand() && item.hasChilds() ? item.getChildDatas().size() : 0;
    }

    /**
     * {groupPosition, childPosition} of a row; childPosition is -1 for the group row itself.
     */
    private int[] locate(int position) {
        // With group A expanded with 3 children and group B collapsed, the rows are A, A0, A1, A2,
        // B. locate(2) passes A at row 0, then 2 < 1 + 3 gives {0, 1}. locate(4) walks past A's
        // rows to row 4 and gives {1, -1}.
        int row = 0;
        for (int g = 0; g < allDatas.size(); g++) {
            if (row == position) return new int[]{g, -1};
            row++;
            int children = shownChildren(allDatas.get(g));
            if (position < row + children) return new int[]{g, position - row};
            row += children;
        }
        // Reached only for positions at or past getItemCount.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // One row per group plus its shown children; the example above gives 5.
        for (RecyclerViewData data : allDatas) count += 1 + shownChildren(data);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Child 0 is the title row; children 1 and up are item rows.
        int child = locate(position)[1];
        if (child < 0) return BaseViewHolder.VIEW_TYPE_PARENT;
        return child == 0 ? BaseViewHolder.VIEW_TYPE_CHILD_PRODUCT : BaseViewHolder.VIEW_TYPE_CHILD_ROW;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Any type other than the group and title types gets an item row view.
        if (viewType == BaseViewHolder.VIEW_TYPE_PARENT) view = getGroupView(parent);
        else if (viewType == BaseViewHolder.VIEW_TYPE_CHILD_PRODUCT) view = getChildProView(parent);
        else view = getChildRowView(parent);
        return createRealViewHolder(context, view, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int[] at = locate(position);
        RecyclerViewData data = allDatas.get(at[0]);
        if (at[1] < 0) {
            // Group rows pass -1 as childPosition. The cast is unchecked, so T must match the
            // group data's real type.
            onBindGroupHolder(holder, at[0], at[1], (T) data.getGroupData());
            // Set on every bind, replacing the previous listener and capturing this group's data.
            // Toggling changes the row count, hence the full refresh.
            holder.itemView.setOnClickListener(v -> {
                GroupItem item = data.getGroupItem();
                item.setExpand(!item.isExpand());
                notifyRecyclerViewData();
            });
        } else {
            // The title row is child 0 too, so data.getChild receives the same index that locate
            // produced.
            onBindChildHolder(holder, at[0], at[1], getItemViewType(position), (S) data.getChild(at[1]));
        }
    }
}
