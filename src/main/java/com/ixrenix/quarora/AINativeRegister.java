/*
 * Registers four widget type keys with the shared widget registry, pairing each with fully
 * qualified model and view-model class names built from fixed package prefixes. register() runs
 * this widget step and then two further steps whose bodies are empty.
 */
package com.ixrenix.quarora;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.service.WidgetRegister;

public class AINativeRegister {
    public static void register() {
        registerWidget();
        registerController();
        registerIndependentView();
    }

    private static void registerWidget() {
        WidgetRegister.INSTANCE.register("aiphoto",getAppModelClass("AIPhotoBean"),getAppVMClass("AIPhotoViewModel"));
        WidgetRegister.INSTANCE.register("aisplicephoto",getAppModelClass("AISplicePhotoBean"),getAppVMClass("AISplicePhotoViewModel"));
        WidgetRegister.INSTANCE.register("aivideo",getAppModelClass("AIVideoBean"),getAppVMClass("AIVideoViewModel"));
        // An empty model name falls back to the shared default control bean class, so this widget
        // gets no dedicated model class of its own.
        WidgetRegister.INSTANCE.register("aivideodetail",getAppModelClass(""),getAppVMClass("AIVideoDetailViewModel"));
    }

    private static String getAppVMClass(String cls) {
        return "com.ixrenix.quarora.form.viewmodel." + cls;
    }

    private static String getAppModelClass(String cls) {
        if (TextUtils.isEmpty(cls)) {
            return getDefaultModelClass();
        }
        return "com.ixrenix.quarora.form.model." + cls;
    }

    private static String getDefaultModelClass() {
        return "com.ixrenix.apaas.base.component.bean.ControlBean";
    }

    private static void registerController() {

    }

    private static void registerIndependentView() {

    }
}
