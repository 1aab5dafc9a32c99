/*
 * Checked exception for engine and conversion failures; only this package can construct it.
 */
package com.ixrenix.apaas;

public class FlyCodeException extends Exception {
    FlyCodeException(String except) {
        super(except);
    }

    FlyCodeException(String except, Throwable e) {
        super(except, e);
    }
}
