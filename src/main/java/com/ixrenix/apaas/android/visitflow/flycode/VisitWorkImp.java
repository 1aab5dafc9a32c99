/*
 * Exposes visit-work step operations to scripts run by the fly-code engine. The script string
 * defines a VisitWork object whose two functions forward to the annotated Java methods of the same
 * names. Both methods take the form page from the callback's peekOperation and resolve the current
 * step through getCurrentVisitWorkStep. That helper tries the page itself, then its navigation
 * params, then a fallback held by VisitWorkNavigation, and logs use of the fallback to the active
 * trace span.
 */
package com.ixrenix.apaas.android.visitflow.flycode;

import android.app.Activity;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.android.visitflow.StepSubmitParam;
import com.ixrenix.apaas.android.visitflow.VisitFormPage;
import com.ixrenix.apaas.android.visitflow.VisitWorkConst;
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation;
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

@FlyCodeAnnotation(name = "VisitWorkImp")
public class VisitWorkImp extends UIFlyCodeObject {

    public VisitWorkImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /**
     * Script glue: VisitWork.currentStepSubmitParam returns whatever the Java method returns, and
     * VisitWork.gotoNextStep passes its argument straight through.
     */
    public static String script = "var VisitWork = {\n" +
            "    currentStepSubmitParam:function(){\n" +
            "        return VisitWorkImp.currentStepSubmitParam()\n" +
            "    },\n" +
            "    gotoNextStep:function(param){\n" +
            "        VisitWorkImp.gotoNextStep(param)\n" +
            "    }\n" +
            "}";

    @FlyCodeAnnotation(name = "currentStepSubmitParam")
    public Object currentStepSubmitParam() {
        // The cast requires the operation's page to be a FormPage2; a null page makes the script
        // receive null.
        UIFlyCodeOperation currentOperation = this.getCallback().peekOperation();
        FormPage2 currentFormPage = (FormPage2) currentOperation.getFormPage();
        if (currentFormPage == null) {
            return null;
        }

        VisitWorkStepModel visitWorkStep = getCurrentVisitWorkStep(currentFormPage);
        if (visitWorkStep == null){
            return null;
        }
        // Builds the submit parameters for the step and returns only the entry under the
        // visit-work-params key, which may itself be null.
        return StepSubmitParam.INSTANCE.paramFrom(visitWorkStep).get(VisitWorkConst.INSTANCE.getVisitWorkParams());
    }

    @FlyCodeAnnotation(name = "gotoNextStep")
    public void gotoNextStep(Map param) {
        UIFlyCodeOperation currentOperation = this.getCallback().peekOperation();
        FormPage2 currentFormPage = (FormPage2) currentOperation.getFormPage();
        if (currentFormPage == null) {
            return;
        }
        // Navigation needs an activity; without one the call does nothing.
        Activity activity = currentFormPage.getActivity();
        if (activity == null) {
            return;
        }
        // Step status is refreshed before the step is resolved, so it runs even when no step is
        // found afterwards.
        VisitWorkNavigation.INSTANCE.refreshStepStatus();

        VisitWorkStepModel visitWorkStep = getCurrentVisitWorkStep(currentFormPage);
        if (visitWorkStep == null) {
            return;
        }
        VisitWorkNavigation.INSTANCE.gotoNextStep(activity, visitWorkStep, param);
    }

    private VisitWorkStepModel getCurrentVisitWorkStep(FormPage2 currentFormPage) {
        // First source: a VisitFormPage carrying its own step; a null step falls through to the
        // next source.
        if (currentFormPage instanceof VisitFormPage) {
            VisitWorkStepModel visitWorkStep = ((VisitFormPage) currentFormPage).getVisitWorkStep();
            if (visitWorkStep != null) {
                return visitWorkStep;
            }
        }
        Map<String, Object> navigationParams = currentFormPage.getNavigationParams();
        if (navigationParams != null) {
            // Second source: a map stored under the visit-work step key in the navigation params,
            // wrapped in a new model; values of any other type are ignored.
            Object visitWorkStepParams = navigationParams.get(VisitWorkConst.INSTANCE.getVisitWorkStep());
            if (visitWorkStepParams instanceof Map) {
                return new VisitWorkStepModel((Map) visitWorkStepParams);
            }
        }

        // Last source, which may be null; its use is logged as a "log" event holding the tip text
        // and the step's raw map, or an empty map when the step is null.
        VisitWorkStepModel unbelievableVisitWorkStep = VisitWorkNavigation.INSTANCE.getUnbelievableVisitWorkStep();
        SpanProbe spanProbe = getSpanProbe();
        if (spanProbe != null) {
            spanProbe.addEvent("log", MapsKt.mutableMapOf(new Pair<>("tip", "使用不可信步骤信息"), new Pair<>("vws", unbelievableVisitWorkStep != null ? unbelievableVisitWorkStep.getRaw() : MapsKt.emptyMap())));
        }
        return unbelievableVisitWorkStep;
    }

    private SpanProbe getSpanProbe() {
        // The span comes from the thread's current operation, not the callback's; only a
        // TraceOperation carries one, so otherwise no event is logged.
        UIFlyCodeOperation currentOperation = UIFlyCodeThread.currentOperation();
        if (currentOperation instanceof TraceOperation) {
            return ((TraceOperation) currentOperation).getSpanProbe();
        }
        return null;
    }
}
