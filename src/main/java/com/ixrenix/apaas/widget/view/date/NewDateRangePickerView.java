/*
 * Draws up to seven entries of a string list around the selected index, each sized, coloured and
 * faded by its distance from the vertical centre. Dragging adds the finger's movement to
 * moveOffset. Each time the offset passes half an item height, selected shifts by one and the
 * offset moves back a full item, so the text follows the finger. Releasing or cancelling snaps the
 * offset to zero and reports the selected text. setData and setSelected change the wheel without
 * reporting.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the selected one in the middle, its neighbours fading above and below. A
 * vertical drag moves the selection one item per item height; on release the listener gets the
 * selected text.
 */
public class NewDateRangePickerView extends View {
    public interface onSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<>();
    /**
     * Index into data, kept in bounds by setData, setSelected and the drag loops; it is 0 while
     * the list is empty.
     */
    private int selected;
    private boolean canScroll = true;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of one row: 36dp converted to pixels for this screen.
     */
    private final float itemHeight;
    private float downY;
    /**
     * Drag distance in pixels not yet turned into selection steps, positive when dragged down. It
     * stays within half an item of zero unless the drag runs past either end of the list.
     */
    private float moveOffset;

    public NewDateRangePickerView(Context context) {
        this(context, null);
    }

    public NewDateRangePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) data.addAll(items);
        // Clamps the old index into the new list; for example, index 7 with 3 new items becomes 2,
        // and an empty list gives 0.
        selected = Math.min(selected, Math.max(0, data.size() - 1));
        invalidate();
    }

    public void setSelected(int index) {
        // Out-of-range indexes are ignored, including -1 from setSelected(String) with a text not
        // in the list.
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setSelected(String text) {
        setSelected(data.indexOf(text));
    }

    public String getSelectedText() {
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for five rows, 180dp; resolveSize lets an exact or smaller limit from
        // the parent win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // At most three items above and three below the selected one are drawn, clipped to the
        // list's ends.
        for (int i = Math.max(0, selected - 3); i < Math.min(data.size(), selected + 4); i++) {
            // Each item sits one itemHeight per index step from the centre, shifted by the current
            // drag.
            float y = centerY + (i - selected) * itemHeight + moveOffset;
            // distance runs from 0 at the centre to 1 at 2.5 item heights away. An item one row
            // off has 0.4, giving a text size of 0.44 item heights and an alpha of (int)(255 *
            // 0.72) = 183.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * 2.5f));
            paint.setTextSize(itemHeight * (0.5f - 0.15f * distance));
            paint.setColor(i == selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            // setAlpha must follow setColor, because setColor also sets the opaque alpha of the
            // parsed colour.
            paint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            // Subtracting half of descent plus ascent centres the glyphs vertically on y.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel leaves the gesture to other views and
        // keeps data.get at release from running on an empty list.
        if (!canScroll || data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the movement since the previous event is added, because downY is moved
                // along after each event.
                moveOffset += event.getY() - downY;
                downY = event.getY();
                // Dragging down selects earlier items. With a 90px item, a 100px drag from index 5
                // goes to index 4 and leaves a 10px offset. At index 0 the loop stops and the
                // offset keeps growing.
                while (moveOffset > itemHeight / 2 && selected > 0) {
                    selected--;
                    moveOffset -= itemHeight;
                }
                while (moveOffset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    moveOffset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The offset is dropped rather than animated, so the wheel jumps to rest on the
                // selected item.
                moveOffset = 0;
                invalidate();
                if (listener != null) listener.onSelect(data.get(selected));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
