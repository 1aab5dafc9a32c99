/*
 * Static entry point that owns at most one FlyCodeEngine in a class-wide field. It forwards script
 * loading, global method calls, object injection and the inspector tools to that engine.
 * openEngine must run first. Before that, and after closeEngine, every forwarding method does
 * nothing, and those with a result return null, so a null result looks the same as a closed
 * engine. Opening and closing take the class lock and repeat the null check, so concurrent opens
 * create a single engine and concurrent closes tear it down once.
 */
package com.ixrenix.apaas;

import com.ixrenix.databaseinspector.DatabaseInspector;
import com.ixrenix.resourceinspector.ResourceInspector;

public class UIFlyCodeEngine {
    /**
     * Null means closed. It is assigned only inside the synchronized blocks of openEngine and
     * closeEngine.
     */
    private static FlyCodeEngine engineCore = null;

    /**
     * 开启代码引擎
     */
    public static void openEngine() {
        // Unlocked fast path. The check is repeated under the lock because another thread may open
        // the engine between this test and acquiring the lock.
        if (engineCore != null) {
            return;
        }

        synchronized (UIFlyCodeEngine.class) {
            if (engineCore != null) {
                return;
            }

            engineCore = new FlyCodeEngine();
            engineCore.openEngine();
        }
    }

    /**
     * 关闭代码引擎
     */
    public static void closeEngine() {
        if (engineCore == null) {
            return;
        }

        synchronized (UIFlyCodeEngine.class) {
            if (engineCore == null) {
                return;
            }

            // The inspectors are closed before the engine itself. The field is cleared last, so
            // later calls see a closed engine.
            engineCore.closeInspector();
            engineCore.closeEngine();
            engineCore = null;
        }
    }

    /**
     * 打开资源查看器和数据库检查器
     */
    public static void openInspector() {
        // Inspector calls made while the engine is closed are ignored rather than failing.
        if (engineCore == null) {
            return;
        }
        engineCore.openInspector();
    }

    /**
     * 关闭资源查看器和数据库检查器
     */
    public static void closeInspector() {
        if (engineCore == null) {
            return;
        }
        engineCore.closeInspector();
    }

    /**
     * 注入JS对象
     * @param injectObj 需要注入的JS对象
     */
    public static void injectJSObject(Object injectObj) {
        if (engineCore == null) {
            return;
        }
        engineCore.injectJSObject(injectObj);
    }

    /**
     * 加载并执行JS代码,未指定js代码的源文件名称
     * @param script 需要运行的JS代码
     * @throws FlyCodeException 加载中若发生错误则抛出异常
     * @return 执行JS代码的返回结果
     */
    public static Object loadScript(String script) throws FlyCodeException {
        if (engineCore == null) {
            // Returns null without running the script when no engine is open, the same value a
            // script may itself produce.
            return null;
        }
        return engineCore.loadScript(script);
    }

    /**
     * 指定JS源代码名称的加载和执行JS代码
     * @param script 需要运行的JS代码
     * @param scriptFileName 代码文件名称
     * @throws FlyCodeException 加载中若发生错误则抛出异常
     * @return 执行JS代码的返回结果
     */
    public static Object loadScript(String script, String scriptFileName) throws FlyCodeException {
        if (engineCore == null) {
            return null;
        }
        return engineCore.loadScript(script, scriptFileName);
    }

    /**
     * 加载指定路径下的JS代码文件
     * @param filePath 代码文件的路径
     * @throws FlyCodeException 加载中若发生错误则抛出异常
     * @return 执行JS代码的返回结果
     */
    public static Object loadScriptFile(String filePath) throws FlyCodeException {
        if (engineCore == null) {
            return null;
        }
        return engineCore.loadScriptFile(filePath);
    }

    /**
     * 调用指定名称的全局方法
     * @param methodName 全局方法名称
     * @param args 方法所需的传递的参数列表
     * @throws FlyCodeException 加载中若发生错误则抛出异常
     * @return 执行JS代码的返回结果
     */
    public static Object callGlobalMethod(String methodName, Object... args) throws FlyCodeException {
        if (engineCore == null) {
            return null;
        }
        // args is passed on as the varargs array; a call with no extra arguments forwards an empty
        // array.
        return engineCore.callGlobalMethod(methodName, args);
    }

    /**
     * 获取资源查看器的对象
     * @return 资源查看器的对象
     */
    public static ResourceInspector resourceInspector() {
        if (engineCore == null) {
            return null;
        }
        return engineCore.resourceInspector();
    }

    /**
     * 获取数据库检查器的对象
     * @return 数据库检查器的对象
     */
    public static DatabaseInspector databaseInspector() {
        if (engineCore == null) {
            return null;
        }
        return engineCore.databaseInspector();
    }
}
