/*
 * Hosts a line-bar chart inside a RelativeLayout so that it can be used as a form view. The
 * chart's option is fixed once, at construction, when its layout is built and added to fill this
 * container. Unlike the bar variant, the form value here is the chart data itself, and refresh
 * passes it straight to the layout.
 */
package com.ixrenix.apaas.widget.view.chart;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarData;
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarOption;
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarViewLayout;

public class XcLineBarView extends RelativeLayout implements FormViewBehavior<XcLineBarData> {

    private XcLineBarViewLayout layout;

    public XcLineBarView(Context context, XcLineBarOption option) {
        super(context);
        init(context, option);
    }

    private void init(Context context, XcLineBarOption option) {
        layout = new XcLineBarViewLayout(this, option);
        if (layout != null) {
            addView(layout.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }


    @Override
    public void refresh(FormViewData<XcLineBarData> formData) {
        // When the form data or its value is null the call does nothing, so the chart keeps
        // showing its previous data.
        if (layout != null && formData != null && formData.getValue() != null) {
            layout.setChartData(formData.getValue());
        }
    }

    @Override
    public void setReadonly(boolean readonly) {
    }

    @Override
    public FormViewData<XcLineBarData> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }
}
