package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * One cell of the table: holds the column's view of its row (or header/footer) and the cell
 * background.
 */
public class XWTableCellLayout extends RelativeLayout {
    public XWTableCellLayout(Context context) {
        super(context);
    }

    public XWTableCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
