/*
 * Hosts one script engine in FlyCodeJSRuntime. openEngine obtains the handle that loadScript,
 * injectJSObject and callGlobalMethod pass on, and closeEngine stops the inspector and releases
 * the handle, so those calls belong between the two. injectJSObject exposes a Java object's
 * annotated methods under an annotated name and caches them. When a script calls one, the runtime
 * comes back through injectJSObjectCallback. That callback converts the FCValue arguments to each
 * parameter's DataType, invokes the method by reflection and encodes the result with
 * DataTypeDetector.
 */
package com.ixrenix.apaas;

import android.text.TextUtils;

import com.ixrenix.databaseinspector.DatabaseInspector;
import com.ixrenix.resourceinspector.ResourceInspector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class FlyCodeEngine {

    /**
     * Engine handle; it stays 0 until openEngine sets it.
     */
    private long lAddress;

    private static boolean isLibraryloaded = false;

    private boolean isOpenEngine = false;

    private boolean isOpenInspector = false;

    private Map<String, InjectJSObjectInfo> injectObjCache = new HashMap<>();

    public FlyCodeEngine() {
        loadEngineLibrary();
    }

    /**
     * Check, lock, check: the flag is set once, and there is nothing else to load.
     */
    static void loadEngineLibrary() {
        // dcl
        if (isLibraryloaded) return;
        synchronized (FlyCodeEngine.class) {
            if (isLibraryloaded) return;
            // the scripts run on Rhino (FlyCodeJSRuntime): there is no native library to load
            isLibraryloaded = true;
        }
    }

    /**
     * The second check inside the lock keeps two racing callers from creating two runtime engines.
     */
    public void openEngine() {
        if (isOpenEngine) return;
        synchronized (this) {
            if (isOpenEngine) return;
            isOpenEngine = true;
            lAddress = bridgeNew(this);
        }
    }

    public void closeEngine() {
        if (!isOpenEngine) return;
        synchronized (this) {
            if (!isOpenEngine) return;
            closeInspector();
            isOpenEngine = false;
            bridgeDelete(lAddress);
        }
    }

    /**
     * Needs an open engine. The inspector is one process-wide instance shared by every engine.
     */
    public void openInspector() {
        if (!isOpenEngine) return;
        isOpenInspector = true;
        FlyCodeInspector.shareInstance().start();
    }

    public void closeInspector() {
        if (!isOpenInspector) return;
        isOpenInspector = false;
        FlyCodeInspector.shareInstance().stop();
    }

    /**
     * The class needs a FlyCodeAnnotation with a non-empty name, otherwise nothing happens. For
     * example, a class named "app" with a public method annotated "toast" reaches the runtime as
     * object "app" with method list {"toast"}.
     */
    public void injectJSObject(Object injectObj) {
        Class injectClass = injectObj.getClass();
        String objName = "";
        Annotation classAnnotations[] = injectClass.getAnnotations();
        for (Annotation annotation : classAnnotations) {
            if (annotation instanceof FlyCodeAnnotation) {
                FlyCodeAnnotation ann = (FlyCodeAnnotation) annotation;
                objName = ann.name();
                break;
            }
        }

        if (TextUtils.isEmpty(objName)) return;
        Map<String, Method> methods = new HashMap<>();
        // getMethods includes inherited public methods. If two methods share an annotated name,
        // the one that comes last in this array wins.
        Method[] ms = injectClass.getMethods();
        for (Method m : ms) {
            Annotation annotations[] = m.getAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation instanceof FlyCodeAnnotation) {
                    FlyCodeAnnotation ann = (FlyCodeAnnotation) annotation;
                    methods.put(ann.name(), m);
                    break;
                }
            }
        }
        InjectJSObjectInfo info = new InjectJSObjectInfo(objName, injectObj, methods);
        // Injecting under an existing name replaces the cached entry that the callback looks up.
        injectObjCache.put(objName, info);
        String methodNames[] = methods.keySet().toArray(new String[]{});
        bridgeInjectJSObject(lAddress, objName, methodNames);
    }

    /**
     * Every failure surfaces as FlyCodeException carrying the cause's message, including an
     * unknown object name and an exception thrown by the method. A null or void result returns
     * null. Any other result is encoded as a single value, so "ok" comes back as {String, "ok"}.
     */
    private Object[] injectJSObjectCallback(String objName, String methodName, Object[] params) throws Exception {
        Object oc = null;
        try {
            InjectJSObjectInfo info = injectObjCache.get(objName);
            Object instance = info.getObjectInstance();
            Method method = info.getMethodForName(methodName);
            DataType dataTypes[] = info.getMethodParamDataTypesForName(methodName);

            // 调用方法
            oc = method.invoke(instance, methodParamsFCValueToObject(params, dataTypes));
        } catch (Exception except) {
            throw new FlyCodeException(except.getMessage(), except);
        }
        return oc == null ? null : DataTypeDetector.detectedResult(new Object[]{oc});
    }

    /**
     * The declared parameter count drives the loop. With two parameters and one argument, the
     * second parameter gets a dummy's conversion, which is null for every type. Arguments beyond
     * the count are ignored.
     */
    private Object[] methodParamsFCValueToObject(Object[] params, DataType dataTypes[])
            throws FlyCodeException {
        int countParams = dataTypes.length;
        Object objs[] = new Object[countParams];
        for (int ix = 0; ix < countParams; ix++) {
            if (ix >= params.length) {
                FCValue fcValue = FCValue.dummy();
                objs[ix] = fcValue.convertToObject(dataTypes[ix]);
            } else {
                FCValue fcValue = (FCValue) params[ix];
                objs[ix] = fcValue.convertToObjectThrowException(dataTypes[ix]);
                // Converted arguments are released right away. FCValue-typed ones are passed to
                // the method unchanged, so their handles stay alive.
                if (dataTypes[ix] != DataType.FCValue) {
                    fcValue.dispose();
                }
            }
        }
        return objs;
    }

    public Object loadScript(String script, String identifier) throws FlyCodeException {
        return bridgeRunScript(lAddress, script, identifier);
    }

    /**
     * The identifier comes from the current milliseconds, so 123 becomes "123.js".
     */
    public Object loadScript(String script) throws FlyCodeException {
        long ti = System.currentTimeMillis();
        String idf = String.format("%s.js", ti + "");
        return loadScript(script, idf);
    }

    /**
     * Returns null when the file is missing or reading throws IOException. Otherwise the file name
     * identifies the script.
     */
    public Object loadScriptFile(String scriptFile) throws FlyCodeException {
        File file = new File(scriptFile);
        if (!file.exists()) {
            return null;
        }
        String scriptContent = null;
        try {
            FileInputStream in = new FileInputStream(scriptFile);
            InputStreamReader inputStreamReader = new InputStreamReader(in, "utf-8");
            // One read call fills a buffer sized by available(). A negative count, as at end of
            // stream, yields an empty string.
            int length = in.available();
            char[] buffer = new char[length];
            int count = inputStreamReader.read(buffer);
            inputStreamReader.close();
            in.close();
            // multi-byte characters decode to fewer chars than the byte count
            scriptContent = new String(buffer, 0, Math.max(count, 0));
        } catch (IOException e) {
        }

        return scriptContent != null ? loadScript(scriptContent, file.getName()) : null;
    }

    /**
     * An empty params array sends null. Otherwise the arguments are encoded as tag/payload pairs.
     */
    public Object callGlobalMethod(String method, Object... params) throws FlyCodeException {
        Object[] nativeParams = params.length > 0 ? DataTypeDetector.detectedResult(params) : null;
        return bridgeCallGlobalMethod(lAddress, method, nativeParams);
    }

    /**
     * Always returns null, because bridgeCallMethod does.
     */
    public Object callMethod() {
        return bridgeCallMethod();
    }

    public ResourceInspector resourceInspector() {
        return ResourceInspector.getInstance();
    }

    public DatabaseInspector databaseInspector() {
        return DatabaseInspector.getInstance();
    }

    /*************************************   Native   *********************************** */
    // The bridge to the script runtime, which FlyCodeJSRuntime provides on Rhino.
    private long bridgeNew(FlyCodeEngine engine) {
        return FlyCodeJSRuntime.newEngine();
    }

    private void bridgeDelete(long address) {
        FlyCodeJSRuntime.release(address);
    }

    private void bridgeInjectJSObject(long address, String objName, String[] methods) {
        // The method reference routes every runtime call on this object back to this engine's
        // cache.
        FlyCodeJSRuntime.injectObject(address, objName, methods, this::injectJSObjectCallback);
    }

    private Object bridgeRunScript(long address, String script, String identfier) throws FlyCodeException {
        return FlyCodeJSRuntime.runScript(address, script, identfier);
    }

    private Object bridgeCallGlobalMethod(long address, String method, Object[] params) throws FlyCodeException {
        return FlyCodeJSRuntime.callGlobal(address, method, params);
    }

    private Object bridgeCallMethod() {
        return null;
    }
}
