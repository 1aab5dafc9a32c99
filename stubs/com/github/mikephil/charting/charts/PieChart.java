// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, not here): a
// small chart library with the members the app's charts call; a pie chart: a slice per entry sized by its share of the total,
// a hole in the middle if asked, value texts (percentages when asked) and the tapped slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/**
 * Pie chart of this stub: each entry becomes a slice whose sweep is its share of the y sum times
 * 360 degrees, starting at the rotation angle. Taps are mapped back to a slice by turning the
 * touch angle into the same running sum, and the Highlight's x holds the slice index. The rotation
 * and selection settings do less than in the library.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private final RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Only stored: dragging never turns the pie in this stub, whereas the library rotates the pie
     * by drag when rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    @Override
    protected void legendEntries(IDataSet<? extends Entry> set, List<LegendEntry> out) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            out.add(new LegendEntry(((PieEntry) set.getEntryForIndex(i)).getLabel(), Legend.LegendForm.SQUARE,
                    getLegend().getFormSize(), 3f, null, set.getColor(i)));
        }
    }

    private void calcCircle() {
        float r = Math.max(0f, Math.min(content.width(), content.height()) / 2f - 4 * density);
        circle.set(content.centerX() - r, content.centerY() - r, content.centerX() + r, content.centerY() + r);
    }

    @Override
    protected void drawData(Canvas canvas) {
        calcCircle();
        IPieDataSet set = mData.getDataSet();
        float total = mData.getYValueSum();
        if (total <= 0f) return;
        float r = circle.width() / 2f;
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getValue() / total * 360f * mPhaseY;
            paint.setColor(set.getColor(i));
            boolean selected = isSelected(i);
            RectF oval = circle;
            if (selected) {
                // The selected slice grows by a fixed 6 dp here. The library takes this shift from
                // the data set's selection shift setting instead.
                float shift = 6 * density;
                oval = new RectF(circle.left - shift, circle.top - shift, circle.right + shift, circle.bottom + shift);
            }
            canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace()), true, paint);
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            float labelR = drawHole ? r * (1f + holeRadius / 100f) / 2f : r * 0.7f;
            float lx = circle.centerX() + labelR * (float) Math.cos(mid);
            float ly = circle.centerY() + labelR * (float) Math.sin(mid);
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues ? e.getValue() / total * 100f : e.getValue();
                ValueFormatter f = set.getValueFormatter() != null ? set.getValueFormatter() : getDefaultValueFormatter();
                drawValueText(canvas, f.getPieLabel(value, e), lx, ly, set);
            }
            if (drawEntryLabels && e.getLabel() != null) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(e.getLabel(), lx, ly + textPaint.getTextSize(), textPaint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(circle.centerX(), circle.centerY(), r * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(circle.centerX(), circle.centerY(), r * holeRadius / 100f, paint);
        }
    }

    private boolean isSelected(int index) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) if ((int) h.getX() == index) return true;
        return false;
    }

    /** The slice under the tap (Highlight x is the slice index), or null outside the pie. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        calculateContent();
        calcCircle();
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        float dist = (float) Math.hypot(dx, dy);
        if (dist > circle.width() / 2f || (drawHole && dist < circle.width() / 2f * holeRadius / 100f)) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
        IPieDataSet set = mData.getDataSet();
        float total = mData.getYValueSum();
        float at = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            at += set.getEntryForIndex(i).getValue() / total * 360f;
            if (angle <= at) return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
        }
        return null;
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        if (mData == null || h == null || h.getX() >= mData.getDataSet().getEntryCount()) return null;
        return mData.getDataSet().getEntryForIndex((int) h.getX());
    }
}
