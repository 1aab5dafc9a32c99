/*
 * Gives scripts a control API in which every method takes a field UUID and forwards to
 * CtrlOperation. Boolean flags go through setProperty as "1" or "0" and are read back by comparing
 * with "1", so a null or any other stored value reads as false. getValue and setValue pick a
 * getter or setter object from the "__metaname" entry of the script's options map and hand it to
 * the operation together with the field.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter;
import com.ixrenix.apaas.engine.uiflycode.operation.CtrlOperation;

import java.util.Map;

@FlyCodeAnnotation(name = "CtrlImp")
public class CtrlImp extends UIFlyCodeObject<CtrlOperation> {
    private static final String TAG = CtrlImp.class.getSimpleName();
    /**
     * This is the key in the options map whose value names the getter or setter kind to build.
     */
    private static final String META_NAME = "__metaname";

    public CtrlImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "getCode")
    public String getCode(String fieldUuid) {
        return getOperation().getCtrlCode(fieldUuid);
    }

    @FlyCodeAnnotation(name = "setHidden")
    public void setHidden(String fieldUuid, Boolean hidden) {
        // The Boolean is unboxed by the ternary, so it must be non-null or a NullPointerException
        // is thrown. Like the other flag setters, this goes through setProperty.
        setProperty(fieldUuid, "hidden", hidden ? "1" : "0");
    }

    @FlyCodeAnnotation(name = "getHidden")
    public Boolean getHidden(String fieldUuid) {
        // "1".equals keeps a null property from throwing. Null, "0" and any other text all read as
        // false.
        return "1".equals(getProperty(fieldUuid, "hidden"));
    }

    @FlyCodeAnnotation(name = "setReadonly")
    public void setReadonly(String fieldUuid, Boolean readonly) {
        setProperty(fieldUuid, "readonly", readonly ? "1" : "0");
    }

    @FlyCodeAnnotation(name = "getReadonly")
    public Boolean getReadonly(String fieldUuid) {
        return "1".equals(getProperty(fieldUuid, "readonly"));
    }

    @FlyCodeAnnotation(name = "setRequired")
    public void setRequired(String fieldUuid, Boolean required) {
        setProperty(fieldUuid, "required", required ? "1" : "0");
    }

    @FlyCodeAnnotation(name = "getRequired")
    public Boolean getRequired(String fieldUuid) {
        return "1".equals(getProperty(fieldUuid, "required"));
    }

    @FlyCodeAnnotation(name = "setColor")
    public void setColor(String fieldUuid, String color) {
        // Colors pass through setProperty, so an empty, null or "undefined" color is stored as "".
        setProperty(fieldUuid, "color", color);
    }

    @FlyCodeAnnotation(name = "setTitleColor")
    public void setTitleColor(String fieldUuid, String color) {
        setProperty(fieldUuid, "titlecolor", color);
    }

    @FlyCodeAnnotation(name = "setBackgroundColor")
    public void setBackgroundColor(String fieldUuid, String color) {
        setProperty(fieldUuid, "bgcolor", color);
    }


    @FlyCodeAnnotation(name = "validateValue")
    public Boolean validateValue(String fieldUuid) {
        //未实现，始终返回 false
        return false;
    }

    @FlyCodeAnnotation(name = "triggerEvent")
    public void triggerEvent(String fieldUuid, String eventCode) {
        getOperation().callControlTriggerEvent(fieldUuid, eventCode);
    }

    @FlyCodeAnnotation(name = "getProperty")
    public String getProperty(String fieldUuid, String propertyName) {
        return getOperation().getProperty(fieldUuid, propertyName);
    }

    @FlyCodeAnnotation(name = "setProperty")
    public void setProperty(String fieldUuid, String propertyName, String value) {
        // TextUtils.isEmpty covers null as well as "". Together with the literal "undefined" text
        // a script may send, all three become "", so the operation never receives null from here.
        if (TextUtils.isEmpty(value) || value.equals("undefined")) {
            value = "";
        }
        getOperation().setCtrlProperty(fieldUuid, propertyName, value);
    }

    @FlyCodeAnnotation(name = "getValue")
    public Object getValue(String fieldUuid, Map options) {
        String getterType = "";
        // The type defaults to "" because a switch on a null String throws a NullPointerException.
        // With "" no case matches.
        if (options != null && options.get(META_NAME) != null) {
            getterType = options.get(META_NAME).toString();
        }
        FCGetter getter = null;
        switch (getterType) {
            case "ArrayCtrlGetter":
                //数组控件
                getter = new FCArrayControlValueGetter(options);
                break;
            case "CtrlValueGetter":
                //普通控件
                getter = new FCControlValueGetter(options);
                break;
        }
        // If options is missing or names an unknown kind, getter is still null and is passed on as
        // null.
        return getOperation().getCtrlValue(fieldUuid, getter);
    }

    @FlyCodeAnnotation(name = "setValue")
    public void setValue(String fieldUuid, Object value, Map options) {
        String getterType = "";
        if (options != null && options.get(META_NAME) != null) {
            getterType = options.get(META_NAME).toString();
        }
        FCSetter setter = null;
        switch (getterType) {
            case "CtrlValueSetter":
                //普通控件
                setter = new FCControlValueSetter(options);
                break;
            // There is no break here, so the row setter falls through and gets the same
            // FCArrayControlValueSetter as the whole-array setter, built from the same options.
            case "ArrayCtrlRowSetter":
                //数组控件行设置
            case "ArrayCtrlSetter":
                //数组控件
                setter = new FCArrayControlValueSetter(options);
                break;
        }
        // As in getValue, an unknown or missing kind leaves setter null, and the value is
        // forwarded with a null setter.
        getOperation().setCtrlValue(fieldUuid, value, setter);
    }
}
