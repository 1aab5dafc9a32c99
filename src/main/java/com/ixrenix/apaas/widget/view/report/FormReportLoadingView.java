package com.ixrenix.apaas.widget.view.report;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The spinner shown over a report chart while the chart page loads.
 */
public class FormReportLoadingView extends FrameLayout {
    public FormReportLoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
