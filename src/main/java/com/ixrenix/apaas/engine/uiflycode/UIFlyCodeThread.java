/*
 * Runs fly code for a UIFlyCodeOperation on the main thread and tracks nested and suspended runs
 * in static state. Each run pushes its operation onto a stack, and a failure is kept per
 * operation. The completion callback fires only once the operation is neither on the stack nor
 * marked as escaped. escapeOperation lets running code suspend, and a later reenterUIFlyCodeThread
 * continues it, so async work finishes as one logical call.
 */
package com.ixrenix.apaas.engine.uiflycode;

import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * @description: 在UIFlyCode层面上接管线程调度，实现异步转同步
 */
public class UIFlyCodeThread {
    /**
     * Operations currently running, innermost on top. The same operation can appear more than once
     * when runs nest.
     */
    private static Stack<UIFlyCodeOperation> operations = new Stack<UIFlyCodeOperation>();
    /**
     * Operations that have left the thread to wait for async work and will re-enter later.
     */
    private static List<UIFlyCodeOperation> escapeOperations = new ArrayList<UIFlyCodeOperation>();
    /**
     * The first stored failure for an operation, kept until its completion fires.
     */
    private static Map<UIFlyCodeOperation, Exception> expCache = new LinkedHashMap<UIFlyCodeOperation, Exception>();
    /**
     * Only the first callback registered for an operation is kept, so nested runs reuse the outer
     * caller's callback.
     */
    private static Map<UIFlyCodeOperation, CompletionCallback<Object>> completionCallbacks = new HashMap<UIFlyCodeOperation, CompletionCallback<Object>>();

    private static void enterAndStart(UIFlyCodeOperation op, UIFlyCodeThreadCallback callback, CompletionCallback<Object> completionCallback) {
        try {
            if (completionCallback != null && !completionCallbacks.containsKey(op)) {
                completionCallbacks.put(op, completionCallback);
            }
            operations.push(op);

            // Once an operation has failed, later runs skip its code; the return still goes
            // through finally, so the failure is reported.
            if (expCache.get(op) != null) {
                return;
            }
            callback.run(op);
        } catch (Exception e) {
            expCache.put(op, e);
        } finally {
            operations.pop();
            // 仅当该操作不再运行（也未逃逸）时回调完成结果
            if (!operationIsRunning(op)) {
                CompletionCallback<Object> lastCompletionCallback = completionCallbacks.remove(op);
                if (lastCompletionCallback != null) {
                    Exception e = expCache.remove(op);
                    if (e == null) {
                        lastCompletionCallback.successHandler(callback.getResult());
                    } else {
                        lastCompletionCallback.failHandler(e);
                    }
                }
            }
        }
    }

    private static boolean operationIsRunning(UIFlyCodeOperation op) {
        if (escapeOperations.contains(op)) {
            return true;
        }
        return operations.contains(op);
    }

    public static UIFlyCodeOperation currentOperation() {
        // Stack.peek throws EmptyStackException when no fly code is running.
        return operations.peek();
    }

    static void start(UIFlyCodeOperation op, UIFlyCodeThreadCallback callback, CompletionCallback<Object> completionCallback) {
        Dispatcher.Companion.mainIfNeed(() -> {
            enterAndStart(op, callback,completionCallback);
            return null;
        });
    }

    public static EscapeThread escapeOperation() {
        UIFlyCodeOperation operation = currentOperation();
        escapeOperations.add(operation);
        return new EscapeThread(operation, new EscapeThread.Callback() {
            @Override
            public void reenterUIFlyCodeThread(UIFlyCodeOperation op, UIFlyCodeThreadCallback callback) {
                Dispatcher.Companion.mainIfNeed(() -> {
                    escapeOperations.remove(op);
                    // A null completion callback keeps the one registered by the original start.
                    enterAndStart(op, callback,null);
                    return null;
                });
            }
        });
    }
}
