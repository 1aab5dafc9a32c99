package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class ContinueScanBean extends ControlBean {
    /**
     * 	扫码和返回
     * 	属性名：	autoreturn
     * 	属性注释：	扫码后自动返回(单次扫码)
     * 		0：	否(默认)
     * 		1：	是
     * 	默认值：	0
     * 	取值范围：	0,1
     */
    public String autoReturn;
    public ContinueScanBean(JsonObject json) {
        super(json);
        // A missing autoreturn reads as "0", so a scan does not return automatically.
        autoReturn = getJsonStr(json, "autoreturn","0");
    }
}
