package com.ixrenix.apaas.widget.table.callback;

/**
 * A touch on a table row.
 */
public interface XWRowViewTouchCallback {
    void onRowTouchEvent();
}
