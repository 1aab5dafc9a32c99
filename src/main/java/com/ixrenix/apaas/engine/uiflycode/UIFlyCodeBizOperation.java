/*
 * Static entry point for running UI fly code: each call forwards to one shared
 * UIFlyCodeBizOperationInternal. Registered implementation classes, registered scripts and the
 * cache of loaded functions therefore live for the whole process. Registrations are only picked up
 * by the next openOperation, so they must be made before it. The exec methods differ in the code
 * type they build and in whether they block the caller or report through a callback.
 */
package com.ixrenix.apaas.engine.uiflycode;

import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2;
import com.ixrenix.apaas.utils.CompletionCallback;

import java.util.Map;

/**
 * @description:此类相当UIFlyCodeBizOperationInternal代理类
 */
public class UIFlyCodeBizOperation {
    /**
     * Created once when the class loads, and shared by every caller on every thread.
     */
    private static UIFlyCodeBizOperationInternal operation = new UIFlyCodeBizOperationInternal();


    public static void openOperation(boolean isOpenInspector) {
        operation.openOperation(isOpenInspector);
    }

    public static void openInspector() {
        operation.openInspector();
    }

    public static void closeOperation() {
        operation.closeOperation();
    }

    public static void loadUIFlyCode() {
        operation.loadUIFlyCode();
    }

    public static void closeInspector() {
        operation.closeInspector();
    }

    /**
     * 注册UIFlyCode
     *
     * @param imp className
     */
    public static void registerUIFlyCodeImp(String imp) {
        // The class name is instantiated on the next openOperation with the internal operation as
        // the only constructor argument.
        operation.registerUIFlyCodeImp(imp);
    }

    /**
     * 注册UIFlyCode Script
     *
     * @param name   脚本名
     * @param script 待注册代码
     */
    public static void registerUIFlyCodeScript(String name, String script) {
        // Registering the same name again replaces the earlier script.
        operation.registerUIFlyCodeScript(name, script);
    }

    /**
     * type -> UIFLYCODELE
     */
    public static Object execUIFlyCodeLogicExpress(EngineUIFlyCodeOperation2 engineUIFlyCodeOperation, String tag, String script, Map context) throws Exception {
        // Blocks a thread other than the main thread until the script finishes; on the main thread
        // it may return "" before the script completes.
        return operation.execUIFlyCodeLogicExpress(engineUIFlyCodeOperation, tag, script, context);
    }

    /**
     * type -> UIFLYCODE
     */
    public static void execUIFlyCode(UIFlyCodeOperation op, String tag, String script, Map context, CompletionCallback<Object> completionCallback) {
        // Returns at once; the result or the wrapped failure arrives through completionCallback.
        operation.execUIFlyCode(op, tag, script, context, completionCallback);
    }

    /**
     * type -> UIFLYCODELE，异常时返回空串
     */
    @Deprecated
    public static Object execUIFlyCodeNoException2(EngineUIFlyCodeOperation2 engineUIFlyCodeOperation, String tag, String script, Map context) {
        // Any failure is printed and turned into "", so callers cannot tell a failure apart from
        // an empty result.
        try {
            return execUIFlyCodeLogicExpress(engineUIFlyCodeOperation, tag, script, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * type -> FLYCODE
     */
    public static Object execFlyCode(String tag, String script, Map context) throws Exception {
        // Runs synchronously on the calling thread and does not push an operation.
        return operation.execFlyCode(tag, script, context);
    }

    /**
     * type -> LECF
     */
    public static Object execLogicExpressCustomFunction(String tag, String script, Map context) throws Exception {
        return operation.execLogicExpressCustomFunction(tag, script, context);
    }

    /**
     * type -> LE
     */
    public static Object execLogicExpress(EngineUIFlyCodeOperation2 engineUIFlyCodeOperation, String tag, String script, Map context) throws Exception {
        return operation.execLogicExpress(engineUIFlyCodeOperation, tag, script, context);
    }
}
