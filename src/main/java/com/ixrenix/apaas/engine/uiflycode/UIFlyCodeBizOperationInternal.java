/*
 * Drives the script engine for the fly-code facade. openOperation starts the engine, optionally
 * opens the inspectors, injects the host objects, loads the base scripts and then the registered
 * classes and scripts, and clears the function cache. Each exec method builds a CodeInfo for its
 * code type. The first time a function name is seen, its wrapper script is loaded into the engine,
 * and then the global function is called with the context. LE and UIFLYCODELE wait for the result
 * through a semaphore, UIFLYCODE reports through a callback, and FLYCODE and LECF run directly.
 * Failures reach the caller wrapped in UIFlyCodeBusinessException.
 */
package com.ixrenix.apaas.engine.uiflycode;

import android.content.Context;
import android.os.Looper;

import com.ixrenix.apaas.UIFlyCodeEngine;
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2;
import com.ixrenix.apaas.engine.uiflycode.injectobject.ArrayCtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.ArrayRowsImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.CombinedCtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.CtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.DBImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.ErrorImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.LocationImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.LogicParserImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.ModelImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.PageImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.PhotoCtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.PickerCtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.SQLiteDBImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.SessionImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.SystemImp;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.CompletionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * @description: UIFlyCodeOperation的系列接口实现类
 */
class UIFlyCodeBizOperationInternal implements UIFlyCodeObjectCallback {
    /**
     * Function names whose wrapper script is already loaded into the engine. It is cleared on open
     * and on close, so each name is loaded again after the engine is reopened.
     */
    private Set<String>loadFuncCache = new HashSet<>();

    /**
     * Fully qualified class names, each turned into an injected object during openOperation.
     */
    private List<String>registerUIFlyCodeImps = new ArrayList<>();

    /**
     * Script name mapped to script source. HashMap iteration means scripts load in no fixed order.
     */
    private Map<String, String> registerUIFlyCodeScript = new HashMap<>();

    @Override
    public UIFlyCodeOperation peekOperation() {
        // The injected host objects get this instance as their callback, so a script call can
        // reach the operation whose code is currently on top of UIFlyCodeThread's stack.
        return UIFlyCodeThread.currentOperation();
    }

    public void registerUIFlyCodeImp(String imp) {
        registerUIFlyCodeImps.add(imp);
    }

    public void registerUIFlyCodeScript(String name, String script) {
        registerUIFlyCodeScript.put(name, script);
    }

