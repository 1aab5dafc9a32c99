/*
 * Adapts a list of grouped RecyclerViewData into a sectioned RecyclerView. Its rows are
 * SectionContentViewHolder instances, and view creation and binding are all forwarded to the
 * inherited itemClickListener. The removal methods edit the shared allDatas list in place and then
 * call notifyRecyclerViewData once to refresh the display.
 */
package com.ixrenix.apaas.sectionlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.sectionlist.bean.ChildData;
import com.ixrenix.apaas.sectionlist.bean.ParentData;
import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.holder.SectionContentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseRecyclerViewAdapter<ParentData, ChildData, SectionContentViewHolder> {

    public SectionAdapter(Context context, List<RecyclerViewData> allDatas) {
        super(context, allDatas);
    }

    @Override
    public View getGroupView(ViewGroup parent) {
        // Each view factory and bind method forwards to itemClickListener, so that field must be
        // set before the list creates or binds rows.
        return itemClickListener.getGroupView(parent);
    }

    @Override
    public View getChildProView(ViewGroup parent) {
        return itemClickListener.getChildProView(parent);
    }

    @Override
    public View getChildRowView(ViewGroup parent) {
        return itemClickListener.getChildRowView(parent);
    }

    @Override
    public SectionContentViewHolder createRealViewHolder(Context context, View view, int viewType) {
        return new SectionContentViewHolder(context, view, viewType);
    }

    @Override
    public void onBindGroupHolder(SectionContentViewHolder holder, int groupPosition, int childPosition, ParentData groupItem) {
        itemClickListener.onBindGroupHolder(holder, groupPosition, childPosition, groupItem);
    }

    @Override
    public void onBindChildHolder(SectionContentViewHolder holder, int groupPosition, int childPosition, int itemType, ChildData child) {
        itemClickListener.onBindChildHolder(holder, groupPosition, childPosition, itemType, child);
    }

    public void removeGroupByPos(int groupPosition) {
        // Later groups shift down by one index after this removal.
        allDatas.remove(groupPosition);
        notifyRecyclerViewData();
    }

    public void removeGroupByPos(int groupPosition, int childPosition) {
        // Despite the method name, this removes one child inside the group and keeps the group.
        allDatas.get(groupPosition).removeChild(childPosition);
        notifyRecyclerViewData();
    }

    public RecyclerViewData getGroupData(int pos) {
        return allDatas.get(pos);
    }

    public List<RecyclerViewData> getAllData() {
        return allDatas;
    }

    public void removeGroups(List<Integer> groups) {
        List<RecyclerViewData> clear = new ArrayList<>();
        // Indexes are turned into objects before anything is removed, so positions don't shift
        // mid-loop: removing [0, 2] from A, B, C drops A and C.
        for (Integer index : groups) {
            RecyclerViewData data = allDatas.get(index);
            if (data!=null) {
                clear.add(data);
            }

        }
        // removeAll drops every group equal to a collected one, not only the one at each index.
        allDatas.removeAll(clear);
        notifyRecyclerViewData();
    }

    public void removeRows(List<int[]> list) {

        // each entry is {groupPosition, childPosition}
        List<Object> clears = new ArrayList<>();
        for (int[] index : list) {
            // Children are collected as objects first, for the same reason as in removeGroups.
            Object childData = allDatas.get(index[0]).getChild(index[1]);
            if (childData!=null) {
                clears.add(childData);
            }
        }
        // Each group is handed the whole collected list, not only the groups named in the input.
        for (RecyclerViewData row:allDatas) {
            row.removeChilds(clears);
        }
        notifyRecyclerViewData();
    }
}
