package com.ixrenix.apaas.engine.newapproval.model.existprocess;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one page of a process list and the count of all items that match.
 */
public class ProcessList {

    @SerializedName("af_itemcount")
    private int itemCount;

    @SerializedName("af_processitems")
    private ArrayList<ProcessItem> processItems;

    public int getItemCount() { return itemCount; }

    public ArrayList<ProcessItem> getProcessItems() {
        return processItems == null ? new ArrayList<>() : processItems;
    }
}