    void openOperation(boolean isOpenInspector) {
        UIFlyCodeEngine.openEngine();
        if (isOpenInspector) {
            UIFlyCodeEngine.openInspector();
        }
        Context context = ApplicationContext.Companion.getContext();
        // The database inspector is pointed at the "databases" folder next to the app's files
        // directory, and the resource inspector at the files directory itself.
        UIFlyCodeEngine.databaseInspector().initDatabaseInspector(context, context.getFilesDir().getParentFile().getAbsolutePath() + "/databases");
        UIFlyCodeEngine.resourceInspector().setDirPath(context.getFilesDir().getAbsolutePath());
        //Session
        UIFlyCodeEngine.injectJSObject(new SessionImp());
        //DB
        UIFlyCodeEngine.injectJSObject(new DBImp(this));
        UIFlyCodeEngine.injectJSObject(new CtrlImp(this));
        UIFlyCodeEngine.injectJSObject(new PageImp(this));
        UIFlyCodeEngine.injectJSObject(new ModelImp(this));
        UIFlyCodeEngine.injectJSObject(new LocationImp(this));
        UIFlyCodeEngine.injectJSObject(new SystemImp(this));
        UIFlyCodeEngine.injectJSObject(new CombinedCtrlImp(this));
        UIFlyCodeEngine.injectJSObject(new PhotoCtrlImp(this));
        UIFlyCodeEngine.injectJSObject(new PickerCtrlImp(this));
        UIFlyCodeEngine.injectJSObject(new ArrayCtrlImp(this));
        UIFlyCodeEngine.injectJSObject(new SQLiteDBImp(this));
        UIFlyCodeEngine.injectJSObject(new ArrayRowsImp(this));
        UIFlyCodeEngine.injectJSObject(new LogicParserImp(this));
        UIFlyCodeEngine.injectJSObject(new ErrorImp(this));
        // Base scripts load before the registered classes and scripts, so those can build on the
        // globals the base scripts define.
        loadUIFlyCode();
        for (String imp : registerUIFlyCodeImps) {
            try {
                // Takes the first public constructor and passes this instance, so each registered
                // class needs a public constructor with one parameter that accepts it. A failure
                // is printed and only that class is skipped.
                Object object = Class.forName(imp).getConstructors()[0].newInstance(this);
                UIFlyCodeEngine.injectJSObject(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<String, String> entry : registerUIFlyCodeScript.entrySet()) {
            try {
                UIFlyCodeEngine.loadScript(entry.getValue(), entry.getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared last, so every function wrapper is loaded again into the newly opened engine on
        // first use.
        loadFuncCache.clear();
    }

    void openInspector() {
        UIFlyCodeEngine.openInspector();
    }

    void closeOperation() {
        UIFlyCodeEngine.closeInspector();
        UIFlyCodeEngine.closeEngine();
        // Dropped together with the engine, so cached names do not suppress loading after the next
        // open.
        loadFuncCache.clear();
    }

    void closeInspector() {
        UIFlyCodeEngine.closeInspector();
    }

    /**
     * The four base scripts share one try block, so a failure in one skips the scripts after it.
     */
    void loadUIFlyCode() {
        try {
            UIFlyCodeEngine.loadScript(UIFlyCodeScript.loadAssetsFlyCode(), "0-flycode");
            UIFlyCodeEngine.loadScript(UIFlyCodeScript.loadGlobalUIFlyCode(), "0-global");
            UIFlyCodeEngine.loadScript(UIFlyCodeScript.loadLogicExpressionUIFlyCode(), "0-LEcode");
            UIFlyCodeEngine.loadScript(UIFlyCodeScript.loadAssetsMomentJS(),"0-MomentJs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the calling thread without entering UIFlyCodeThread, so no current operation is
     * pushed while the function runs.
     */
    private Object execCodeSegment(CodeInfo codeInfo, Map context) throws Exception {
        String tag = codeInfo.getFileName();
        String funcName = codeInfo.getFuncName();
        String funcShell = codeInfo.getFuncShell();
        try {
            if (!loadFuncCache.contains(funcName)) {
                loadFuncCache.add(funcName);
                UIFlyCodeEngine.loadScript(funcShell, tag);
            }
            return UIFlyCodeEngine.callGlobalMethod(funcName, context);
        } catch (Exception e) {
            // Engine errors are wrapped so callers receive one business exception type.
            throw new UIFlyCodeBusinessException(e);
        }
    }

    Object execLogicExpressCustomFunction(String tag, String script, Map context) throws Exception {
        return execCodeSegment(new CodeInfo.Builder()
                .setTag(tag)
                .setScript(script)
                .build(CodeInfo.Builder.Type.LECF), context);
    }

    Object execFlyCode(String tag, String script, Map context) throws Exception {
        return execCodeSegment(new CodeInfo.Builder()
                .setTag(tag)
                .setScript(script)
                .build(CodeInfo.Builder.Type.FLYCODE), context);
    }

    /**
     * Bridges the callback-based UIFlyCodeThread back to a return value. "NoneResult" marks that
     * no completion has arrived yet.
     */
    private Object execCodeSync(EngineUIFlyCodeOperation2 engineUIFlyCodeOperation, CodeInfo codeInfo, Map context) throws Exception {
        final Semaphore semaphore = new Semaphore(0);
        final Object[] result = {"NoneResult"};
        final Exception[] exp = {null};
        UIFlyCodeThread.start(engineUIFlyCodeOperation, new UIFlyCodeThreadCallback() {
            @Override
            public void run(UIFlyCodeOperation op) throws Exception {
                String tag = codeInfo.getFileName();
                String funcName = codeInfo.getFuncName();
                String funcShell = codeInfo.getFuncShell();
                if (!loadFuncCache.contains(funcName)) {
                    loadFuncCache.add(funcName);
                    UIFlyCodeEngine.loadScript(funcShell, tag);
                }
                setResult(UIFlyCodeEngine.callGlobalMethod(funcName, context));
            }
        }, new CompletionCallback<Object>() {
            @Override
            public void successHandler(Object r) {
                // A null script result is reported as "".
                result[0] = r == null ? "" : r;
                semaphore.release();
            }

            @Override
            public void failHandler(Exception e) {
                exp[0] = e;
                semaphore.release();
            }
        });
        //主线程上不阻塞等待
        if (Looper.getMainLooper() != Looper.myLooper() && result[0].equals("NoneResult")) {
            semaphore.acquire();
        }
        if (exp[0] != null) {
            throw exp[0];
        } else {
            // On the main thread, when the script escaped and has not finished yet, the marker is
            // still set and "" is returned. When the script completed with 7, 7 is returned.
            return result[0].equals("NoneResult") ? "" : result[0];
        }
    }

    /**
     * Identical to execUIFlyCodeLogicExpress except for the LE code type; the page title goes into
     * the CodeInfo.
     */
    Object execLogicExpress(EngineUIFlyCodeOperation2 formPage, String tag, String script, Map context) throws Exception {
        CodeInfo codeInfo = new CodeInfo.Builder()
                .setTitle(formPage.getTitle())
                .setTag(tag)
                .setScript(script)
                .build(CodeInfo.Builder.Type.LE);
        try {
            return execCodeSync(formPage, codeInfo, context);
        } catch (Exception e) {
            throw new UIFlyCodeBusinessException(e);
        }
    }

    Object execUIFlyCodeLogicExpress(EngineUIFlyCodeOperation2 formPage, String tag, String script, Map context) throws Exception {
        CodeInfo codeInfo = new CodeInfo.Builder()
                .setTitle(formPage.getTitle())
                .setTag(tag)
                .setScript(script)
                .build(CodeInfo.Builder.Type.UIFLYCODELE);
        try {
            return execCodeSync(formPage, codeInfo, context);
        } catch (Exception e) {
            throw new UIFlyCodeBusinessException(e);
        }
    }

    /**
     * Same load-once-then-call steps as execCodeSync, but the result reaches completionCallback
     * and nothing waits for it.
     */
    private void execCode(UIFlyCodeOperation op, CodeInfo codeInfo, Map context, CompletionCallback<Object> completionCallback) {
        UIFlyCodeThread.start(op, new UIFlyCodeThreadCallback() {
            @Override
            public void run(UIFlyCodeOperation op) throws Exception {
                String tag = codeInfo.getFileName();
                String funcName = codeInfo.getFuncName();
                String funcShell = codeInfo.getFuncShell();

                if (!loadFuncCache.contains(funcName)) {
                    loadFuncCache.add(funcName);
                    UIFlyCodeEngine.loadScript(funcShell, tag);
                }
                setResult(UIFlyCodeEngine.callGlobalMethod(funcName, context));
            }
        }, completionCallback);
    }

    void execUIFlyCode(UIFlyCodeOperation op, String tag, String script, Map context, CompletionCallback<Object> completionCallback) {
        CodeInfo codeInfo = new CodeInfo.Builder()
                .setTitle(op.getTitle())
                .setTag(tag)
                .setScript(script)
                .build(CodeInfo.Builder.Type.UIFLYCODE);
        execCode(op, codeInfo, context, new CompletionCallback<Object>() {
            @Override
            public void successHandler(Object r) {
                completionCallback.successHandler(r);
            }

            @Override
            public void failHandler(Exception e) {
                // Only failures are wrapped; success results are passed through unchanged.
                completionCallback.failHandler(new UIFlyCodeBusinessException(e));
            }
        });
    }
}
