/*
 * Lets fly-code scripts read, through currentInfo, the process detail of the page whose operation
 * the callback currently peeks. The value comes from that page's activity only when the page is a
 * FormPage2 and the activity implements ProcessDetailInterface; in every other case a new empty
 * map is returned.
 */
package com.ixrenix.apaas.engine.approvalservice;

import android.app.Activity;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;

import java.util.HashMap;

@FlyCodeAnnotation(name="FlowPageImp")
public class FlowPageImp extends UIFlyCodeObject {

    public FlowPageImp(UIFlyCodeObjectCallback uiFlyCodeObjectCallback) {
        super(uiFlyCodeObjectCallback);
    }

    @FlyCodeAnnotation(name="currentInfo")
    public Object currentInfo() {
        Object object = getCallback().peekOperation().getFormPage();
        if (!(object instanceof FormPage2)) {
            return new HashMap<String,Object>();
        }
        FormPage2 formPage2 = (FormPage2) object;
        Activity activity = formPage2.getActivity();
        if (!(activity instanceof ProcessDetailInterface)) {
            return new HashMap<String,Object>();
        }
        ProcessDetailInterface detailInterface = (ProcessDetailInterface) activity;
        // Returned as is, so its type and contents are whatever getProcessDetail gives.
        return detailInterface.getProcessDetail();
    }
}
