/*
 * Draws a divider under list rows. getItemOffsets reserves dividerHeight below each row, and
 * onDraw paints into that space. Both ask hasDivider, so the reserved space and the painted space
 * always agree.
 */
package com.ixrenix.apaas.sectionlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A 1px light divider under each row of a section list. With pageable, the last row (the
 * load-more footer) gets none.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight;
    private final boolean pageable;
    private final Paint paint = new Paint();

    /**
     * @param orientation the list's orientation (LinearLayout.VERTICAL = 1); dividers go under rows
     */
    public SectionItemDecoration(Context context, int orientation, boolean pageable) {
        // Half the density, rounded, but at least 1 px: density 3.0 gives 2 px, 1.0 gives 1 px,
        // and 0.75 rounds to 0 and is raised to 1.
        this.dividerHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
        this.pageable = pageable;
        // Opaque light grey in ARGB.
        paint.setColor(0xFFE5E5E5);
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Rows without an adapter position get no divider. With no adapter the count is 0, so
        // count - 1 = -1 never matches a real row.
        return position != RecyclerView.NO_POSITION && !(pageable && position == count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge is offset.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? dividerHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            // Spans the width inside the list's horizontal padding, starting at the row's bottom
            // edge.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + dividerHeight, paint);
        }
    }
}
