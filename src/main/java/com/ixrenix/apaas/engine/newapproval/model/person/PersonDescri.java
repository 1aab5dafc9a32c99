/*
 * A Gson-mapped description of one process node: its key, name and type, the turn type, pick and
 * mode strings, the candidate persons, and a map of back members. Two boolean checks, isJoinNode
 * and isEndEvent, are derived by exact string comparison on raw JSON values.
 */
package com.ixrenix.apaas.engine.newapproval.model.person;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class PersonDescri {

    @SerializedName("af_turntype")
    private String turnType;

    @SerializedName("af_pick")
    private String pickStr;

    public String getTurnType() {
        return turnType;
    }

    @SerializedName("af_nodekey")
    private String nodeKey;

    public String getNodeKey() {
        return nodeKey;
    }

    /**
     * Candidate list; it is null when the JSON has no af_nodecandidates key.
     */
    @SerializedName("af_nodecandidates")
    private ArrayList<Person> persons;

    @SerializedName("af_mode")
    private String mode;

    public String getPickStr() {
        return pickStr;
    }

    public ArrayList<Person> getPersons() {
        return persons;
    }

    /**
     * String-to-string map taken as-is from the JSON object; it is null when the key is absent.
     */
    @SerializedName("af_backmembers")
    private Map<String, String> backMembers;

    @SerializedName("af_nodename")
    private String nodeName;

    public Map<String, String> getBackMembers() {
        return backMembers;
    }

    public String getNodeName() {
        return nodeName;
    }

    @SerializedName("af_jointnode")
    private String joinNode; //为nulll或者false这个不是汇聚节点

    /**
     * Only the exact string "true" yields true; "TRUE", "false" or null all yield false.
     */
    public boolean isJoinNode() {
        return joinNode!=null&&joinNode.equals("true");
    }

    @SerializedName("af_nodetype")
    private String nodeType;

    /**
     * True only for the exact, case-sensitive value "endEvent"; null or any other node type yields
     * false.
     */
    public boolean isEndEvent() {
        return nodeType!=null&& nodeType.equals("endEvent");
    }



    @SerializedName("af_typename")
    private String typeName;

}
