/*
 * Read-only bean with one String field per column and a getter for each. There are no
 * @SerializedName annotations, so Gson matches the field names to the column names exactly, and
 * renaming a field would leave it null.
 */
package com.ixrenix.apaas.engine.persistence.pagenavigation;

/**
 * One row of table pl_pagenavigation: a node of the user's navigation tree (category 2 is a
 * group, 4 and 5 are pages), filled by Gson from the row's columns.
 */
public class PageNavigationModel {
    private String id;
    private String parentid;
    private String title;
    private String icon;
    private String description;
    private String pagecode;
    private String keypath;
    /**
     * Numeric values such as category and seq are held as Strings, so callers must compare
     * category with "2", "4" or "5", or parse it, and not with numbers.
     */
    private String category;
    private String clientcategory;
    private String functioncode;
    private String datacode;
    private String seq;
    private String status;
    private String localstatus;

    public String getId() {
        return id;
    }

    public String getParentid() {
        return parentid;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getPagecode() {
        return pagecode;
    }

    public String getKeypath() {
        return keypath;
    }

    public String getCategory() {
        return category;
    }

    public String getClientcategory() {
        return clientcategory;
    }

    public String getFunctioncode() {
        return functioncode;
    }

    public String getDatacode() {
        return datacode;
    }

    public String getSeq() {
        return seq;
    }

    public String getStatus() {
        return status;
    }

    public String getLocalstatus() {
        return localstatus;
    }
}
