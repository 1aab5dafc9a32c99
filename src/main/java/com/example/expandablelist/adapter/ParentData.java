/*
 * One expandable group: its key-value map, its child rows and two flags. The base adapter reads
 * one flag to decide initial expansion, and the parent holder shows the other as the require
 * marker.
 */
package com.example.expandablelist.adapter;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.HashMap;
import java.util.List;

public class ParentData implements Parent<ChildData> {
    private List<ChildData> childDataList;
    private HashMap<String, String> hashMap;
    private boolean isInitiallyExpanded = false;
    private boolean require = false;

    public ParentData(HashMap<String, String> hashMap, List<ChildData> childDataList) {
        this.hashMap = hashMap;
        this.childDataList = childDataList;
    }

    /**
     * Returns the stored map itself, which binding passes to the callback.
     */
    public HashMap<String, String> getValue() {
        return hashMap;
    }

    @Override
    public List<ChildData> getChildList() {
        return childDataList;
    }


    public boolean getRequire() {
        return require;
    }

    /**
     * ListAdapter copies this to the holder's tv_require visibility on each bind.
     */
    public void setRequire(boolean require) {
        this.require = require;
    }

    public void setInitiallyExpanded(boolean initiallyExpanded) {
        isInitiallyExpanded = initiallyExpanded;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return isInitiallyExpanded;
    }
}
