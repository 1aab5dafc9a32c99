package com.ixrenix.apaas.widget.register;

import java.lang.ref.WeakReference;

/**
 * Base of the native functions a web page can call: holds its host (web view + activity) weakly.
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
