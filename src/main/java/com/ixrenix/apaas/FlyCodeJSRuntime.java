/*
 * Keeps every script-side object in one static handle table: engines are global scopes and values
 * are JSValue pairs, and each is reached by a long handle that callers pass back. Each entry point
 * enters a Rhino Context for the current thread and exits it in finally. Calls made from inside a
 * running script, such as an injected method's callback, re-enter the same thread's context. Java
 * arguments arrive in DataTypeDetector's flat (type ordinal, payload) encoding and pass through
 * toJS. Results leave through toJava, and functions leave as new handles wrapped in FCValue.
 */
package com.ixrenix.apaas;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the engine's native bridge did, on Mozilla Rhino: a script context per engine, script
 * values held behind long handles (as FCValue and the engine keep them), injected Java objects
 * as global script objects, and the value conversions both ways (DataTypeDetector's encoding in,
 * Java maps, lists and boxed values out).
 */
final class FlyCodeJSRuntime {

    /** Calls an injected object's method with FCValue arguments; answers DataTypeDetector's encoding. */
    interface InjectCallback {
        /**
         * Returns null for no result, or an array whose element 0 is a type ordinal and element 1
         * its payload; only these two are read.
         */
        Object[] call(String objName, String methodName, Object[] params) throws Exception;
    }

    /**
     * Handles start at 1, so 0 never names an entry; this is why an inspectedEngine of 0 fails in
     * scopeOf.
     */
    private static final AtomicLong nextHandle = new AtomicLong(1);
    /**
     * Shared by all engines and values; only release removes an entry, so every handle handed out
     * (argument handles, property reads, functions returned to Java) keeps its value until
     * released.
     */
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();

    /** A script value and the global scope it lives in. */
    private static final class JSValue {
        final Object value;
        /**
         * The global the value belongs to, used later to convert or call it; it is null for values
         * made by newValue or by valueOf's fallback.
         */
        final Scriptable scope;

        JSValue(Object value, Scriptable scope) {
            this.value = value;
            this.scope = scope;
        }
    }

    private FlyCodeJSRuntime() {
    }

