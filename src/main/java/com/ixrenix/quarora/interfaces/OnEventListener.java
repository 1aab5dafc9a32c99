/*
 * Generic single-method callback that delivers one value of type T.
 */
package com.ixrenix.quarora.interfaces;

public interface OnEventListener<T> {
    void onEvent(T t);
}
