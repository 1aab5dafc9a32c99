// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, not here): a
// small chart library with the members the app's charts call; the legend: its entries (from the data, or custom ones), placement and size.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

/**
 * Legend of this stub. Entries come from the chart's data unless setCustom has fixed them, and
 * calculateDimensions turns them into the pixel size that the chart takes from its content area.
 */
public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendEntry[] entries = new LegendEntry[0];
    private boolean custom;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private float formSize = 8f;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private float formToTextSpace = 5f;

    /** Width and height the legend needs, in pixels, as last laid out. */
    public float mNeededWidth = 0f;
    public float mNeededHeight = 0f;

    public LegendEntry[] getEntries() {
        return entries;
    }

    /** Entries computed from the data; kept out when custom entries are set. */
    public void setEntries(LegendEntry[] entries) {
        if (!custom) this.entries = entries;
    }

    public void setCustom(LegendEntry[] entries) {
        this.entries = entries == null ? new LegendEntry[0] : entries;
        custom = true;
    }

    public boolean isLegendCustom() {
        return custom;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }

    /** Works out mNeededWidth/mNeededHeight for the entries with this paint (sizes in pixels, density given). */
    public void calculateDimensions(Paint labelPaint, float density) {
        // Every entry is measured with the legend's form size even when the entry has its own, and
        // a horizontal legend is kept on one line. The library measures each entry's own form
        // size.
        float form = formSize * density;
        float gap = formToTextSpace * density;
        float lineHeight = Math.max(form, labelPaint.getFontSpacing());
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < entries.length; i++) {
            LegendEntry e = entries[i];
            float w = (e.form == LegendForm.NONE ? 0f : form + gap) + (e.label == null ? 0f : labelPaint.measureText(e.label));
            if (orientation == LegendOrientation.VERTICAL) {
                width = Math.max(width, w);
                height += lineHeight + (i > 0 ? yEntrySpace * density : 0f);
            } else {
                width += w + (i > 0 ? xEntrySpace * density : 0f);
                height = lineHeight;
            }
        }
        mNeededWidth = width;
        mNeededHeight = height;
    }
}
