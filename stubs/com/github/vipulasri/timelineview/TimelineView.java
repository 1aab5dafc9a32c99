// Stand-in for vipulasri's TimelineView (com.github.vipulasri.timelineview, not served here): draws a
// marker in the middle of the row and the timeline's line above and below it, by its line type.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public class TimelineView extends View {
    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private int lineType = NORMAL;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads no timeline attributes from attrs: the line is always light gray and 2dp
        // wide, and onDraw sizes the marker at up to 20dp, while the library takes marker, size
        // and line style from XML attributes.
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Line type: NORMAL draws both lines, START only the lower one, END only the upper one, ONLYONE none. */
    public void initLine(int viewType) {
        lineType = viewType;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setMarker(Drawable marker, int color) {
        if (marker != null) {
            marker = DrawableCompat.wrap(marker.mutate());
            DrawableCompat.setTint(marker, color);
        }
        setMarker(marker);
    }

    public Drawable getMarker() {
        return marker;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(w, (int) (20 * getResources().getDisplayMetrics().density));
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        if (lineType == NORMAL || lineType == END) canvas.drawLine(cx, getPaddingTop(), cx, cy - size / 2f, linePaint);
        if (lineType == NORMAL || lineType == START) canvas.drawLine(cx, cy + size / 2f, cx, getHeight() - getPaddingBottom(), linePaint);
        if (marker != null) {
            marker.setBounds((int) (cx - size / 2f), (int) (cy - size / 2f), (int) (cx + size / 2f), (int) (cy + size / 2f));
            marker.draw(canvas);
        }
    }
}
