// Stand-in for Yoga (com.facebook.yoga; the served artifact is a native library that a JVM cannot
// load): a pure-Java flexbox layout; see YogaNode.
package com.facebook.yoga;

public enum YogaFlexDirection {
    COLUMN(0),
    COLUMN_REVERSE(1),
    ROW(2),
    ROW_REVERSE(3);

    private final int intValue;

    YogaFlexDirection(int intValue) {
        this.intValue = intValue;
    }

    public int intValue() {
        return intValue;
    }

    public static YogaFlexDirection fromInt(int value) {
        for (YogaFlexDirection v : values()) if (v.intValue == value) return v;
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
