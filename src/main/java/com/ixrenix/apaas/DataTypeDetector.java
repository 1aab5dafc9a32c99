/*
 * Encodes Java values as nested Object arrays that pair a DataType ordinal with a payload, for
 * passing arguments and results to the script runtime. dataTypeDetector tags one value and
 * recurses through mapWrapper, arrayWrapper and pureMapArrayWrapper for maps, collections and
 * arrays. detectedResult is the package entry point and returns only the payload of the outer
 * array.
 */
package com.ixrenix.apaas;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class DataTypeDetector {

    /**
     * Returns {ordinal, payload}. Null gives {Null, "NULL"}. The six listed boxed types and
     * unlisted classes such as Short keep the value itself as payload, and containers return their
     * nested encoding. Collections are first copied with toArray.
     */
    private static Object[] dataTypeDetector(Object d) {
        DataType t = DataType.Null;
        if (d == null) {
            return new Object[]{t.ordinal(), "NULL"};
        }
        t = DataType.Object;

        if (d instanceof String) {
            t = DataType.String;
        } else if (d instanceof Integer) {
            t = DataType.Int;
        } else if (d instanceof Long) {
            t = DataType.Long;
        } else if (d instanceof Double) {
            t = DataType.Double;
        } else if (d instanceof Float) {
            t = DataType.Float;
        } else if (d instanceof Boolean) {
            t = DataType.Boolean;
        } else if (d instanceof Map) {
            Object[] r = mapWrapper(d);
            return new Object[]{DataType.Map.ordinal(), r};
        } else if (d instanceof Collection) {
            Collection collection = (Collection) d;
            return arrayWrapper(collection.toArray());
        } else if (d.getClass().isArray()) {
            return arrayWrapper(d);
        } else {
            t = DataType.Unknown;
        }
        return new Object[]{t.ordinal(), d};
    }

    /**
     * Flattens each entry into three slots, key, tag, payload, so {"a":1} becomes {"a", Int, 1}. A
     * key that is not a String throws ClassCastException.
     */
    private static Object[] mapWrapper(Object objMap) {
        Map<Object, Object> map = (Map<Object, Object>) objMap;
        Object[] result = new Object[map.size() * 3];
        int idx = 0;
        for (Map.Entry<Object, Object> itm : map.entrySet()) {
            String key = (String) itm.getKey();
            Object[] data = recurveDetectedResult(itm.getValue());
            result[idx] = key;
            result[idx + 1] = data[0];
            result[idx + 2] = data[1];
            idx += 3;
        }
        return result;
    }

    private static Object[] arrayWrapper(Object objArray) {
        int length = Array.getLength(objArray);

        // Only Object arrays of 50 or more elements try the shared-key layout. Primitive arrays,
        // shorter arrays and a null result fall through to pairs.
        if (length >= 50 && objArray instanceof Object[]) {
            Object[] r = pureMapArrayWrapper(objArray);
            if (r != null) {
                return r;
            }
        }

        // Two slots per element: {"x", 2} becomes {String, "x", Int, 2}, wrapped as {Array, that}.
        Object[] result = new Object[length * 2];

        for (int i = 0; i < length; i++) {
            Object obj = Array.get(objArray, i);
            Object[] data = recurveDetectedResult(obj);
            result[i * 2] = data[0];
            result[i * 2 + 1] = data[1];
        }
        int arrayType = DataType.Array.ordinal();
        return new Object[]{arrayType, result};
    }

    /**
     * Slot 0 holds the first map's keys, and slot i+1 holds element i's values as tag/payload
     * pairs in that key order. Any of these gives null, so the caller falls back to per-element
     * encoding: a differing key set, an element that is null or not a map, or any other exception.
     */
    private static Object[] pureMapArrayWrapper(Object objArray) {
        try {
            int length = Array.getLength(objArray);
            Object[] array = (Object[]) objArray;
            Set<String> set = ((Map<String, Object>) array[0]).keySet();
            Object[] mapArray = new Object[length + 1];
            String[] keys = set.toArray(new String[0]);
            mapArray[0] = keys;
            for (int i = 0; i < length; i++) {
                Map<String, Object> map = (Map<String, Object>) array[i];
                if (!set.equals(map.keySet())) {
                    return null;
                }
                Object[] elem = new Object[map.size() * 2];
                for (int k = 0; k < map.size(); k++) {
                    String key = keys[k];
                    Object value = map.get(key);
                    Object[] data = recurveDetectedResult(value);
                    elem[k * 2] = data[0];
                    elem[k * 2 + 1] = data[1];
                }
                mapArray[i + 1] = elem;
            }
            int arrayType = DataType.PureMapArray.ordinal();

            return new Object[]{arrayType, mapArray};
        } catch (Exception pureMapArrayExcept) {
            pureMapArrayExcept.printStackTrace();
            return null;
        }
    }

    private static Object[] recurveDetectedResult(Object value) {
        return dataTypeDetector(value);
    }

    /**
     * For {"a", 3} this returns {String, "a", Int, 3}. For 50 or more maps with equal keys it
     * returns the keys-first layout instead.
     */
    static Object[] detectedResult(Object[] data) {
        return (Object[]) dataTypeDetector(data)[1];
    }
}
