package com.ixrenix.apaas.widget.table.callback;

/**
 * A pull-to-refresh of the table.
 */
public interface XWTableRefreshCallback {
    void onRefresh();
}
