package com.ixrenix.apaas;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class injected into the script engine with the global name scripts use for it, and each
 * of its methods that scripts may call with the name they call it by.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface FlyCodeAnnotation {
    String name();
}
