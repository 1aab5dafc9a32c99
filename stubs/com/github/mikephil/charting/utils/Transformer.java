// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, not here): a
// small chart library with the members the app's charts call; maps values of one axis to pixels of its chart.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    /** Maps (x, y) values to pixels; given by the chart. */
    public interface Mapping {
        float[] toPixel(float x, float y);
    }

    private final Mapping mapping;

    public Transformer(Mapping mapping) {
        this.mapping = mapping;
    }

    /** Turns a rectangle given in values (left/right = x, top/bottom = y) into pixels. */
    public void rectValueToPixel(RectF r) {
        float[] a = mapping.toPixel(r.left, r.top);
        float[] b = mapping.toPixel(r.right, r.bottom);
        r.set(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }
}
