// Stand-in for Yoga (com.facebook.yoga; the served artifact is a native library that a JVM cannot
// load): a pure-Java flexbox layout; see YogaNode.
package com.facebook.yoga;

public abstract class YogaNodeFactory {
    public static YogaNode create() {
        return new YogaNode();
    }
}
