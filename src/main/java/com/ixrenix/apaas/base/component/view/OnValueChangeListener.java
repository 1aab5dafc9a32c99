package com.ixrenix.apaas.base.component.view;

/**
 * Told when a control's value changes; type carries the change kind or cache key ("" if none).
 */
public interface OnValueChangeListener {
    void onValueChange(Object value, String type);
}
