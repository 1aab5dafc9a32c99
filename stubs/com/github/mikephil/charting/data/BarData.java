// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, not here): a
// small chart library with the members the app's charts call; the bar series of a chart, their bar width and grouping.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData() {
        super();
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    /**
     * Places the i-th bar of every series side by side: group j starts at fromX + j * (group width),
     * where a group is n bars of barWidth + barSpace each, plus groupSpace.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int n = mDataSets.size();
        if (n <= 1) return;
        int max = 0;
        for (IBarDataSet set : mDataSets) max = Math.max(max, set.getEntryCount());
        float group = n * (barWidth + barSpace) + groupSpace;
        for (int j = 0; j < max; j++) {
            float x = fromX + j * group + groupSpace / 2f;
            for (IBarDataSet set : mDataSets) {
                x += barSpace / 2f;
                x += barWidth / 2f;
                if (j < set.getEntryCount()) set.getEntryForIndex(j).setX(x);
                x += barWidth / 2f;
                x += barSpace / 2f;
            }
        }
        notifyDataChanged();
    }
}
