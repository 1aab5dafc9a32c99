package com.ixrenix.apaas;

/**
 * Kinds of values passed between Java and the script engine. DataTypeDetector tags each value it
 * hands to the engine with one of these (by ordinal), and the engine converts script values to
 * the Java type a method parameter asks for.
 */
enum DataType {
    Null, Object, String, Int, Long, Double, Float, Boolean, Map, Unknown, Array, PureMapArray, FCValue, List, Void, MapArray
}
