/*
 * Draws a pie chart through the shared chart WebView. After the base class's ready handshake,
 * viewDidLoad passes a fixed JSON report to refresh, which hands it to the page's loadChart
 * function. Unlike the bar chart, this payload carries its data inline: seven rows, each with a
 * storenumber and a storetypename. It has no reportdefine section.
 */
package com.ixrenix.apaas.widget.view.report;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrenix.apaas.base.component.view.FormViewData;

public class FormReportPieChartView extends FormReportChartView {
    public FormReportPieChartView(Context context) {
        super(context);
    }

    public FormReportPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readonly has no effect on this chart, matching the base class's empty override.
     */
    @Override
    public void setReadonly(boolean readonly) {
    }

    /**
     * Called once, after both the page and its script have reported ready, possibly on the JS
     * bridge thread; refresh posts the actual WebView call to the handler.
     */
    @Override
    public void viewDidLoad() {

        // Each data row carries storenumber and storetypename, and protocols names storenumber as
        // field and storetypename as fieldname. The storenumber values are JSON strings, not
        // numbers, and two of them are "0", so the page must accept string values and zero-sized
        // slices. The text is pasted into a javascript: URL and must stay a valid JavaScript
        // expression.
        FormViewData<String> data = new FormViewData<>("{\n" +
                                                               "  \"datas\": [\n" +
                                                               "    {\n" +
                                                               "      \"storenumber\": \"6133\",\n" +
                                                               "      \"storetypename\": \"二批商\"\n" +
                                                               "    },\n" +
                                                               "    {\n" +
                                                               "      \"storenumber\": \"4164\",\n" +
                                                               "      \"storetypename\": \"传统\"\n" +
                                                               "    },\n" +
                                                               "    {\n" +
                                                               "      \"storenumber\": \"4164\",\n" +
                                                               "      \"storetypename\": \"现代\"\n" +
                                                               "    },\n" +
                                                               "    {\n" +
                                                               "      \"storenumber\": \"4102\",\n" +
                                                               "      \"storetypename\": \"潜在客户\"\n" +
                                                               "    },\n" +
                                                               "    {\n" +
                                                               "      \"storenumber\": \"0\",\n" +
                                                               "      \"storetypename\": \"批发\"\n" +
                                                               "    },\n" +
                                                               "    {\n" +
                                                               "      \"storenumber\": \"4102\",\n" +
                                                               "      \"storetypename\": \"直供终端\"\n" +
                                                               "    },\n" +
                                                               "    {\n" +
                                                               "      \"storenumber\": \"0\",\n" +
                                                               "      \"storetypename\": \"商超\"\n" +
                                                               "    }\n" +
                                                               "  ],\n" +
                                                               "  \"widgettype\": \"pie\",\n" +
                                                               "  \"protocols\": {\n" +
                                                               "    \"field\": \"storenumber\",\n" +
                                                               "    \"footer\": null,\n" +
                                                               "    \"label\": null,\n" +
                                                               "    \"fieldname\": \"storetypename\",\n" +
                                                               "    \"event\": null,\n" +
                                                               "    \"header\": \"终端覆盖率\",\n" +
                                                               "    \"tooltip\": null\n" +
                                                               "  }\n" +
                                                               "}");
        // Also stores the JSON as reportValue, so getData returns exactly this payload.
        refresh(data);
    }
}
