/*
 * Gson fills the define key, name, instance name rule, mobile form and UI config. Each getter maps
 * a missing value to "" or to a new empty object.
 */
package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

import com.google.gson.annotations.SerializedName;

/** Gson model of preaddflow: what a new application of a flow shows and runs. */
public class NewUiInfo {
    private String definekey;

    @SerializedName("definename")
    private String defineName;

    @SerializedName("instancenamerule")
    private String instanceNameRule;

    @SerializedName("mobileui")
    private ClientUi mobileUi;

    @SerializedName("uiconfig")
    private UiConfig uiConfig;

    public String getDefinekey() { return definekey == null ? "" : definekey; }

    public String getDefineName() { return defineName == null ? "" : defineName; }

    public String getInstanceNameRule() { return instanceNameRule == null ? "" : instanceNameRule; }

    public ClientUi getMobileUi() { return mobileUi == null ? new ClientUi() : mobileUi; }

    public UiConfig getUiConfig() { return uiConfig == null ? new UiConfig() : uiConfig; }

    /**
     * Goes through getUiConfig and UiConfig.getActions, so the result is never null, even when the
     * reply has no uiconfig.
     */
    public Actions getActions() { return getUiConfig().getActions(); }
}
