package com.ixrenix.apaas.widget.table.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Per column code, how a row's cell joins the cells above and below in a merged column
 * ("top", "middle", "bottom").
 */
public class XWTableRowStyle {
    private final Map<String, String> columnViewBgStyleMap = new HashMap<>();
    /** The row's index in the table. */
    private int rowPosition;

    public void setRowPosition(int rowPosition) {
        this.rowPosition = rowPosition;
    }

    public Map<String, String> getColumnViewBgStyleMap() {
        return columnViewBgStyleMap;
    }
}
