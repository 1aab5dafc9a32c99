package com.ixrenix.apaas.widget.view.date;

/**
 * Gives the server's true time in milliseconds.
 */
public interface OnReqCurrTimeListener {
    long getTrueTime();
}
