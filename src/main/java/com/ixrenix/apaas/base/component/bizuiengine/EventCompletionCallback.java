package com.ixrenix.apaas.base.component.bizuiengine;

/**
 * Called once an event's actions have run, with whether they succeeded.
 */
public interface EventCompletionCallback {
    void handler(boolean result);
}
