package com.ixrenix.apaas.engine.uiflycode;

/** Hands the injected script objects the operation of the script that is running now. */
public interface UIFlyCodeObjectCallback {
    UIFlyCodeOperation peekOperation();
}
