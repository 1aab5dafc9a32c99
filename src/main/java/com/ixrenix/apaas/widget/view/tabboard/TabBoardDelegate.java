/*
 * Supplies each tab's hidden flag, title and colour, and fills its page content.
 */
package com.ixrenix.apaas.widget.view.tabboard;

import android.widget.RelativeLayout;

/**
 * 占位委托方法
 */
public interface TabBoardDelegate {

    boolean isHidden();

    String getTitle();

    String getColor();

    void fillContent(RelativeLayout tabLayout);
}
