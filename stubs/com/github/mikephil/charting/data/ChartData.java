// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, not here): a
// small chart library with the members the app's charts call; the data sets of one chart and their common value-text settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;
    protected float mXMin, mXMax, mYMin, mYMax;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    public ChartData(List<T> dataSets) {
        // This stub copies the list it is given, so later changes to the caller's list are not
        // seen here; MPAndroidChart keeps the passed list itself.
        mDataSets = new ArrayList<>(dataSets);
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T set : getDataSets()) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) continue;
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
        }
        if (mXMin > mXMax) mXMin = mXMax = mYMin = mYMax = 0f;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return getDataSets().size();
    }

    public T getDataSetByIndex(int index) {
        List<T> sets = getDataSets();
        return index < 0 || index >= sets.size() ? null : sets.get(index);
    }

    public void addDataSet(T set) {
        if (set == null) return;
        mDataSets.add(set);
        notifyDataChanged();
    }

    public T getDataSetForEntry(Entry e) {
        for (T set : getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) if (set.getEntryForIndex(i) == e) return set;
        }
        return null;
    }

    public int getEntryCount() {
        int n = 0;
        for (T set : getDataSets()) n += set.getEntryCount();
        return n;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public void setValueTextSize(float size) {
        for (T set : getDataSets()) set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : getDataSets()) set.setValueTextColor(color);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : getDataSets()) set.setValueFormatter(formatter);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : getDataSets()) set.setDrawValues(enabled);
    }
}
