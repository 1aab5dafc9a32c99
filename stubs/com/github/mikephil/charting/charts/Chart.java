// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, not here): a
// small chart library with the members the app's charts call; the base chart view: data, legend, description, no-data text, offsets, highlights and
// taps (a tap selects the nearest value and tells the listeners; a drag tells of the pan).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base chart view of this stub. setData stores the data, drops any highlight and rebuilds the
 * legend entries from each data set. onDraw works out the content area from padding, extra offsets
 * and the legend, lets the subclass draw the data, then draws the legend and the description.
 * Touches are handled here directly: a move past the touch slop counts as a drag and is passed to
 * the gesture listener. Otherwise the release is a tap that highlights the value under it, or
 * clears the highlight when the same value is tapped again. There is no fling momentum after a
 * drag.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    protected Highlight[] mIndicesToHighlight;
    protected float mPhaseY = 1f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ChartTouchListener touchListener = new ChartTouchListener();
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean highlightPerTap = true;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float dragDeceleration = 0.9f;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        touchListener.setLastHighlighted(null);
        if (data != null) data.notifyDataChanged();
        notifyDataSetChanged();
    }

    /** Re-reads the data (ranges, legend) after it changed. */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        List<LegendEntry> entries = new ArrayList<>();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) legendEntries(set, entries);
        legend.setEntries(entries.toArray(new LegendEntry[0]));
        requestLayout();
        invalidate();
    }

    protected void legendEntries(IDataSet<? extends Entry> set, List<LegendEntry> out) {
        out.add(new LegendEntry(set.getLabel(), Legend.LegendForm.SQUARE, legend.getFormSize(), 3f, null, set.getColor(0)));
    }

    /**
     * Unlike the library's clear, this does not reset the touch listener's last highlighted value;
     * only setData and highlightValues reset it here.
     */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ChartTouchListener getOnTouchListener() {
        return touchListener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /**
     * The coefficient is stored exactly as given and nothing in this class reads it, so a drag
     * never coasts on. The library clamps the coefficient to below 1 and uses it to slow a fling.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDeceleration = coef;
    }

    /**
     * The offsets are kept in dp and multiplied by density only in calculateContent, so the
     * getters below return dp. The library converts the offsets to pixels when they are set, and
     * its getters return pixels.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public float getExtraLeftOffset() {
        return extraLeft;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeft = offset;
    }

    public float getExtraTopOffset() {
        return extraTop;
    }

    public void setExtraTopOffset(float offset) {
        extraTop = offset;
    }

    public float getExtraRightOffset() {
        return extraRight;
    }

    public void setExtraRightOffset(float offset) {
        extraRight = offset;
    }

    public float getExtraBottomOffset() {
        return extraBottom;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    /** Grows the values from 0 to their height over the given time. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public ValueFormatter getDefaultValueFormatter() {
        float range = mData == null ? 0f : Math.abs(mData.getYMax() - mData.getYMin());
        int digits = range <= 1f ? 2 : range <= 10f ? 1 : 0;
        return new DefaultValueFormatter(digits);
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        touchListener.setLastHighlighted(highs == null || highs.length == 0 ? null : highs[0]);
        invalidate();
    }

    /** The value at a pixel, or null. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /**
     * Returns the first entry whose x equals the highlight's x, ignoring y. The library's lookup
     * matches the y value as well.
     */
    public Entry getEntryForHighlight(Highlight h) {
        if (mData == null || h == null) return null;
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX()) return e;
        }
        return null;
    }

    protected void performTap(MotionEvent e) {
        if (gestureListener != null) gestureListener.onChartSingleTapped(e);
        if (!highlightPerTap || isEmpty()) return;
        Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
        if (h == null || h.equalTo(touchListener.getLastHighlighted())) {
            highlightValues(null);
            if (selectionListener != null) selectionListener.onNothingSelected();
        } else {
            highlightValues(new Highlight[]{h});
            if (selectionListener != null) selectionListener.onValueSelected(getEntryForHighlight(h), h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                if (gestureListener != null) gestureListener.onChartGestureStart(e, ChartTouchListener.ChartGesture.NONE);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > slop) dragging = true;
                if (dragging && gestureListener != null) gestureListener.onChartTranslate(e, e.getX() - lastX, e.getY() - lastY);
                lastX = e.getX();
                lastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) performTap(e);
                if (gestureListener != null) gestureListener.onChartGestureEnd(e,
                        dragging ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.SINGLE_TAP);
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textPaint.setTextSize(legend.getTextSize() * density);
        legend.calculateDimensions(textPaint, density);
    }

    /** The area left for the data: the view less padding, extra offsets and the legend. */
    protected void calculateContent() {
        content.set(getPaddingLeft() + extraLeft * density, getPaddingTop() + extraTop * density,
                getWidth() - getPaddingRight() - extraRight * density, getHeight() - getPaddingBottom() - extraBottom * density);
        if (legend.isEnabled() && !legend.isDrawInsideEnabled() && legend.getEntries().length > 0) {
            if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) content.right -= legend.mNeededWidth;
                else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) content.left += legend.mNeededWidth;
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                content.top += legend.mNeededHeight;
            } else {
                content.bottom -= legend.mNeededHeight;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextSize(12f * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        calculateContent();
        drawData(canvas);
        drawLegend(canvas);
        if (description.isEnabled()) {
            textPaint.setColor(description.getTextColor());
            textPaint.setTextSize(description.getTextSize() * density);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - description.getXOffset() * density,
                    getHeight() - getPaddingBottom() - description.getYOffset() * density, textPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    protected void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        LegendEntry[] entries = legend.getEntries();
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextSize(legend.getTextSize() * density);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float form = legend.getFormSize() * density;
        float gap = legend.getFormToTextSpace() * density;
        float line = Math.max(form, textPaint.getFontSpacing());
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float x;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT:
                x = getWidth() - getPaddingRight() - legend.getXOffset() * density - legend.mNeededWidth;
                break;
            case CENTER:
                x = (getWidth() - legend.mNeededWidth) / 2f;
                break;
            default:
                x = getPaddingLeft() + legend.getXOffset() * density;
        }
        float y;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                y = getPaddingTop() + legend.getYOffset() * density;
                break;
            case CENTER:
                y = (getHeight() - legend.mNeededHeight) / 2f;
                break;
            default:
                y = getHeight() - getPaddingBottom() - legend.getYOffset() * density - legend.mNeededHeight;
        }
        for (LegendEntry e : entries) {
            float cx = x;
            if (e.form != Legend.LegendForm.NONE) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(e.formColor);
                float size = (Float.isNaN(e.formSize) ? legend.getFormSize() : e.formSize) * density;
                if (e.form == Legend.LegendForm.CIRCLE) canvas.drawCircle(cx + size / 2f, y + line / 2f, size / 2f, paint);
                else canvas.drawRect(cx, y + (line - size) / 2f, cx + size, y + (line + size) / 2f, paint);
                cx += form + gap;
            }
            if (e.label != null) canvas.drawText(e.label, cx, y + line / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            if (vertical) {
                y += line + legend.getYEntrySpace() * density;
            } else {
                x = cx + (e.label == null ? 0f : textPaint.measureText(e.label)) + legend.getXEntrySpace() * density;
            }
        }
    }

    protected void drawValueText(Canvas canvas, String text, float x, float y, IDataSet<? extends Entry> set) {
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextSize(set.getValueTextSize() * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, textPaint);
    }
}
