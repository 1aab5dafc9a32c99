/*
 * Holds a web viewer control's display mode, request method, content type and hastoken flag, and
 * adjusts the control's flex based on the display mode.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class WebViewerBean extends ControlBean {
    public String displayMode;
    public String methodType;
    public String contentType;
    public String hasToken;//是否带入token
    public WebViewerBean(JsonObject json) {
        super(json);
        displayMode = getJsonStr(json, "displaymode");
        methodType = getJsonStr(json, "methodtype", "");
        contentType = getJsonStr(json, "contenttype", "");
        hasToken = getJsonStr(json, "hastoken", "0");//是否带有Token
        // An empty or missing displaymode becomes "-1", so displayMode is never null or empty
        // after this line and the equals call below cannot throw.
        displayMode = TextUtils.isEmpty(displayMode) ? "-1" : displayMode;
        //如果设置了Webview显示页面，控件的flex默认设置为1
        if (displayMode.equals("content") && (getFlex() == null || getFlex().equals("0") || getFlex().equals("")) ) {
            // Reached only in content mode with a flex of null, "0" or empty; any other flex, for
            // example "2", is kept.
            setFlex("1");
        }
    }

    //contentType为空表示默认的json格式，x-www-form-urlencoded为表单提交
    public boolean isJsonType() {
        // Only the exact string application/x-www-form-urlencoded gives false, so a value with a
        // charset suffix still counts as JSON.
        if (TextUtils.isEmpty(contentType)) return true;
        return !contentType.equals("application/x-www-form-urlencoded");
    }
}
