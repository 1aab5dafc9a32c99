// Stand-in for Yoga (com.facebook.yoga; the served artifact is a native library that a JVM cannot
// load): a pure-Java flexbox layout; see YogaNode.
package com.facebook.yoga;

public final class YogaConstants {
    public static final float UNDEFINED = Float.NaN;

    private YogaConstants() {
    }

    public static boolean isUndefined(float value) {
        return Float.compare(value, UNDEFINED) == 0;
    }

    public static boolean isUndefined(YogaValue value) {
        return value.unit == YogaUnit.UNDEFINED;
    }

    public static float getUndefined() {
        return UNDEFINED;
    }
}
