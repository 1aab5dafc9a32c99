/*
 * Bridges the script engine to the report service. The `script` source defines a `ReportModel`
 * object whose `requestReport` forwards its four arguments to the host object registered as
 * `XPEFCReportModel`. The annotated `requestReport` checks connectivity and captures an
 * `EscapeThread`, then the package-private overload fetches the report on a `Dispatcher` thread
 * and posts the result back to the main thread. There, the anonymous callback hands either the
 * data map or the exception to the inherited `successHandler`/`failHandler`, together with the
 * script's `success` or `error` value and `next`.
 */
package com.ixrenix.apaas.vm.scene.report;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.injectobject.BasicModelImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.service.business.ReportAPIRequest;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.CompletionCallbackKt;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.reachable.Reachable;
import com.ixrenix.apaas.utils.reachable.UnreachableException;

@FlyCodeAnnotation(name = "XPEFCReportModel")
public class ReportImp extends UIFlyCodeObject implements BasicModelImp {
    public ReportImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /**
     * Script-side source for `ReportModel`; `requestOptions` and `requestDimensions` have empty
     * bodies, so they return without calling any of the callbacks passed to them.
     */
    public static String script = "" +
            "var ReportModel = {\n" +
            "\n" +
            "    requestReport(input, success, fail, completion) {\n" +
            "\n" +
            "        XPEFCReportModel.requestReport(input, success, fail, completion)\n" +
            "    },\n" +
            "\n" +
            "    requestOptions(input, success, fail, completion) { },\n" +
            "\n" +
            "    requestDimensions(input, success, fail, completion) { }\n" +
            "}";

    @FlyCodeAnnotation(name = "requestReport")
    public void requestReport(java.util.Map inputJS, com.ixrenix.apaas.FCValue success, com.ixrenix.apaas.FCValue error, com.ixrenix.apaas.FCValue next) {
        try {
            // Being offline is turned into an exception so that it takes the same route as other
            // synchronous errors: the catch below logs it and reports it through `error` and
            // `next`.
            if (!Reachable.INSTANCE.isNetworkAvailable()) throw new UnreachableException();
            // Captured on the calling thread before the work moves to a background thread, and
            // handed to both handlers, so the result is delivered against the operation that was
            // current when the call was made.
            EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
            requestReport(getCallback().peekOperation().getTaskRequest(), inputJS, new CompletionCallback<java.util.Map>() {

                @Override
                public void successHandler(java.util.Map result) {
                    ReportImp.this.successHandler(escapeThread, result, success, next);
                }

                @Override
                public void failHandler(Exception result) {
                    ReportImp.this.failHandler(escapeThread, result, error, next);
                }
            });
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            // Calls `escapeOperation` again because the local `escapeThread` from the try block is
            // not in scope here.
            failHandler(UIFlyCodeThread.escapeOperation(), e, error, next);
        }
    }

    void requestReport(BizTaskRequest taskRequest, java.util.Map inputJS, CompletionCallback completionCallback) {
        // The lambda returns null only because `Dispatcher.thread` expects a value; the real
        // outcome goes through the completion callback.
        Dispatcher.Companion.thread(() -> {
            try {
                // `getAsJsonObject` throws if the tree is not an object, for example `JsonNull`
                // for a null map; that exception is caught below and sent to the fail path.
                JsonObject jsonObject = new Gson().toJsonTree(inputJS).getAsJsonObject();
                java.util.Map data = ReportAPIRequest.INSTANCE.getReportData(taskRequest, jsonObject).dataAsMap();
                CompletionCallbackKt.mainThreadSuccessHandler(completionCallback, data);
            } catch (Exception result) {
                result.printStackTrace();
                CompletionCallbackKt.mainThreadFailHandler(completionCallback, result);
            }
            return null;
        });
    }
}
