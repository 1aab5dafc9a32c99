/*
 * Holds the task that Gson reads from a reply: its ids and key, the instance and definition it
 * belongs to, its status, the choices it offers, its trace list and its UI config. String fields
 * stay null when the reply lacks them. getChoices and getTaskUiConfig return an empty default
 * instead of null.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail;

import com.google.gson.annotations.SerializedName;
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.UiConfig;

import java.util.ArrayList;

/**
 * Gson model of one task of a process instance (getflowstepdetail, and the "__approvaldata" of an
 * apply or submit reply).
 */
public class ProcessDetail {

    @SerializedName("af_taskid")
    private String taskId;

    @SerializedName("af_taskkey")
    private String taskKey;

    @SerializedName("af_taskname")
    private String taskName;

    @SerializedName("af_processinstanceid")
    private String processInstanceId;

    @SerializedName("af_processinstancename")
    private String processInstanceName;

    @SerializedName("af_processdefineid")
    private String processDefineId;

    @SerializedName("af_processdefinekey")
    private String processDefineKey;

    @SerializedName("af_processdefinename")
    private String processDefineName;

    @SerializedName("af_statusname")
    private String statusName;

    @SerializedName("af_businesskey")
    private String businessKey;

    /**
     * This and the other two booleans are primitives, so a missing key reads as false and cannot
     * be told apart from an explicit false.
     */
    @SerializedName("af_hashandle")
    private boolean hasHandle;

    @SerializedName("af_hasend")
    private boolean hasEnd;

    @SerializedName("af_isjoinnode")
    private boolean joinNode;

    @SerializedName("af_choices")
    private ArrayList<Choice> choices;

    @SerializedName("af_processtraces")
    private ArrayList<ProcessTraces> processTraces;

    @SerializedName("af_taskuiconfig")
    private UiConfig taskUiConfig;

    public String getTaskId() { return taskId; }

    public String getTaskKey() { return taskKey; }

    public String getTaskName() { return taskName; }

    public String getProcessInstanceId() { return processInstanceId; }

    public String getProcessInstanceName() { return processInstanceName; }

    public String getProcessDefineId() { return processDefineId; }

    public String getProcessDefineKey() { return processDefineKey; }

    public String getProcessDefineName() { return processDefineName; }

    public String getStatusName() { return statusName; }

    public String getBusinessKey() { return businessKey; }

    public boolean getHasHandle() { return hasHandle; }

    public boolean getHasEnd() { return hasEnd; }

    public boolean isJoinNode() { return joinNode; }

    /**
     * Never null. When the reply has no choices, a new empty list is made on each call, so items
     * added to that list are not kept.
     */
    public ArrayList<Choice> getChoices() { return choices == null ? new ArrayList<>() : choices; }

    /**
     * Unlike the choices, returned as parsed, so it may be null.
     */
    public ArrayList<ProcessTraces> getProcessTraces() { return processTraces; }

    /**
     * A missing config yields a new UiConfig whose getters also fall back to empty objects.
     * Callers can therefore chain down to Actions or ClientUi without null checks.
     */
    public UiConfig getTaskUiConfig() { return taskUiConfig == null ? new UiConfig() : taskUiConfig; }
}
