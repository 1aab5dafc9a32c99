package com.ixrenix.apaas.sectionlist.bean;

import java.util.List;

/**
 * One group of a sectioned list: its own data, its children and whether they are shown.
 */
public class GroupItem<T, S> {
    private T groupData;
    private List<S> childDatas;
    private boolean isExpand;

    public GroupItem(T groupData, List<S> childDatas, boolean isExpand) {
        this.groupData = groupData;
        this.childDatas = childDatas;
        this.isExpand = isExpand;
    }

    public T getGroupData() {
        return groupData;
    }

    public List<S> getChildDatas() {
        return childDatas;
    }

    public boolean hasChilds() {
        return childDatas != null && !childDatas.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
