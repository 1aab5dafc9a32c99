/*
 * Gson fills the four fields from the JSON keys, and the getters smooth over absent values so
 * callers see null or an empty list.
 */
package com.ixrenix.apaas.engine.newapproval.ui.processtype;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Gson model of one flow category (getflowcategorydetail) and the flows under it. */
public class CategoryType {
    @SerializedName("af_categorycode")
    private String categoryCode;
    @SerializedName("af_categoryname")
    private String categoryName;
    @SerializedName("af_parentcode")
    private String parentCode;
    @SerializedName("af_processitems")
    private ArrayList<LeafType> processList;

    public String getCategoryCode() { return categoryCode; }

    public String getCategoryName() { return categoryName; }

    /**
     * Both null and "" give null, so callers test for a missing parent with a single null check.
     */
    public String getParentCode() { return parentCode == null || parentCode.isEmpty() ? null : parentCode; }

    /**
     * A missing flow list yields a new empty list on each call, so items added to that list are
     * not kept.
     */
    public ArrayList<LeafType> getProcessList() { return processList == null ? new ArrayList<>() : processList; }
}
