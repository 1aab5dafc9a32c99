package com.ixrenix.apaas.engine.uiflycode.uiflycode;

/** Told which button of a script's alert was clicked. */
public interface AlertCallback {
    void clickedTitle(String title);
}
