package com.ixrenix.apaas.widget.view.functionmenu;

/**
 * An entry of the function menu grid.
 */
public interface FunctionGridItemModel {
    String getTitle();
}
