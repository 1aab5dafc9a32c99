/*
 * Carries, for each flow action (apply, submit, temp save, withdraw, abandon, delete), the model
 * code and logic code to run. Gson fills the fields by their own names, because none carries
 * @SerializedName. Every getter passes its field through v, so a code missing from the reply reads
 * as an empty string.
 */
package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

/** Gson model of the dy-biz logic (model code, logic code) each flow action runs; "" when not set. */
public class Actions {
    private String applylogicmodelcode;
    private String applylogiccode;
    private String submitlogicmodelcode;
    private String submitlogiccode;
    private String tempsavemodelcode;
    private String tempsavelogiccode;
    private String withdrawmodelcode;
    private String withdrawlogiccode;
    private String abandonmodelcode;
    private String abandonlogiccode;
    private String deletemodelcode;
    private String deletelogiccode;

    /**
     * Maps null to "", so callers can test for an unset code with isEmpty alone.
     */
    private static String v(String s) { return s == null ? "" : s; }

    public String getApplylogicmodelcode() { return v(applylogicmodelcode); }

    public String getApplylogiccode() { return v(applylogiccode); }

    public String getSubmitlogicmodelcode() { return v(submitlogicmodelcode); }

    public String getSubmitlogiccode() { return v(submitlogiccode); }

    public String getTempsavemodelcode() { return v(tempsavemodelcode); }

    public String getTempsavelogiccode() { return v(tempsavelogiccode); }

    public String getWithdrawmodelcode() { return v(withdrawmodelcode); }

    public String getWithdrawlogiccode() { return v(withdrawlogiccode); }

    public String getAbandonmodelcode() { return v(abandonmodelcode); }

    public String getAbandonlogiccode() { return v(abandonlogiccode); }

    public String getDeletemodelcode() { return v(deletemodelcode); }

    public String getDeletelogiccode() { return v(deletelogiccode); }
}
