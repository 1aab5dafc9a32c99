/*
 * Turns 8dp into pixels once, when the decoration is built, and adds that inset around each row.
 */
package com.ixrenix.apaas.engine.approval.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Keeps a small inset (8dp) around each row of a list. */
public class InsetDecoration extends RecyclerView.ItemDecoration {
    private final int inset;

    public InsetDecoration(Context context) {
        // For example, a density of 2.625 gives 21 px, with the fraction dropped by the cast.
        inset = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom inset is 0, so the gap between two rows comes only from the lower row's top
        // inset.
        outRect.set(inset, inset, inset, 0);
    }
}