    private static Context enter() {
        Context cx = Context.enter();
        // interpreted: Android cannot load classes generated at run time
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    private static long keep(Object o) {
        // getAndIncrement gives each stored object a distinct handle even when threads store at
        // once.
        long h = nextHandle.getAndIncrement();
        handles.put(h, o);
        return h;
    }

    /**
     * Removing an unknown handle does nothing; afterwards a value handle reads as undefined and an
     * engine handle makes scopeOf fail.
     */
    static void release(long handle) {
        handles.remove(handle);
    }

    private static Scriptable scopeOf(long engine) throws FlyCodeException {
        Object scope = handles.get(engine);
        // A handle naming a JSValue also fails here, since JSValue is not Scriptable.
        if (!(scope instanceof Scriptable)) throw new FlyCodeException("script engine is not open");
        return (Scriptable) scope;
    }

    private static JSValue valueOf(long handle) {
        Object v = handles.get(handle);
        // Unknown, released or engine handles read as undefined with no scope instead of failing.
        return v instanceof JSValue ? (JSValue) v : new JSValue(Undefined.instance, null);
    }

    // ------------------------------------------------------------------ engine

    /** The engine opened last: the one the debugger evaluates in. */
    private static volatile long inspectedEngine;

    static long newEngine() {
        Context cx = enter();
        try {
            // The global scope outlives the Context it was built in, so exiting in finally does
            // not discard it.
            long engine = keep(cx.initStandardObjects());
            inspectedEngine = engine;
            return engine;
        } finally {
            Context.exit();
        }
    }

    /**
     * Defines the global objName whose methods call back into Java with FCValue arguments.
     */
    static void injectObject(long engine, String objName, String[] methods, InjectCallback callback) {
        Object s = handles.get(engine);
        // Unlike the other engine calls, an unknown engine is ignored here without an error.
        if (!(s instanceof Scriptable)) return;
        Scriptable scope = (Scriptable) s;
        Context cx = enter();
        try {
            Scriptable obj = cx.newObject(scope);
            for (String method : methods) {
                ScriptableObject.putProperty(obj, method, new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                        Object[] params = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            // Each argument is stored under a new handle bound to this engine's
                            // global and handed to Java as an FCValue.
                            params[i] = FCValue.transfer(keep(new JSValue(args[i], scope)));
                        }
                        Object[] result;
                        // Runtime exceptions pass through unchanged; checked ones are wrapped so
                        // Rhino can carry them through the script, and failure later unwraps a
                        // FlyCodeException.
                        try {
                            result = callback.call(objName, method, params);
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new WrappedException(e);
                        }
                        // The script sees undefined when the callback returns null.
                        return result == null ? Undefined.instance : toJS(cx, scope, result[0], result[1]);
                    }
                });
            }
            // Set as a global property, so injecting the same objName again replaces the earlier
            // object.
            ScriptableObject.putProperty(scope, objName, obj);
        } finally {
            Context.exit();
        }
    }

    static Object runScript(long engine, String script, String sourceName) throws FlyCodeException {
        Scriptable scope = scopeOf(engine);
        Context cx = enter();
        try {
            // The script's completion value is converted to Java; line numbers in error messages
            // start at 1.
            return toJava(cx.evaluateString(scope, script, sourceName, 1, null), scope);
        } catch (RuntimeException e) {
            throw failure(e);
        } finally {
            Context.exit();
        }
    }

    static Object callGlobal(long engine, String name, Object[] encodedArgs) throws FlyCodeException {
        Scriptable scope = scopeOf(engine);
        // A missing global reads as Scriptable.NOT_FOUND, which is not a Function, so it gets the
        // same error as a non-function value.
        Object f = ScriptableObject.getProperty(scope, name);
        if (!(f instanceof Function)) throw new FlyCodeException(name + " is not a function");
        // The global scope serves both as scope and as this.
        return call((Function) f, scope, scope, encodedArgs);
    }

    private static Object call(Function f, Scriptable scope, Scriptable thisObj, Object[] encodedArgs) throws FlyCodeException {
        Context cx = enter();
        try {
            // Arguments are decoded inside the entered Context because building script objects
            // needs one.
            return toJava(f.call(cx, scope, thisObj, decodeArgs(cx, scope, encodedArgs)), scope);
        } catch (RuntimeException e) {
            throw failure(e);
        } finally {
            Context.exit();
        }
    }

    /**
     * A script's own throw becomes a FlyCodeException without a cause (its message is what was
     * thrown); an injected method's FlyCodeException comes out as it is; any other script error
     * keeps the script engine's exception as the cause.
     */
    private static FlyCodeException failure(RuntimeException e) {
        if (e instanceof JavaScriptException) {
            return new FlyCodeException(((JavaScriptException) e).details());
        }
        if (e instanceof WrappedException) {
            Throwable inner = ((WrappedException) e).getWrappedException();
            if (inner instanceof FlyCodeException) return (FlyCodeException) inner;
            // String.valueOf keeps a null message as the text null.
            return new FlyCodeException(String.valueOf(inner.getMessage()), inner);
        }
        if (e instanceof RhinoException) {
            return new FlyCodeException(((RhinoException) e).details(), e);
        }
        return new FlyCodeException(String.valueOf(e.getMessage()), e);
    }

    /** Runs an expression for the debugger's console in the engine opened last. */
    static Object evaluateForInspector(String expression) throws FlyCodeException {
        // Before any engine is opened, inspectedEngine is 0 and runScript reports the engine as
        // not open.
        return runScript(inspectedEngine, expression, "inspector.js");
    }

    // ------------------------------------------------------------------ values (FCValue)

    static long newValue() {
        // A fresh value handle reads as undefined with no scope, so isUndefined is true for it.
        return keep(new JSValue(Undefined.instance, null));
    }

    static Object convert(long handle) {
        JSValue v = valueOf(handle);
        Context.enter();
        try {
            return toJava(v.value, v.scope);
        } finally {
            Context.exit();
        }
    }

    /**
     * typeOrdinal is a DataType ordinal for the Java parameter type; an ordinal outside the enum
     * throws ArrayIndexOutOfBoundsException.
     */
    static Object convert(long handle, int typeOrdinal) {
        JSValue v = valueOf(handle);
        Object value = v.value;
        // Only String targets use absent; numeric and boolean targets convert undefined by JS
        // rules, so undefined gives NaN, then 0 for Int, and false for Boolean.
        boolean absent = value == null || value instanceof Undefined;
        Context.enter();
        try {
            switch (DataType.values()[typeOrdinal]) {
                case String:
                    return absent ? null : Context.toString(value);
                case Int:
                    // Java's narrowing cast applies: 3.9 becomes 3, and values past int range
                    // clamp to Integer.MAX_VALUE or MIN_VALUE.
                    return (int) Context.toNumber(value);
                case Long:
                    return (long) Context.toNumber(value);
                case Double:
                    return Context.toNumber(value);
                case Float:
                    return (float) Context.toNumber(value);
                case Boolean:
                    return Context.toBoolean(value);
                case Map:
                    // Any non-array script object goes through toJava; every other value gives
                    // null.
                    return value instanceof Scriptable && !(value instanceof NativeArray) ? toJava(value, v.scope) : null;
                case Array:
                    return value instanceof NativeArray ? toList((NativeArray) value, v.scope).toArray() : null;
                case MapArray:
                    if (!(value instanceof NativeArray)) return null;
                    List<Object> items = toList((NativeArray) value, v.scope);
                    // Elements that are not maps leave null slots, so the length matches the
                    // script array: [{a:1}, 5] gives {a=1} and null.
                    Map[] maps = new Map[items.size()];
                    for (int i = 0; i < maps.length; i++) {
                        maps[i] = items.get(i) instanceof Map ? (Map) items.get(i) : null;
                    }
                    return maps;
                case List:
                    return value instanceof NativeArray ? toList((NativeArray) value, v.scope) : null;
                case Null:
                case Void:
                    return null;
                default:
                    // an untyped parameter gets a script array as Object[], as the injected objects test for
                    return value instanceof NativeArray ? toList((NativeArray) value, v.scope).toArray() : toJava(value, v.scope);
            }
        } finally {
            Context.exit();
        }
    }

    static boolean isObject(long h) {
        return valueOf(h).value instanceof Scriptable;
    }

    static boolean isFunction(long h) {
        return valueOf(h).value instanceof Function;
    }

    static boolean isArray(long h) {
        return valueOf(h).value instanceof NativeArray;
    }

    static boolean isMap(long h) {
        Object v = valueOf(h).value;
        // Functions and wrapped Java objects are Scriptable too, so they are excluded here even
        // though isObject counts them.
        return v instanceof Scriptable && !(v instanceof NativeArray) && !(v instanceof Function) && !(v instanceof Wrapper);
    }

    static boolean isUndefined(long h) {
        return valueOf(h).value instanceof Undefined;
    }

    static boolean isNull(long h) {
        return valueOf(h).value == null;
    }

    static boolean isBoolean(long h) {
        return valueOf(h).value instanceof Boolean;
    }

    static boolean isString(long h) {
        // Rhino can hold strings as CharSequence kinds other than String, such as ConsString, so
        // the test is on CharSequence.
        return valueOf(h).value instanceof CharSequence;
    }

    static boolean isNumber(long h) {
        return valueOf(h).value instanceof Number;
    }

    static Object callFunction(long h, Object[] encodedArgs) throws FlyCodeException {
        JSValue v = valueOf(h);
        if (!(v.value instanceof Function)) throw new FlyCodeException("value is not a function");
        // The function runs with its own global as both scope and this.
        return call((Function) v.value, v.scope, v.scope, encodedArgs);
    }

    static Object callObjectFunction(long h, String member, Object[] encodedArgs) throws FlyCodeException {
        JSValue v = valueOf(h);
        if (!(v.value instanceof Scriptable)) throw new FlyCodeException("value is not an object");
        Object f = ScriptableObject.getProperty((Scriptable) v.value, member);
        if (!(f instanceof Function)) throw new FlyCodeException(member + " is not a function");
        // The object itself is passed as this, so the method sees its own properties as
        // obj.member(...) would.
        return call((Function) f, v.scope, (Scriptable) v.value, encodedArgs);
    }

    static long property(long h, String name) {
        JSValue v = valueOf(h);
        Object p = v.value instanceof Scriptable ? ScriptableObject.getProperty((Scriptable) v.value, name) : Undefined.instance;
        // A non-object or a missing property (NOT_FOUND) is stored as undefined; either way a new
        // handle is created, and it stays in the table until released.
        return keep(new JSValue(p == Scriptable.NOT_FOUND ? Undefined.instance : p, v.scope));
    }

    // ------------------------------------------------------------------ conversions

    /**
     * Script value to Java: objects to maps, arrays to lists, whole numbers to Integer or Long,
     * functions to FCValue (so Java can call them), null and undefined to null.
     */
    private static Object toJava(Object value, Scriptable scope) {
        if (value == null || value instanceof Undefined) return null;
        if (value instanceof CharSequence) return value.toString();
        if (value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // Whole numbers inside int range become Integer and larger whole ones become Long,
            // while fractional, NaN and infinite values stay Double: 3.0 gives 3, 3e10 gives
            // 30000000000L, and 2.5 stays 2.5.
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return (int) d;
                if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) return (long) d;
            }
            return d;
        }
        // Checked before Function and Scriptable, because wrapped Java objects are Scriptable as
        // well; the Java object itself is returned.
        if (value instanceof Wrapper) return ((Wrapper) value).unwrap();
        // A function has no data form, so it leaves as a new handle in an FCValue that
        // callFunction can run later.
        if (value instanceof Function) return FCValue.transfer(keep(new JSValue(value, scope)));
        // NativeArray is tested before the general Scriptable case because arrays are Scriptable
        // too.
        if (value instanceof NativeArray) return toList((NativeArray) value, scope);
        if (value instanceof Scriptable) {
            Scriptable obj = (Scriptable) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Object id : obj.getIds()) {
                // Numeric ids are read by index and string ids by name, and both become string
                // keys: {0:'a', b:1} gives {"0"="a", "b"=1}.
                Object v = id instanceof Number ? obj.get(((Number) id).intValue(), obj) : obj.get(id.toString(), obj);
                map.put(id.toString(), toJava(v, scope));
            }
            return map;
        }
        return value;
    }

    private static List<Object> toList(NativeArray array, Scriptable scope) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.getLength(); i++) {
            list.add(toJava(array.get(i, array), scope));
        }
        return list;
    }

    private static Object[] decodeArgs(Context cx, Scriptable scope, Object[] encoded) {
        if (encoded == null) return new Object[0];
        // The encoding is flat pairs [ordinal0, payload0, ordinal1, payload1, ...], so length 4
        // gives two arguments; an odd trailing element is dropped by the integer division.
        Object[] args = new Object[encoded.length / 2];
        for (int i = 0; i < args.length; i++) {
            args[i] = toJS(cx, scope, encoded[i * 2], encoded[i * 2 + 1]);
        }
        return args;
    }

    /**
     * One value of DataTypeDetector's encoding (type ordinal, payload) to a script value.
     */
    private static Object toJS(Context cx, Scriptable scope, Object type, Object payload) {
        // The ordinal must arrive boxed as an Integer, or the cast throws ClassCastException.
        switch (DataType.values()[(Integer) type]) {
            case Null:
                return null;
            case String:
            case Boolean:
                return payload;
            case Int:
            case Long:
            case Double:
            case Float:
                // Every numeric kind becomes a JS double, so Int 7 arrives as 7.0.
                return ((Number) payload).doubleValue();
            case Map: {
                Object[] flat = (Object[]) payload;
                Scriptable obj = cx.newObject(scope);
                // The payload is flat triples [key, ordinal, payload, ...]; i + 2 < length reads
                // only complete triples, so ["a", Int, 1, "b", String, "x"] gives {a: 1, b: "x"}
                // and a trailing partial triple is ignored.
                for (int i = 0; i + 2 < flat.length; i += 3) {
                    ScriptableObject.putProperty(obj, (String) flat[i], toJS(cx, scope, flat[i + 1], flat[i + 2]));
                }
                return obj;
            }
            case Array:
                // The payload uses the same pair encoding as call arguments.
                return cx.newArray(scope, decodeArgs(cx, scope, (Object[]) payload));
            case PureMapArray: {
                Object[] rows = (Object[]) payload;
                String[] keys = (String[]) rows[0];
                // rows[0] holds the shared keys and each later row holds one (ordinal, payload)
                // pair per key in key order, so keys [a, b] with the row [Int, 1, String, "x"]
                // give [{a: 1, b: "x"}].
                Object[] items = new Object[rows.length - 1];
                for (int r = 1; r < rows.length; r++) {
                    Object[] elem = (Object[]) rows[r];
                    Scriptable obj = cx.newObject(scope);
                    for (int k = 0; k < keys.length; k++) {
                        ScriptableObject.putProperty(obj, keys[k], toJS(cx, scope, elem[k * 2], elem[k * 2 + 1]));
                    }
                    items[r - 1] = obj;
                }
                return cx.newArray(scope, items);
            }
            default:
                // An FCValue payload becomes the script value its handle holds (undefined once
                // released); any other payload goes to Context.javaToJS.
                if (payload instanceof FCValue) return valueOf(((FCValue) payload).getNativeValue()).value;
                return Context.javaToJS(payload, scope);
        }
    }
}
