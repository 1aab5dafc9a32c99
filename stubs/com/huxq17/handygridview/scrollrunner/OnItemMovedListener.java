// Stand-in for HandyGridView (com.huxq17.handygridview, not served here): an adapter that lets its
// items be dragged to another place implements this.
package com.huxq17.handygridview.scrollrunner;

public interface OnItemMovedListener {
    void onItemMoved(int from, int to);

    boolean isFixed(int position);
}
