package com.ixrenix.quarora.tagselect.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a TagFlowLayout its tags: one view per item of the list.
 */
public abstract class TagAdapter<T> {
    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data != null ? data : new ArrayList<>();
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
