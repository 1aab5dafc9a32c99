/*
 * Holds one object exposed to the JavaScript engine, together with a table that maps method names
 * to reflected Methods. From these it derives engine-side DataType descriptors for each method's
 * parameters and return value. Both type getters look up the Method by name and map each Java
 * Class to a DataType. They keep the result per method name in maps created on first use, so later
 * calls for the same name reuse the first array or value.
 */
package com.ixrenix.apaas;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class InjectJSObjectInfo {

    private String objectName;
    private Object objectInstance;
    /**
     * Stored as given, not copied here. A name lookup returns whatever Method the map holds for
     * that key, or null for a name it lacks.
     */
    private Map<String, Method> methodInfos;

    /**
     * Caches keyed by method name, each created on first use by its matching getter.
     */
    private Map<String, DataType[]> methodParamDataTypes;
    private Map<String, DataType> methodRetDataTypes;

    InjectJSObjectInfo(String objectName, Object objectInstance, Map<String, Method> methodInfos) {
        this.objectName = objectName;
        this.objectInstance = objectInstance;
        this.methodInfos = methodInfos;
    }

    Object getObjectInstance() {
        return objectInstance;
    }

    Method getMethodForName(String methodName) {
        return methodInfos.get(methodName);
    }

    DataType getMethodRetDataTypeForName(String methodName) {
        if (methodRetDataTypes == null) {
            methodRetDataTypes = new HashMap<>();
        }

        // A cached entry short-circuits the reflection work, so the first result for a name is
        // returned on every later call.
        DataType dataType = methodRetDataTypes.get(methodName);
        if (dataType != null) {
            return dataType;
        }

        Method method = getMethodForName(methodName);
        dataType = getDataType(method.getReturnType());
        methodRetDataTypes.put(methodName, dataType);

        return dataType;
    }

    DataType[] getMethodParamDataTypesForName(String methodName) {
        if (methodParamDataTypes == null) {
            methodParamDataTypes = new HashMap<>();
        }

        DataType[] dataTypes = methodParamDataTypes.get(methodName);
        if (dataTypes != null) {
            return dataTypes;
        }

        Method method = getMethodForName(methodName);

        Class<?>[] paramClasses = method.getParameterTypes();
        // Array.getLength on the Class array equals paramClasses.length. A no-argument method
        // yields an empty array, which is cached like any other.
        dataTypes = new DataType[Array.getLength(paramClasses)];

        for (int index=0; index < paramClasses.length; index++) {
            DataType paramType = getDataType(paramClasses[index]);
            dataTypes[index] = paramType;
        }

        methodParamDataTypes.put(methodName, dataTypes);

        return dataTypes;
    }

    /**
     * Matches on Class.getName, so a primitive and its wrapper give the same DataType; for
     * example, int and java.lang.Integer both give Int. Only the exact names listed match, so a
     * subclass or another implementation such as java.util.TreeMap falls through to Unknown.
     */
    private DataType getDataType(Class<?> paramClass) {
        String className = paramClass.getName();
        if (className.equals("java.lang.Object")) {
            return DataType.Object;
        }

        if (className.equals("void") || className.equals("java.lang.Void")) {
            return DataType.Void;
        }

        if (className.equals("int") || className.equals("java.lang.Integer")) {
            return DataType.Int;
        }

        if (className.equals("long") || className.equals("java.lang.Long")) {
            return DataType.Long;
        }

        if (className.equals("float") || className.equals("java.lang.Float")) {
            return DataType.Float;
        }

        if (className.equals("double") || className.equals("java.lang.Double")) {
            return DataType.Double;
        }

        if (className.equals("boolean") || className.equals("java.lang.Boolean")) {
            return DataType.Boolean;
        }

        if (className.equals("java.lang.String")) {
            return DataType.String;
        }

        if (className.equals("java.util.Map") || className.equals("java.util.HashMap")) {
            return DataType.Map;
        }

        // Array class names start with '['. For example, Map[] is named "[Ljava.util.Map;" and
        // gives MapArray, while int[] ("[I") or String[] ("[Ljava.lang.String;") give the generic
        // Array.
        if (className.substring(0, 1).equals("[")) {
            if (className.equals("[Ljava.util.Map;")) {
                return DataType.MapArray;
            }

            return DataType.Array;
        }

        if (className.equals("java.util.List") || className.equals("java.util.ArrayList")) {
            return DataType.List;
        }

        if (className.equals("com.ixrenix.apaas.FCValue")) {
            return DataType.FCValue;
        }

        return DataType.Unknown;
    }
}
