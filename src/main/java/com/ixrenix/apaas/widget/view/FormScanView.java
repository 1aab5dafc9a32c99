/*
 * A form field that only inflates the filter_scan layout. Its result string starts empty and no
 * code here assigns it, so getData always reports an empty string, and refresh and setReadonly do
 * nothing.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

public class FormScanView extends RelativeLayout implements FormViewBehavior<String> {

    private String result = "";

    public FormScanView(Context context) {
        super(context);
        initView(context);
    }

    public FormScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.filter_scan, this, true);
    }

    @Override
    public void refresh(FormViewData<String> formViewData) {

    }

    @Override
    public FormViewData<String> getData() {
        // Wraps a fresh FormViewData around the stored result on each call.
        return new FormViewData<>(result);
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }

    @Override
    public View getView() {
        return this;
    }
}
