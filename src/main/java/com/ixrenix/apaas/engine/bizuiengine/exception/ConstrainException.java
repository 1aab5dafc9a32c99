/*
 * Checked exception for one form, named by the id given to the constructor, that collects error
 * messages; addErrorMessage returns the same exception so calls can be chained, and the form name
 * is set separately and stays null until then.
 */
package com.ixrenix.apaas.engine.bizuiengine.exception;

import java.util.ArrayList;
import java.util.List;

public class ConstrainException extends Exception {

    List<String> errorMessage = new ArrayList<>();
    private String formid;
    private String formName;

    public ConstrainException(String formid) {
        this.formid = formid;
    }

    public ConstrainException addErrorMessage(String msg) {
        errorMessage.add(msg);
        return this;
    }

    public List<String> getErrorMessage() {
        return errorMessage;
    }

    public String getFormid() {
        return formid;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }
}
