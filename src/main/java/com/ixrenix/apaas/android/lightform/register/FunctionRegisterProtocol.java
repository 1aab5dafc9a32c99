package com.ixrenix.apaas.android.lightform.register;

import android.app.Activity;

import com.ixrenix.apaas.android.lightform.bridge.JavaScriptBridge;

/**
 * Host of the light form's native functions (the light-form page): its bridge, its activity and
 * its title.
 */
public interface FunctionRegisterProtocol {
    JavaScriptBridge getBridge();

    Activity getActivity();

    String getNavigatorTitle();
}
