/*
 * Caches the child views of a row view by id in a SparseArray kept as that view's tag, so later
 * lookups skip findViewById.
 */
package com.ixrenix.quarora.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getHolderView(View view, int id) {
        // The tag must hold nothing else, because any other object makes this cast throw.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
