package com.ixrenix.apaas.base.component.viewmodel;

/**
 * Where a control is shown: a normal form, a filter's edit view, a list row or a sheet.
 */
public enum ViewStyle {
    Normal,
    Filter,
    List,
    Sheet
}
