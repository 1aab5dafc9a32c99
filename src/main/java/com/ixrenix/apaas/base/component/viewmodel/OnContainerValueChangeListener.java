package com.ixrenix.apaas.base.component.viewmodel;

/**
 * Told when a control inside a container row changes its value.
 */
public interface OnContainerValueChangeListener {
    void onCtrlValueChange(String ctrlCode, Object value);
}
