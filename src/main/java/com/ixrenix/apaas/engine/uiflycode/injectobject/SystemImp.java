/*
 * Exposes system services to scripts: user, tenant and context maps, unique ids, the current time,
 * function permission checks, logging, navigation info and file URL lookup, each delegated to
 * SystemOperation. Most calls return the operation's result directly, converting Java lists to
 * Object[] for scripts. getOssFileUrl is asynchronous and uses the same escape-and-reenter pattern
 * as PageImp.alert, so its completion runs back on the fly-code thread.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.SystemOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@FlyCodeAnnotation(name = "SystemImp")
public class SystemImp extends UIFlyCodeObject<SystemOperation> {

    public SystemImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "getUser")
    public Map getUser() {
        return getOperation().getUser();
    }

    @FlyCodeAnnotation(name = "tenant")
    public Map tenant() {
        return getOperation().tenant();
    }

    @FlyCodeAnnotation(name = "context")
    public Map context() {
        return getOperation().context();
    }

    @FlyCodeAnnotation(name = "getUniqueId")
    public String getUniqueId() {
        return getOperation().getUniversalUniqueId();
    }

    @FlyCodeAnnotation(name = "getDate")
    public String getDate() {
        // The date string comes from the operation's getTrueTime.
        return getOperation().getTrueTime();
    }

    @FlyCodeAnnotation(name = "getFunctionCodes")
    public Object[] getFunctionCodes(){
        // The Java list is converted to Object[] so scripts receive an array.
        return getOperation().getFunctionCodes().toArray();
    }

    @FlyCodeAnnotation(name = "functionCheck")
    public Boolean functionCheck(Object[] functionCodes){
        // Null or empty input returns false without asking the operation.
        if(functionCodes == null || functionCodes.length == 0){
            return false;
        }
        List<String> functionCode = new ArrayList<>();
        for(Object code : functionCodes){
            // Each element is turned into text with toString, so a null element throws a
            // NullPointerException.
            functionCode.add(code.toString());
        }
        return getOperation().functionCheck(functionCode);
    }


    @FlyCodeAnnotation(name = "console")
    public void console(Object message) {
        getOperation().console(message);
    }

    @FlyCodeAnnotation(name = "ideLog")
    public void ideLog(FCValue message, boolean isDisplayAlert, FCValue title) {
        // The title and message are evaluated but not output anywhere
        String titleString = title.isStringValue()&& !TextUtils.isEmpty(title.toStringValue()) ?title.toStringValue():"";
        toAny(message, isDisplayAlert);
    }

    /**
     * Numbers are formatted from their double value, so 3 becomes "3.0"; strings are returned as
     * given and all other types give an empty string.
     */
    private String toAny(FCValue value, boolean raw) {
        if (value.isNumberValue()) {
            return String.valueOf(value.toDoubleValue());
        } else if (value.isStringValue()) {
            String text = value.toStringValue();
            return !raw ? text : text;
        } else if (value.isArrayValue()) {
        }
        return "";
    }

    @FlyCodeAnnotation(name = "navinfo")
    public Object[] navinfo(FCValue labelCode) {
        // The label code is read as a string and used as the scheme code; the returned list
        // becomes an Object[] for scripts.
        String schemeCode = labelCode.toStringValue();

        List<?> objects = getOperation().navinfo(schemeCode);
        return objects.toArray();
    }

    @FlyCodeAnnotation(name = "getOssFileUrl")
    public void getOssFileUrl(FCValue fileId, FCValue fileName, FCValue fileType, final FCValue completion){
        // A null fileId or fileName is replaced by an empty string before the request.
        String id = fileId != null ? fileId.toStringValue() : "";
        String name = fileName != null ? fileName.toStringValue() : "";
        // The escape handle must be taken before the asynchronous request so the result callback
        // can reenter the fly-code thread.
        final EscapeThread thread = UIFlyCodeThread.escapeOperation();
        getOperation().getOssFileUrl("", name, id, url -> {
            thread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                @Override
                public void run(UIFlyCodeOperation operation) throws Exception {
                    // The completion is called with the URL as its only argument, and only when it
                    // is a function value.
                    if (completion != null && completion.isFunctionValue()) {
                        completion.callFunction(url);
                    }
                }
            });
            // The lambda returns null to satisfy its callback's return type.
            return null;
        });
    }

    @FlyCodeAnnotation(name = "isFirstLoginOfToday")
    public boolean isFirstLoginOfToday() {
        // 判断是否是当天第一次登录
        return getOperation().isFirstLoginOfToday();
    }
}
