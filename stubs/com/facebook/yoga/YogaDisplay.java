// Stand-in for Yoga (com.facebook.yoga; the served artifact is a native library that a JVM cannot
// load): a pure-Java flexbox layout; see YogaNode.
package com.facebook.yoga;

public enum YogaDisplay {
    FLEX(0),
    NONE(1);

    private final int intValue;

    YogaDisplay(int intValue) {
        this.intValue = intValue;
    }

    public int intValue() {
        return intValue;
    }

    public static YogaDisplay fromInt(int value) {
        for (YogaDisplay v : values()) if (v.intValue == value) return v;
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
