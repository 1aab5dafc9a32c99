package com.ixrenix.apaas.widget.view.memberpicker.tag;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the tag views of a TagFlowLayout, one per item.
 */
public abstract class TagAdapter<T> {
    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** A tag was tapped. */
    public void onSelected(int position, View view) {
    }
}
