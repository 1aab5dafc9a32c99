/*
 * Supplies the context that form page scripts read through every operation group interface: the
 * page, its activity, its request group and its span probe. The page is never kept in this object.
 * Each accessor asks the callback for it again on each call, so the operation follows whichever
 * page the callback returns at that moment.
 */
package com.ixrenix.apaas.engine.js.flyuicode;

import android.app.Activity;

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.ArrayCtrlOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.ArrayRowCtrlOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.CombinedCtrlOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.CtrlOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.LocationOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.ModelOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.PageOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.PhotoCtrlOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.PickerCtrlOperationImp;
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.SystemOperationImp;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;

/**
 * The operation that scripts of one form page run against: each group of script calls (page,
 * controls, arrays, pickers, models, system, location) is answered by its *OperationImp for
 * the page that the callback hands in.
 */
public class EngineUIFlyCodeOperation2 implements UIFlyCodeOperation, TraceOperation,
        SystemOperationImp, ModelOperationImp, CtrlOperationImp, ArrayCtrlOperationImp,
        ArrayRowCtrlOperationImp, LocationOperationImp, PickerCtrlOperationImp, PageOperationImp,
        CombinedCtrlOperationImp, PhotoCtrlOperationImp {

    /**
     * Source of the current page. It must return a non-null page while scripts call in, because
     * every accessor below dereferences it directly.
     */
    public interface Callback {
        FormPage2 getFormPage();
    }

    private final Callback callback;

    public EngineUIFlyCodeOperation2(Callback callback) {
        this.callback = callback;
    }

    /**
     * Typed as Object to meet the UIFlyCodeOperation contract. getFormPage2 returns the same page
     * with its FormPage2 type.
     */
    @Override
    public Object getFormPage() {
        return callback.getFormPage();
    }

    @Override
    public FormPage2 getFormPage2() {
        return callback.getFormPage();
    }

    @Override
    public Activity getActivity() {
        // Read from the page on each call, so it tracks the page the callback currently returns.
        return callback.getFormPage().getActivity();
    }

    @Override
    public BizTaskRequest getTaskRequest() {
        return callback.getFormPage().getTaskRequest();
    }

    @Override
    public SpanProbe getSpanProbe() {
        // Taken from the page's probe manager, so calls made directly on this object are traced in
        // the page's span. EngineUIFlyCodeOperationProxy puts a per-action span in front of it.
        return callback.getFormPage().getPageProbeManager().getSpanProbe();
    }
}
