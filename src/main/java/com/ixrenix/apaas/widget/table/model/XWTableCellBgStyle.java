/*
 * Maps a cell background style name to the drawable resource drawn behind a table cell, so the
 * top, middle and bottom cells of a merged block can get distinct backgrounds.
 */
package com.ixrenix.apaas.widget.table.model;

import android.text.TextUtils;

import com.ixrenix.apaas.widget.R;

public class XWTableCellBgStyle {
    public static final String STYLE_DEFAULT = "default";
    public static final String STYLE_TOP = "top";
    public static final String STYLE_BOTTOM = "bottom";
    public static final String STYLE_MIDDLE = "middle";
    /**
     * The isEmpty check comes first because switching on a null string throws. Null, empty,
     * "default" and any unknown name all fall back to cell_content_bg.
     */
    public static int getCellBgResource(String cellBgStyle) {
        if (TextUtils.isEmpty(cellBgStyle)) {
            return R.drawable.cell_content_bg;
        }
        switch (cellBgStyle) {
            case STYLE_TOP:
                return R.drawable.cell_only_top_bg;
            case STYLE_BOTTOM:
                return R.drawable.cell_only_bottom_bg;
            case STYLE_MIDDLE:
                return R.drawable.cell_middle_bg;
            case STYLE_DEFAULT:
            default:
                return R.drawable.cell_content_bg;
        }
    }
}
