package com.ixrenix.apaas.engine.newapproval.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one choice a task offers (agree, reject, ...); a choice without its own logic
 * codes is submitted through the node's submit logic.
 */
public class Choice {

    @SerializedName("af_choice")
    private String choiceId;

    @SerializedName("af_choicename")
    private String choiceName;

    @SerializedName("af_modelcode")
    private String modelCode;

    @SerializedName("af_logiccode")
    private String logicCode;

    public String getChoiceId() { return choiceId; }

    public String getChoiceName() { return choiceName; }

    public String getModelCode() { return modelCode == null ? "" : modelCode; }

    public String getLogicCode() { return logicCode == null ? "" : logicCode; }
}
