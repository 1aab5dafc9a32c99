package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;

/**
 * Base of the objects injected into the script engine: each call works on the operation of the
 * script that is running, seen as the operation group T.
 */
public abstract class UIFlyCodeObject<T> {
    protected final UIFlyCodeObjectCallback callback;

    public UIFlyCodeObject(UIFlyCodeObjectCallback callback) {
        this.callback = callback;
    }

    public UIFlyCodeObjectCallback getCallback() {
        return callback;
    }

    @SuppressWarnings("unchecked")
    public T getOperation() {
        return (T) callback.peekOperation();
    }
}
