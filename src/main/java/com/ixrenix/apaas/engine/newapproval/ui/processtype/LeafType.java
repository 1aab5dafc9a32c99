/*
 * Gson maps the JSON fields icon, af_processkey and af_processname onto this read-only process
 * entry; its key and name become leaf nodes in the flow tree.
 */
package com.ixrenix.apaas.engine.newapproval.ui.processtype;

import com.google.gson.annotations.SerializedName;

public class LeafType {
    @SerializedName("icon")
    String icon;
    @SerializedName("af_processkey")
    String processKey;
    @SerializedName("af_processname")
    String processName;

    public String getIcon() {
        return icon;
    }

    public String getProcessKey() {
        return processKey;
    }

    public String getProcessName() {
        return processName;
    }
}
