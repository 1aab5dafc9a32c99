/*
 * Holds one group of a two-level list: a group value of type T and its child list of type S, both
 * kept inside a GroupItem with an expanded flag. The accessors read and edit that wrapped child
 * list in place.
 */
package com.ixrenix.apaas.sectionlist.bean;

import java.util.Collection;
import java.util.List;

/**
 * 二级列表数据类
 * */
public class RecyclerViewData<T, S> {
    private GroupItem groupItem;

    public RecyclerViewData(T groupData, List<S> childDatas, boolean isExpand) {
        this.groupItem = new GroupItem(groupData, childDatas, isExpand);
    }

    /**
     * Starts the group collapsed.
     */
    public RecyclerViewData(T groupData, List<S> childDatas) {
        this.groupItem = new GroupItem(groupData, childDatas, false);
    }

    public GroupItem getGroupItem() {
        return groupItem;
    }

    public void setGroupItem(GroupItem groupItem) {
        this.groupItem = groupItem;
    }

    public T getGroupData() {
        return (T) groupItem.getGroupData();
    }

    /**
     * Removes by index only when a group item exists and hasChilds returns true; an index out of
     * range still throws from List.remove.
     */
    public void removeChild(int position) {
        if (groupItem != null) {
            if (groupItem.hasChilds()) {
                groupItem.getChildDatas().remove(position);
            }
        }
    }

    public void removeChilds(Collection<S> childs) {
        groupItem.getChildDatas().removeAll(childs);
    }

    public S getChild(int childPosition) {
        return (S) groupItem.getChildDatas().get(childPosition);
    }

}
