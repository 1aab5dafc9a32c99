package com.ixrenix.quarora.cascade;

/**
 * A node's check box was tapped; tells whether any node is selected now.
 */
public interface OnCascadeCBClickListener {
    void onClick(boolean isSelected);
}
