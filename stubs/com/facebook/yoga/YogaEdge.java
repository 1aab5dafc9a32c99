// Stand-in for Yoga (com.facebook.yoga; the served artifact is a native library that a JVM cannot
// load): a pure-Java flexbox layout; see YogaNode.
package com.facebook.yoga;

public enum YogaEdge {
    LEFT(0),
    TOP(1),
    RIGHT(2),
    BOTTOM(3),
    START(4),
    END(5),
    HORIZONTAL(6),
    VERTICAL(7),
    ALL(8);

    private final int intValue;

    YogaEdge(int intValue) {
        this.intValue = intValue;
    }

    public int intValue() {
        return intValue;
    }

    public static YogaEdge fromInt(int value) {
        for (YogaEdge v : values()) if (v.intValue == value) return v;
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
