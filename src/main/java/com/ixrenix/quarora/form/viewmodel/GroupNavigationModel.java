/*
 * Plain holder that pairs a group's id, name and icon colour id with a page navigation model, with
 * no checks or logic of its own.
 */
package com.ixrenix.quarora.form.viewmodel;

import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;

public class GroupNavigationModel {
    private int groupid;
    private PageNavigationModel pageNavigationModel;
    /**
     * Stored and returned as given; 0 until set, like groupid.
     */
    private int iconColorId;
    private String groupName;

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public PageNavigationModel getPageNavigationModel() {
        return pageNavigationModel;
    }

    public void setPageNavigationModel(PageNavigationModel pageNavigationModel) {
        this.pageNavigationModel = pageNavigationModel;
    }

    public int getIconColorId() {
        return iconColorId;
    }

    public void setIconColorId(int iconColorId) {
        this.iconColorId = iconColorId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
