// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, not here): a
// small chart library with the members the app's charts call; the chart's last tap and gesture.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.highlight.Highlight;

public class ChartTouchListener {
    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private Highlight lastHighlighted;

    public Highlight getLastHighlighted() {
        return lastHighlighted;
    }

    public void setLastHighlighted(Highlight high) {
        lastHighlighted = high;
    }
}
