package com.ixrenix.apaas.android.lightform.register;

import java.lang.ref.WeakReference;

/**
 * Base of the native functions a light-form page can call: holds its host weakly.
 */
public class FunctionRegister {
    protected WeakReference<FunctionRegisterProtocol> protocol;

    public FunctionRegister(FunctionRegisterProtocol protocol) {
        this.protocol = new WeakReference<>(protocol);
    }

    public WeakReference<FunctionRegisterProtocol> getProtocol() {
        return protocol;
    }
}
