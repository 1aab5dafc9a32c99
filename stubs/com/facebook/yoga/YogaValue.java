// Stand-in for Yoga (com.facebook.yoga; the served artifact is a native library that a JVM cannot
// load): a pure-Java flexbox layout; see YogaNode.
package com.facebook.yoga;

public class YogaValue {
    public static final YogaValue UNDEFINED = new YogaValue(YogaConstants.UNDEFINED, YogaUnit.UNDEFINED);
    public static final YogaValue ZERO = new YogaValue(0, YogaUnit.POINT);
    public static final YogaValue AUTO = new YogaValue(YogaConstants.UNDEFINED, YogaUnit.AUTO);

    public final float value;
    public final YogaUnit unit;

    public YogaValue(float value, YogaUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    /** The value against a base (the parent's size for percentages), or NaN if it has none. */
    float resolve(float base) {
        switch (unit) {
            case POINT:
                return value;
            case PERCENT:
                return value * base / 100f;
            default:
                return Float.NaN;
        }
    }

    static YogaValue of(float value) {
        return Float.isNaN(value) ? UNDEFINED : new YogaValue(value, YogaUnit.POINT);
    }

    static YogaValue percent(float value) {
        return Float.isNaN(value) ? UNDEFINED : new YogaValue(value, YogaUnit.PERCENT);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof YogaValue)) return false;
        YogaValue v = (YogaValue) other;
        return unit == v.unit && (unit == YogaUnit.UNDEFINED || unit == YogaUnit.AUTO || Float.compare(value, v.value) == 0);
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(value) + unit.intValue();
    }

    @Override
    public String toString() {
        switch (unit) {
            case POINT:
                return Float.toString(value);
            case PERCENT:
                return value + "%";
            case AUTO:
                return "auto";
            default:
                return "undefined";
        }
    }
}
