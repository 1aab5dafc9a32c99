package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

/** Gson model of the mobile form of a flow: its page, submit button and business object. */
public class ClientUi {
    private String pagecode;
    private String submitbuttoncode;
    private String businessobjname;
    private String businessobjpropertyname;

    public String getPagecode() { return pagecode == null ? "" : pagecode; }

    public String getSubmitbuttoncode() { return submitbuttoncode == null ? "" : submitbuttoncode; }

    public String getBusinessobjname() { return businessobjname == null ? "" : businessobjname; }

    public String getBusinessobjpropertyname() { return businessobjpropertyname == null ? "" : businessobjpropertyname; }
}
