/*
 * Plain mutable record of one column: every setter stores its value as given and every getter
 * returns it, with no checks and no link between fields, so numbers left unset read as 0 and views
 * and layout params as null.
 */
package com.ixrenix.apaas.widget.table.model;

import android.view.View;

import com.ixrenix.apaas.base.component.layout.YogaLayoutS;

/**
 * A table column: its code and title, its position, its sizing (fixed width, or a flex share
 * between min and max) and the width it got; its header and footer cell views.
 */
public class XWTableColumn {
    private String code;
    private String title;
    private int index;
    private int flex;
    /**
     * Kept apart from width; nothing in this class copies one into the other.
     */
    private int configWidth;
    private int configHeight;
    /**
     * Bounds are stored as given; this class neither checks that min is at most max nor clamps
     * width to them.
     */
    private int minWidth;
    private int maxWidth;
    /**
     * Width used for the cells: XWTableRowLayout.addColumnViews sizes each cell and its content to
     * this value, so it has to be set before rows are built; left at 0, the column's cells come
     * out zero wide.
     */
    private int width;
    /**
     * Header and footer cell views, held only by reference.
     */
    private View headView;
    private View bottomView;
    private YogaLayoutS.LayoutParams layoutParams;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFlex() {
        return flex;
    }

    public void setFlex(int flex) {
        this.flex = flex;
    }

    public int getConfigWidth() {
        return configWidth;
    }

    public void setConfigWidth(int configWidth) {
        this.configWidth = configWidth;
    }

    public int getConfigHeight() {
        return configHeight;
    }

    public void setConfigHeight(int configHeight) {
        this.configHeight = configHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public View getHeadView() {
        return headView;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }

    public YogaLayoutS.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(YogaLayoutS.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
