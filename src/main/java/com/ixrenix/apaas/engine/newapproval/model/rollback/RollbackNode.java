package com.ixrenix.apaas.engine.newapproval.model.rollback;

import com.google.gson.annotations.SerializedName;

/** Gson model of a node a task may be rolled back to. */
public class RollbackNode {

    @SerializedName("af_nodekey")
    private String nodeKey;

    @SerializedName("af_nodename")
    private String nodeName;

    public String getNodeKey() { return nodeKey; }

    public String getNodeName() { return nodeName; }
}
