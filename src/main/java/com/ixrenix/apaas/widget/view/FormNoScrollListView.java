/*
 * Behaves like FormListView except for its layout manager, which is vertical and reports that it
 * cannot scroll vertically, so the list never scrolls its own rows.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class FormNoScrollListView<T> extends FormListView<T> {

    public FormNoScrollListView(Context context) {
        super(context);
    }

    public FormNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LinearLayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }
}
