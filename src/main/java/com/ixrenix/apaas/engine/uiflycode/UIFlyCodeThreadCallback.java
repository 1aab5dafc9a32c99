package com.ixrenix.apaas.engine.uiflycode;

/** A piece of work run on the script thread for an operation; it leaves its result behind. */
public abstract class UIFlyCodeThreadCallback {
    private Object result;

    public abstract void run(UIFlyCodeOperation operation) throws Exception;

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
