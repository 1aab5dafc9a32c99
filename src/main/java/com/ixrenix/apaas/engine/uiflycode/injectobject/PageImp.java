/*
 * Exposes page-level actions to fly-code scripts: each annotated method turns script values
 * (FCValue) into plain Java maps, strings or objects and forwards them to the PageOperation from
 * getOperation(). Page data reads and writes, navigation, events, progress dialogs and constraint
 * checks are thin delegations. alert is the exception: it builds the button titles and a
 * title-to-handler map, leaves the fly-code thread while the dialog is open, and reenters it to
 * run the chosen handler.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.app.Activity;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.uiflycode.Compatibility;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.PageOperation;
import com.ixrenix.apaas.engine.uiflycode.uiflycode.AlertCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The name in the annotation is how scripts refer to this object; the callback handed to the base
 * class is also read directly by alert through callback.peekOperation().
 */
@FlyCodeAnnotation(name = "PageImp")
public class PageImp extends UIFlyCodeObject<PageOperation> {

    private static final String TAG = "PageImp";

    public PageImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "setTitle")
    public void setTitle(String title) {
        getOperation().setTitle(title);
    }

    @FlyCodeAnnotation(name = "getValue")
    public Object getValue(String key) {
        return getOperation().getPageData(key);
    }

    @FlyCodeAnnotation(name = "applyLayout")
    public void applyLayout() {
        getOperation().applyLayout();
    }

    @FlyCodeAnnotation(name = "alert")
    public void alert(String title, String msg, final FCValue choice) {
        // titleList keeps buttons in the order given by choices, while handlerMap is keyed by
        // title, so duplicate titles still show two buttons but both run the later handler; for
        // example [{title:"A",handler:f},{title:"A",handler:g}] gives two "A" buttons that both
        // call g.
        final List<String> titleList = new ArrayList<>();
        final Map<String, FCValue> handlerMap = new HashMap<>();
        if (choice != null && choice.isObjectValue()) {
            FCValue choicesFC = choice.getPropertyValue("choices");
            if (choicesFC != null && choicesFC.isArrayValue()) {
                Object[] choices = choicesFC.toArayValue();
                for (Object choiceObj : choices) {
                    // Each choices element must be a Map with "title" and "handler" entries; any
                    // other element type fails the cast with a ClassCastException before the
                    // dialog is shown.
                    Map choiceMap = (Map) choiceObj;
                    String btnTitle = (String) choiceMap.get("title");
                    FCValue handler = (FCValue) choiceMap.get("handler");
                    titleList.add(btnTitle);
                    handlerMap.put(btnTitle, handler);
                }
            } else {
                // Without a choices array the dialog gets a single default confirm button, which
                // has no entry in handlerMap.
                titleList.add("确认");
            }
        } else {
            titleList.add("确认");
        }
        // For a FormPage2 whose Activity is null, finishing or destroyed, the method returns
        // without a dialog, so no handler ever runs; other page types skip this check.
        UIFlyCodeOperation peekOperation = callback.peekOperation();
        Object formPage = peekOperation.getFormPage();
        if (formPage instanceof FormPage2) {
            Activity activity = ((FormPage2) formPage).getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // The escape handle is taken before the dialog opens because the click arrives later and
        // must reenter the fly-code thread to call script functions.
        final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
        peekOperation.alert(title, msg, titleList.toArray(new String[titleList.size()]), new AlertCallback() {
            @Override
            public void clickedTitle(final String title) {
                escapeThread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                    @Override
                    public void run(UIFlyCodeOperation operation) throws Exception {
                        // Only titles that came from choices are in handlerMap, so the default
                        // confirm button closes the dialog without calling anything; a matched
                        // handler gets an empty string as its one argument.
                        if (choice != null && !choice.isNullOrUndefined() && choice.isObjectValue()) {
                            if (handlerMap.containsKey(title)) {
                                FCValue handler = handlerMap.get(title);
                                if (handler != null && handler.isFunctionValue()) {
                                    handler.callFunction("");
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @FlyCodeAnnotation(name = "openProgress")
    public void openProgress(FCValue title) {
        // A missing or non-string title passes null to openProgress.
        if (title != null && title.isStringValue()) {
            getOperation().openProgress(title.toStringValue());
        } else {
            getOperation().openProgress(null);
        }
    }

    @FlyCodeAnnotation(name = "closeProgress")
    public void closeProgress() {
        getOperation().closeProgress();
    }

    @FlyCodeAnnotation(name = "getLinkParams")
    public Map getLinkParams() {
        return getOperation().getLinkParams();
    }

    @FlyCodeAnnotation(name = "setValue")
    public void setValue(String key, FCValue value) {
        // The script value is converted with fcValue2Object first, so page data holds plain Java
        // objects rather than FCValue wrappers.
        Object pageData = Compatibility.fcValue2Object(value);
        getOperation().setPageData(key, pageData);
    }

    @FlyCodeAnnotation(name = "getValues")
    public Map getValues(Object[] keys) {
        // Null or empty keys give null, not an empty map; keys that are not strings are skipped,
        // and each string key is read through getValue.
        if (null != keys && keys.length > 0) {
            Map resultMap = new HashMap();
            for (Object item : keys) {
                if (item instanceof String) {
                    String key = (String) item;
                    resultMap.put(key, getValue(key));

                }
            }
            return resultMap;
        } else {
            return null;
        }
    }

    @FlyCodeAnnotation(name = "returnToPage")
    public void returnToPage(String piCode) {
        getOperation().returnToPage(piCode);
    }

    @FlyCodeAnnotation(name = "returnToPageCode")
    public void returnToPageCode(String pdCode) {
        getOperation().returnToPageCode(pdCode);
    }

    @FlyCodeAnnotation(name = "callEvent")
    public void callEvent(String eventTarget, FCValue eventParams) {
        Object arg = Compatibility.fcValue2Object(eventParams);
        // Anything that does not convert to a Map, including null, is replaced by an empty
        // HashMap, so callEvent never receives a null map from here.
        if (arg instanceof Map) {
            getOperation().callEvent(eventTarget, (Map) arg);
        } else {
            getOperation().callEvent(eventTarget, new HashMap());
        }
    }

    @FlyCodeAnnotation(name = "popsubview")
    public void popsubview(String pdCode, String pageType, String sizeStr, FCValue params) {
        // Only a string params value is forwarded; any other type, including a map, becomes an
        // empty string.
        String paramsStr = "";
        if (params != null && params.isStringValue()) {
            paramsStr = params.toStringValue();
        }
        getOperation().popsubview(pdCode, pageType, sizeStr, paramsStr);
    }

    @FlyCodeAnnotation(name = "runEvent")
    public void runEvent(String pdCode, Map params) {
        getOperation().runEvent(pdCode, params);
    }

    @FlyCodeAnnotation(name = "constraintCheck")
    public boolean constraintCheck(FCValue type) {
        // A missing or non-string type is passed on as an empty string.
        String typeStr = "";
        if (type != null && type.isStringValue()) {
            typeStr = type.toStringValue();
        }
        return getOperation().constraintCheck(typeStr);
    }

    @FlyCodeAnnotation(name = "returnToPageCount")
    public void returnToPageCount(int count) {
        getOperation().returnToPageCount(count);
    }

    @FlyCodeAnnotation(name = "setValues")
    public void setValues(FCValue values) {
        // The converted value is cast to Map, so a script value that converts to a non-map object
        // throws a ClassCastException; null passes through as null.
        Map mapData = (Map) Compatibility.fcValue2Object(values);
        getOperation().setPageData(mapData);
    }

    @FlyCodeAnnotation(name = "linkToPage")
    public void linkToPage(String pdCode,FCValue params, FCValue pageTitle,FCValue linkWay){
        Object paramsAny = Compatibility.fcValue2Object(params);
        // A map is forwarded as the link parameters and a string is replaced by an empty map; any
        // other result, such as null, leads to no navigation at all.
        if(paramsAny instanceof Map){
            getOperation().linkToPage(pdCode,(Map) paramsAny);
        } else if(paramsAny instanceof String){
            getOperation().linkToPage(pdCode,new HashMap());
        }
    }

    @FlyCodeAnnotation(name = "linkToPageCode")
    public void linkToPageCode(String pdCode,FCValue params, FCValue pageTitle,FCValue linkWay){
        Object paramsAny = Compatibility.fcValue2Object(params);
        // Uses the same parameter handling as linkToPage, but forwards to linkToPageCode.
        if(paramsAny instanceof Map){
            getOperation().linkToPageCode(pdCode,(Map) paramsAny);
        } else if(paramsAny instanceof String){
            getOperation().linkToPageCode(pdCode,new HashMap());
        }
    }

}
