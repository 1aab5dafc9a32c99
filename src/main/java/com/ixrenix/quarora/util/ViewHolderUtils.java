/*
 * Returns a child view by id, storing each findViewById result in a SparseArray that lives in the
 * parent view's tag.
 */
package com.ixrenix.quarora.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A missing id stores null, which reads back as a miss, so the search repeats on every
        // call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
