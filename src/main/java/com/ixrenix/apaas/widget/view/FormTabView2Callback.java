/*
 * Gives the title shown for the tab item at a position.
 */
package com.ixrenix.apaas.widget.view;

public interface FormTabView2Callback {
    String getTabViewItemTitle(int position);
}
