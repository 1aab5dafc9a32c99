// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, not here): a
// small chart library with the members the app's charts call; charts on an x axis and a left and right y axis: it draws the
// grid, axis labels, bars (upright, or lying for a horizontal chart), lines with their points,
// value texts and highlights, and finds the value under a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

/**
 * Draws a bar or line chart on an x axis and two y axes. On each draw, ranges are taken from the
 * data, the grid and labels are drawn, then bars and lines are drawn, with points mapped to pixels
 * in the content rectangle. Taps map back to the nearest entry by x value. The content box comes
 * from Chart and is inset by calculateContent.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The zoom flags below are only stored; this stub has no pinch, double-tap or scale gestures.
     * MPAndroidChart zooms the viewport with them.
     */
    private boolean doubleTapToZoom = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean autoScaleMinMax;
    private final Transformer leftTransformer = new Transformer((x, y) -> toPixel(x, y, axisLeft));
    private final Transformer rightTransformer = new Transformer((x, y) -> toPixel(x, y, axisRight));

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True where bars lie along the x axis drawn upright (HorizontalBarChart). */
    protected boolean isHorizontal() {
        return false;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return autoScaleMinMax;
    }

    /**
     * The flag is only kept. MPAndroidChart uses it to rescale the y axis to the visible range
     * while zoomed.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? rightTransformer : leftTransformer;
    }

    protected BarData barData() {
        if (mData instanceof BarData) return (BarData) mData;
        if (mData instanceof CombinedData) return ((CombinedData) mData).getBarData();
        return null;
    }

    protected LineData lineData() {
        if (mData instanceof LineData) return (LineData) mData;
        if (mData instanceof CombinedData) return ((CombinedData) mData).getLineData();
        return null;
    }

    /** Axis ranges from the data: half a bar of room on x, and each y axis over its own series. */
    protected void calcMinMax() {
        float half = barData() != null ? barData().getBarWidth() / 2f : 0f;
        xAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        calcYAxis(axisLeft);
        calcYAxis(axisRight);
    }

    private void calcYAxis(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency() || set.getEntryCount() == 0) continue;
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        if (min > max) {
            min = mData.getYMin();
            max = mData.getYMax();
        }
        axis.calculate(min, max);
    }

    protected float[] toPixel(float x, float y, YAxis axis) {
        float xr = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        float yr = axis.getAxisMaximum() - axis.getAxisMinimum();
        float fx = xr == 0f ? 0f : (x - xAxis.getAxisMinimum()) / xr;
        float fy = yr == 0f ? 0f : (y - axis.getAxisMinimum()) / yr;
        if (isHorizontal()) return new float[]{content.left + fy * content.width(), content.top + fx * content.height()};
        return new float[]{content.left + fx * content.width(), content.bottom - fy * content.height()};
    }

    /** The x value at a pixel. */
    protected float xValueAt(float px, float py) {
        float f = isHorizontal() ? (py - content.top) / content.height() : (px - content.left) / content.width();
        return xAxis.getAxisMinimum() + f * (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
    }

    @Override
    protected void calculateContent() {
        super.calculateContent();
        // The margins for labels are fixed multiples of 14 dp. MPAndroidChart measures the label
        // text to size these offsets.
        float label = 14f * density;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            if (isHorizontal()) content.left += 4 * label;
            else if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) content.top += label;
            else content.bottom -= label * (xAxis.getLabelRotationAngle() != 0f ? 2 : 1);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            if (isHorizontal()) content.top += label;
            else content.left += 3 * label;
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            if (isHorizontal()) content.bottom -= label;
            else content.right -= 3 * label;
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        calcMinMax();
        drawYAxis(canvas, axisLeft);
        drawYAxis(canvas, axisRight);
        drawXAxis(canvas);
        drawBars(canvas);
        drawLines(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setPathEffect(null);
        if (xAxis.isDrawAxisLineEnabled()) {
            if (isHorizontal()) canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            else canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        float step = Math.max(xAxis.getGranularity(), (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / xAxis.getLabelCount());
        if (xAxis.isGranularityEnabled()) step = Math.max(xAxis.getGranularity(), (float) Math.ceil(step / xAxis.getGranularity()) * xAxis.getGranularity());
        float first = (float) Math.ceil(xAxis.getAxisMinimum() / step) * step;
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextSize(xAxis.getTextSize() * density);
        for (float v = first; v <= xAxis.getAxisMaximum() && step > 0; v += step) {
            float at = xAxis.isCenterAxisLabelsEnabled() ? v + step / 2f : v;
            if (at > xAxis.getAxisMaximum()) break;
            float[] p = toPixel(at, axisLeft.getAxisMinimum(), axisLeft);
            if (xAxis.isDrawGridLinesEnabled()) {
                if (isHorizontal()) canvas.drawLine(content.left, p[1], content.right, p[1], paint);
                else canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
            }
            if (!xAxis.isDrawLabelsEnabled()) continue;
            String label = xAxis.getFormattedLabel(v);
            if (isHorizontal()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, content.left - 4 * density, p[1] + textPaint.getTextSize() / 3f, textPaint);
            } else {
                textPaint.setTextAlign(xAxis.getLabelRotationAngle() != 0f ? Paint.Align.RIGHT : Paint.Align.CENTER);
                float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top - 4 * density : content.bottom + textPaint.getTextSize() + 2 * density;
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), p[0], y);
                canvas.drawText(label, p[0], y, textPaint);
                canvas.restore();
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) return;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextSize(axis.getTextSize() * density);
        int count = axis.getLabelCount();
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        // The step divides the range evenly, so a range of 0 to 10 with 6 labels gives steps of 2.
        // MPAndroidChart rounds the interval to a tidy value. With count 1, the step becomes
        // infinite and the loop draws only the minimum.
        float step = range / (count - 1);
        if (axis.isGranularityEnabled()) step = Math.max(step, axis.getGranularity());
        float[] dash = axis.getGridDash();
        for (float v = axis.getAxisMinimum(); v <= axis.getAxisMaximum() + step / 1000f && step > 0; v += step) {
            float[] p = toPixel(xAxis.getAxisMinimum(), v, axis);
            paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            if (axis.isDrawGridLinesEnabled()) {
                if (isHorizontal()) canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
                else canvas.drawLine(content.left, p[1], content.right, p[1], paint);
            }
            if (!axis.isDrawLabelsEnabled()) continue;
            String label = axis.getFormattedLabel(v);
            if (isHorizontal()) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, p[0], left ? content.top - 4 * density : content.bottom + textPaint.getTextSize(), textPaint);
            } else {
                textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(label, left ? content.left - 4 * density : content.right + 4 * density, p[1] + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        paint.setPathEffect(null);
        if (axis.isDrawAxisLineEnabled()) {
            if (isHorizontal()) canvas.drawLine(content.left, left ? content.top : content.bottom, content.right, left ? content.top : content.bottom, paint);
            else canvas.drawLine(left ? content.left : content.right, content.top, left ? content.left : content.right, content.bottom, paint);
        }
    }

    private boolean highlighted(int dataSetIndex, Entry e) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) if (h.getDataSetIndex() == dataSetIndex && h.getX() == e.getX()) return true;
        return false;
    }

    private void drawBars(Canvas canvas) {
        BarData data = barData();
        if (data == null) return;
        float half = data.getBarWidth() / 2f;
        RectF bar = new RectF();
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            YAxis axis = getAxis(set.getAxisDependency());
            Transformer t = getTransformer(set.getAxisDependency());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float y = e.getY() * mPhaseY;
                bar.set(e.getX() - half, Math.max(y, 0f), e.getX() + half, Math.min(y, 0f));
                t.rectValueToPixel(bar);
                paint.setColor(set.getColor(i));
                if (highlighted(globalIndex(set), e)) paint.setAlpha(160);
                canvas.drawRect(bar, paint);
                paint.setAlpha(255);
                if (set.isDrawValuesEnabled()) {
                    ValueFormatter f = set.getValueFormatter() != null ? set.getValueFormatter() : getDefaultValueFormatter();
                    float[] p = toPixel(e.getX(), y, axis);
                    drawValueText(canvas, f.getBarLabel(e), isHorizontal() ? p[0] + 12 * density : p[0], isHorizontal() ? p[1] : p[1] - 3 * density, set);
                }
            }
        }
    }

    private void drawLines(Canvas canvas) {
        LineData data = lineData();
        if (data == null) return;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            YAxis axis = getAxis(set.getAxisDependency());
            Path path = new Path();
            List<Entry> entries = set.getValues();
            for (int i = 0; i < entries.size(); i++) {
                float[] p = toPixel(entries.get(i).getX(), entries.get(i).getY() * mPhaseY, axis);
                if (i == 0) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(0f);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float[] p = toPixel(e.getX(), e.getY() * mPhaseY, axis);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(p[0], p[1], set.getCircleRadius() * density * (highlighted(globalIndex(set), e) ? 1.5f : 1f), paint);
                if (set.isDrawValuesEnabled()) {
                    ValueFormatter f = set.getValueFormatter() != null ? set.getValueFormatter() : getDefaultValueFormatter();
                    drawValueText(canvas, f.getPointLabel(e), p[0], p[1] - set.getCircleRadius() * density - 3 * density, set);
                }
            }
        }
    }

    private int globalIndex(IDataSet<? extends Entry> set) {
        return mData.getDataSets().indexOf(set);
    }

    /** The entry nearest in x to the tap, over all series (the nearest in y breaks ties). */
    @Override
    public Highlight getHighlightByTouchPoint(float px, float py) {
        // Every tap inside a chart with data picks some entry, however far from it. MPAndroidChart
        // drops entries beyond its maximum highlight distance.
        if (mData == null || content.width() <= 0) return null;
        float x = xValueAt(px, py);
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toPixel(e.getX(), e.getY(), getAxis(set.getAxisDependency()));
                float dx = Math.abs(e.getX() - x);
                float dy = Math.abs((isHorizontal() ? p[0] - px : p[1] - py));
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }
}
