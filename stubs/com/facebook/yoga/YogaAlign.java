// Stand-in for Yoga (com.facebook.yoga; the served artifact is a native library that a JVM cannot
// load): a pure-Java flexbox layout; see YogaNode.
package com.facebook.yoga;

public enum YogaAlign {
    AUTO(0),
    FLEX_START(1),
    CENTER(2),
    FLEX_END(3),
    STRETCH(4),
    BASELINE(5),
    SPACE_BETWEEN(6),
    SPACE_AROUND(7);

    private final int intValue;

    YogaAlign(int intValue) {
        this.intValue = intValue;
    }

    public int intValue() {
        return intValue;
    }

    public static YogaAlign fromInt(int value) {
        for (YogaAlign v : values()) if (v.intValue == value) return v;
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
