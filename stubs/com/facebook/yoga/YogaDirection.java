// Stand-in for Yoga (com.facebook.yoga; the served artifact is a native library that a JVM cannot
// load): a pure-Java flexbox layout; see YogaNode.
package com.facebook.yoga;

public enum YogaDirection {
    INHERIT(0),
    LTR(1),
    RTL(2);

    private final int intValue;

    YogaDirection(int intValue) {
        this.intValue = intValue;
    }

    public int intValue() {
        return intValue;
    }

    public static YogaDirection fromInt(int value) {
        for (YogaDirection v : values()) if (v.intValue == value) return v;
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
