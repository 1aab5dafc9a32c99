package com.ixrenix.quarora.form.costmanager.bean;

import java.io.Serializable;

/**
 * One entry of the cost navigation list, built from a navigation node: title, icon ("name,color"),
 * the page code it opens and an optional description.
 */
public class CostBean implements Serializable {
    private String title;
    private String resIcon;
    private String pageCode;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResIcon() {
        return resIcon;
    }

    public void setResIcon(String resIcon) {
        this.resIcon = resIcon;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
