/*
 * A Gson-mapped summary of one process instance and one of its tasks. It holds the definition's
 * id, key and name, the instance id and name, the applicant, the task's id, key, name, status and
 * owner, and several time fields. Every value is kept as the raw string from its "af_" JSON key,
 * including times and flag-like values, and nothing here parses or checks them. After parsing,
 * urge is the only field with a setter.
 */
package com.ixrenix.apaas.engine.newapproval.model.existprocess;

import com.google.gson.annotations.SerializedName;

public class  ProcessItem {

    /**
     * Time values stay strings here; any parsing or formatting is up to the reader.
     */
    @SerializedName("af_applytime")
    private String applyTime;

    @SerializedName("af_applyusercode")
    private String applyUserCode;

    @SerializedName("af_applyusername")
    private String applyUserName;

    /**
     * Kept as the raw JSON string, not converted to a boolean.
     */
    @SerializedName("af_assigned")
    private String assigned;

    @SerializedName("af_createtime")
    private String createTime;

    @SerializedName("af_endtime")
    private String endTime;

    @SerializedName("af_operator")
    private String operator;

    /**
     * The define* fields and the instance* fields come from separate keys; nothing in this class
     * checks that they agree.
     */
    @SerializedName("af_processdefineid")
    private String defineId;

    @SerializedName("af_processdefinekey")
    private String defineKey;

    @SerializedName("af_processdefinename")
    private String defineName;

    @SerializedName("af_processinstanceid")
    private String instanceId;

    @SerializedName("af_processinstancename")
    private String instanceName;

    @SerializedName("af_statusname")
    private String statusName;

    @SerializedName("af_taskid")
    private String taskId;

    @SerializedName("af_taskname")
    private String taskName;

    @SerializedName("af_taskkey")
    private String taskKey;

    @SerializedName("af_taskstatus")
    private String taskStatus;

    @SerializedName("af_taskownername")
    private String taskOwnerName;

    /**
     * The only field that can be changed after Gson fills the object, through setUrge.
     */
    @SerializedName("af_urge")
    private String urge;


    /**
     * Stored as a string, not a boolean; no conversion happens in this class.
     */
    @SerializedName("af_isfallback")
    private String isFallback;

    public String getDefineId() {
        return defineId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getDefineKey() {
        return defineKey;
    }

    public String getDefineName() {
        return defineName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAssigned() {
        return assigned;
    }

    public String getApplyUserCode() {
        return applyUserCode;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getStatusName() {
        return statusName;
    }


    public String getEndTime() {
        return endTime;
    }

    public String getOperator() {
        return operator;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getTaskOwnerName() {
        return taskOwnerName;
    }

    public String getUrge() {
        return urge;
    }

    /**
     * Overwrites the parsed value in place, so every holder of this object sees the new value.
     */
    public void setUrge(String urge) {
        this.urge = urge;
    }
}
