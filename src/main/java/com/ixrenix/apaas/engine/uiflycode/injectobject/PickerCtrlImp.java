/*
 * Lets scripts fill or clear the options of a picker control chosen by controlId, delegating both
 * actions to PickerCtrlOperation.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter;
import com.ixrenix.apaas.engine.uiflycode.operation.PickerCtrlOperation;

import java.util.Map;

@FlyCodeAnnotation(name = "XPEFCPickerControl")
public class PickerCtrlImp extends UIFlyCodeObject<PickerCtrlOperation> {

    private static final String TAG = "PickerCtrlImp";

    public PickerCtrlImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "setOption")
    public void setOption(String controlId,Map[] set,Map setterConfig) {
        // setterConfig is wrapped in an FCPickerControlOptionSetter and passed with the option
        // maps to the operation, which applies them.
        FCPickerControlOptionSetter setter = new FCPickerControlOptionSetter(setterConfig);
        getOperation().setPickerCtrlOptions(controlId,set,setter);
    }

    @FlyCodeAnnotation(name = "clearOptions")
    public void clearOptions(String controlId) {
        getOperation().clearOptions(controlId);
    }

}
