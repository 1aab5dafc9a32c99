/*
 * Registers a script-callable setErrorMessage that accepts an error text and discards it, touching
 * no state or operation.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;

@FlyCodeAnnotation(name = "ErrorImp")
public class ErrorImp extends UIFlyCodeObject {
    public ErrorImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "setErrorMessage")
    public void setErrorMessage(String errorInfo) {
        //ignore
    }
}
