package com.ixrenix.apaas.widget.view.segment;

import android.content.Context;

import com.ixrenix.apaas.widget.SegmentedGroup;

/**
 * The segmented control of a page navigation bar.
 */
public class FormSegmentView extends SegmentedGroup {
    public interface OnSegmentSelectedListener extends SegmentedGroup.OnSelectedListener {
    }

    public FormSegmentView(Context context) {
        super(context);
    }
}
