/*
 * Lets the table's user build a row's column views once and then fill them with data for any
 * position.
 */
package com.ixrenix.apaas.widget.table.callback;

import com.ixrenix.apaas.widget.table.model.XWRowModel;
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;

public abstract class XWTableViewCallback {

    public abstract XWRowModel onCreateView(XWTableRowLayout parent);

    public abstract void onBindView(XWRowModel xwRowModel, int position);
}
