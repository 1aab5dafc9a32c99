/*
 * Hosts a bar chart inside a RelativeLayout so that it can be used as a form view. The constructor
 * builds the chart layout from the given option and adds its view so that it fills this container.
 * After that, refresh is the only method that passes data on: it takes the data held in the form
 * value's option and hands it to the chart layout.
 */
package com.ixrenix.apaas.widget.view.chart;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.xchart.bar.XcBarOption;
import com.ixrenix.apaas.widget.xchart.bar.XcBarViewLayout;

public class XcBarView extends RelativeLayout implements FormViewBehavior<XcBarOption> {

    private XcBarViewLayout layout;

    public XcBarView(Context context, XcBarOption option) {
        super(context);
        init(context, option);
    }

    private void init(Context context, XcBarOption option) {
        layout = new XcBarViewLayout(this, option);
        if (layout != null) {
            addView(layout.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void refresh(FormViewData<XcBarOption> formData) {
        // When the form data or its value is null the call does nothing, so the chart keeps the
        // data it already has.
        if (layout != null && formData != null && formData.getValue() != null) {
            layout.setChartData(formData.getValue().getData());
        }
    }

    @Override
    public void setReadonly(boolean readonly) {
    }

    @Override
    public FormViewData<XcBarOption> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }
}
