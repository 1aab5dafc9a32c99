/*
 * Bundles what one rendered table row needs: its cell views, the row layout that hosts them, an
 * untyped model object, and a background style string for each cell view.
 */
package com.ixrenix.apaas.widget.table.model;

import android.view.View;

import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWRowModel {

    private Object columnViewModels;
    private List<View> columnViews;
    private XWTableRowLayout rowLayout;
    /**
     * Created with the object and exposed only through its getter, so it is never null and callers
     * fill the returned map in place.
     */
    private Map<View, String> cellBgStyleMap = new HashMap<>();

    public Object getColumnViewModels() {
        return columnViewModels;
    }

    public void setColumnViewModels(Object columnViewModels) {
        this.columnViewModels = columnViewModels;
    }

    public List<View> getColumnViews() {
        return columnViews;
    }

    public void setColumnViews(List<View> columnViews) {
        this.columnViews = columnViews;
    }

    public XWTableRowLayout getRowLayout() {
        return rowLayout;
    }

    public void setRowLayout(XWTableRowLayout rowLayout) {
        this.rowLayout = rowLayout;
    }

    public Map<View, String> getCellBgStyleMap() {
        return cellBgStyleMap;
    }
}
