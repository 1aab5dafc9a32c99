/*
 * Gives each list child a gap as thick as the divider and paints the divider in that gap. For
 * vertical lists the gap is below the child; for other orientations it is to the child's right.
 * getItemOffsets reserves the space and onDraw fills it. Both ask hasDivider and size, so the
 * reserved gap and the painted strip always agree. A null drawable paints nothing, and size
 * returns 0 for it, so no space is reserved.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider drawn between the rows of a list (vertical) or its columns (horizontal); with
 * skipLast the last row (e.g. a load-more footer) gets none.
 */
public class MyDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final boolean skipLast;

    public MyDecoration(Context context, int orientation, @DrawableRes int dividerRes, boolean skipLast) {
        this.divider = ContextCompat.getDrawable(context, dividerRes);
        this.orientation = orientation;
        this.skipLast = skipLast;
    }

    /**
     * Every child gets a divider except, when skipLast is set, the one at the adapter's last
     * position; for example, with 10 items that is position 9.
     */
    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        return !(skipLast && position == state.getItemCount() - 1);
    }

    /**
     * Thickness is the drawable's intrinsic height for vertical lists and its intrinsic width
     * otherwise. Drawables without an intrinsic size report -1, so the floor of 1 still gives a
     * 1px line.
     */
    private int size() {
        if (divider == null) return 0;
        int size = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return Math.max(size, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) continue;
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The strip starts at the child's bottom edge, inside the offset getItemOffsets
                // added, and spans the parent's width between its paddings.
                int top = child.getBottom();
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets go only on the bottom or right side, matching where onDraw paints, and match
        // onDraw's skip of the last item.
        if (!hasDivider(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }
}
