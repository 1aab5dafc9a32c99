package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

import com.google.gson.annotations.SerializedName;

/** Gson model of a task's UI settings: the form page shown and the logic each action runs. */
public class UiConfig {

    @SerializedName("mobileui")
    private ClientUi mobileui;

    @SerializedName("actions")
    private Actions actions;

    public ClientUi getMobileui() { return mobileui == null ? new ClientUi() : mobileui; }

    public Actions getActions() { return actions == null ? new Actions() : actions; }
}
