/*
 * Builds and drives an expandable list: with creates an instance, load hands the parent list to a
 * new ViewCreator, and refresh later rebuilds that same list in place with generated entries and
 * tells the adapter. Because the list object is shared with ViewCreator and its adapter, refresh's
 * edits show up without passing new data. refresh needs load and then create or into to have run
 * first, since those set viewCreator and its adapter.
 */
package com.example.expandablelist;

import android.content.Context;

import com.example.expandablelist.adapter.ChildData;
import com.example.expandablelist.adapter.ParentData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：负责创建折叠菜单
 */
public class ExpandableList {
    final Context context;
    private ViewCreator viewCreator;
    private SpreadMode spreadMode = SpreadMode.multi;
    private ArrayList<ParentData> listData;

    ExpandableList(Context context) {
        this.context = context;
    }

    /**
     * 必须首先调用该方法获取一个ExpandableList的实例
     */
    public static ExpandableList with(Context context) {
        return new ExpandableListBuilder(context).build();
    }

    public ViewCreator load(ArrayList<ParentData> parentData) {
        this.listData = parentData;
        // ViewCreator keeps this same list reference, which is what lets refresh change it in
        // place.
        this.viewCreator = new ViewCreator(this, parentData);
        return viewCreator;
    }

    /**
     * Example: dataSize 2 yields parents "parent 0" and "parent 1", each with one child, "child0
     * 0" and "child1 0".
     */
    public void refresh(Integer dataSize) {
        listData.clear();
        for (int i = 0; i < dataSize; i++) {
            ArrayList<ChildData> childArrayList = new ArrayList<>();
            for (int j = 0; j < 1; j++) {
                HashMap<String, String> childHashMap = new HashMap<>();
                childHashMap.put("child", "child" + i + " " + j);
                childArrayList.add(new ChildData(childHashMap));
            }
            HashMap<String, String> parentHashMap = new HashMap<>();
            parentHashMap.put("parent", "parent " + i);
            ParentData parentValue = new ParentData(parentHashMap, childArrayList);
            // Only all mode starts rows expanded; single and multi both leave them collapsed here.
            parentValue.setInitiallyExpanded(spreadMode == SpreadMode.all);
            parentValue.setRequire(false);
            listData.add(parentValue);
        }
        // Passing false drops the old expansion state, so the flags just set decide it.
        viewCreator.getListAdapter().notifyParentDataSetChanged(/* preserveExpansionState = */ false);
    }

    /**
     * 设置展开方式
     */
    public void setSpreadMode(SpreadMode mode) {
        this.spreadMode = mode;
    }

    public enum SpreadMode {
        single,
        multi,
        all           /* 刷新后全部初始展开 */
    }

    public static class ExpandableListBuilder {
        private final Context context;

        /**
         * @param context The context.
         */
        public ExpandableListBuilder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        /**
         * 创建 ExpandableList
         */
        public ExpandableList build() {
            return new ExpandableList(context);
        }
    }
}
