/*
 * Draws a horizontal bar chart through the shared chart WebView. Once the base class sees both the
 * page and its script ready, it calls viewDidLoad. viewDidLoad builds a fixed report description
 * as a JSON string and passes it to refresh, which hands it to the page's loadChart function. No
 * report data comes from outside this class. The JSON declares its chart type, axes and measure,
 * and has an empty datas array, so what the page draws depends on how loadChart treats a report
 * with no rows.
 */
package com.ixrenix.apaas.widget.view.report;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrenix.apaas.base.component.view.FormViewData;

/**
 * Adds only the chart payload to FormReportChartView. Page loading, the JS bridge, the loading
 * overlay and the ready handshake all come from the base class, so both constructors just pass
 * through to it. If readiness or script injection needs to change, change it there, because the
 * pie chart subclass shares the same logic.
 */
public class FormReportBarChartView extends FormReportChartView {

    public FormReportBarChartView(Context context) {
        super(context);
    }

    public FormReportBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readonly has no effect on this chart; the override keeps the same empty behavior as the base
     * class.
     */
    @Override
    public void setReadonly(boolean readonly) {
    }

    /**
     * Called once by the base class after both onPageFinished and the JS onReady signal have
     * arrived. That can happen on the JS bridge thread, which is safe here only because refresh
     * posts its WebView work to the handler rather than touching the WebView directly. Any new
     * work added to this method must keep to that rule.
     */
    @Override
    public void viewDidLoad() {

        // The string has two top-level parts. protocols holds a header, one group, a category
        // xAxis on bi_dim_member.membername and a value yAxis on
        // bi_fact_appstore_customer.newdealcount. reportdefine holds one row, an empty columns
        // list and one measuregroup: two format entries and one measure whose elementname matches
        // the yAxis field. datas is an empty array. The long numeric strings are passed through
        // unchanged. refresh pastes this text directly into a javascript: URL, so it must stay a
        // valid JavaScript expression; an unescaped quote inside any value would break the call.
        FormViewData<String> data = new FormViewData<>("{\n" +
                                                               "  \"widgettype\": \"horizontalbar\",\n" +
                                                               "  \"protocols\": {\n" +
                                                               "    \"header\": \"app主管终端客户情况-客户分配-条形图\",\n" +
                                                               "    \"footer\": null,\n" +
                                                               "    \"groups\": [\n" +
                                                               "      {\n" +
                                                               "        \"label\": null,\n" +
                                                               "        \"group\": \"新成交客户数\",\n" +
                                                               "        \"tooltip\": null\n" +
                                                               "      }\n" +
                                                               "    ],\n" +
                                                               "    \"xAxis\": [\n" +
                                                               "      {\n" +
                                                               "        \"type\": \"category\",\n" +
                                                               "        \"name\": \"成员姓名\",\n" +
                                                               "        \"propertycode\": \"908891210544975958\",\n" +
                                                               "        \"dimobjectcode\": \"908891210544975955\",\n" +
                                                               "        \"field\": \"bi_dim_member.membername\"\n" +
                                                               "      }\n" +
                                                               "    ],\n" +
                                                               "    \"yAxis\": [\n" +
                                                               "      {\n" +
                                                               "        \"type\": \"value\",\n" +
                                                               "        \"name\": \"新成交客户数\",\n" +
                                                               "        \"field\": \"bi_fact_appstore_customer.newdealcount\",\n" +
                                                               "        \"axialdirection\": 1,\n" +
                                                               "        \"chartstype\": null\n" +
                                                               "      }\n" +
                                                               "    ],\n" +
                                                               "    \"event\": null\n" +
                                                               "  },\n" +
                                                               "  \"datas\": [],\n" +
                                                               "  \"reportdefine\": {\n" +
                                                               "    \"metamodelcode\": \"829609839767532617\",\n" +
                                                               "    \"reportcode\": \"908895507970134107\",\n" +
                                                               "    \"reportname\": \"app主管终端客户情况-客户分配-条形图\",\n" +
                                                               "    \"subtotallocation\": 0,\n" +
                                                               "    \"needsubtotal\": \"true\",\n" +
                                                               "    \"drillstype\": 0,\n" +
                                                               "    \"widgettype\": \"horizontalbar\",\n" +
                                                               "    \"themeids\": [\n" +
                                                               "      \"908582977926205537\"\n" +
                                                               "    ],\n" +
                                                               "    \"rows\": [\n" +
                                                               "      {\n" +
                                                               "        \"code\": \"908891210544975958\",\n" +
                                                               "        \"elementname\": \"bi_dim_member.membername\",\n" +
                                                               "        \"seq\": 1,\n" +
                                                               "        \"dimobjectcode\": \"908891210544975955\",\n" +
                                                               "        \"attributealias\": \"成员姓名\",\n" +
                                                               "        \"selection\": false,\n" +
                                                               "        \"needsubtotal\": false,\n" +
                                                               "        \"subtotalalias\": null,\n" +
                                                               "        \"needdrill\": false,\n" +
                                                               "        \"defaultlevel\": 1,\n" +
                                                               "        \"accesscontrol\": true,\n" +
                                                               "        \"link\": \"\"\n" +
                                                               "      }\n" +
                                                               "    ],\n" +
                                                               "    \"address\": null,\n" +
                                                               "    \"columns\": [],\n" +
                                                               "    \"measuregroup\": [\n" +
                                                               "      {\n" +
                                                               "        \"axialdirection\": 2,\n" +
                                                               "        \"seq\": 1,\n" +
                                                               "        \"name\": \"\",\n" +
                                                               "        \"format\": [\n" +
                                                               "          {\n" +
                                                               "            \"type\": \"text\",\n" +
                                                               "            \"format\": \"\",\n" +
                                                               "            \"prefix\": \"\",\n" +
                                                               "            \"suffix\": \"\"\n" +
                                                               "          },\n" +
                                                               "          {\n" +
                                                               "            \"type\": \"text\",\n" +
                                                               "            \"format\": \"\",\n" +
                                                               "            \"prefix\": \"\",\n" +
                                                               "            \"suffix\": \"\"\n" +
                                                               "          }\n" +
                                                               "        ],\n" +
                                                               "        \"measures\": [\n" +
                                                               "          {\n" +
                                                               "            \"code\": \"917673173703594016\",\n" +
                                                               "            \"themeobjectcode\": \"908582977926205537\",\n" +
                                                               "            \"elementname\": " +
                                                               "\"bi_fact_appstore_customer.newdealcount\",\n" +
                                                               "            \"type\": \"\",\n" +
                                                               "            \"aggregator\": 1,\n" +
                                                               "            \"alias\": \"新成交客户数\",\n" +
                                                               "            \"selection\": false,\n" +
                                                               "            \"seq\": 1,\n" +
                                                               "            \"axialdirection\": 1,\n" +
                                                               "            \"markerdef\": null,\n" +
                                                               "            \"chartstype\": null,\n" +
                                                               "            \"format\": null,\n" +
                                                               "            \"sort\": 0\n" +
                                                               "          }\n" +
                                                               "        ]\n" +
                                                               "      }\n" +
                                                               "    ],\n" +
                                                               "    \"drilldimvalues\": [],\n" +
                                                               "    \"slices\": [],\n" +
                                                               "    \"isshowblankvalue\": false,\n" +
                                                               "    \"permissionctl\": true,\n" +
                                                               "    \"rowexpandlevel\": 0\n" +
                                                               "  }\n" +
                                                               "}");

        // refresh also stores this string as reportValue, so getData returns the same JSON
        // afterward. Calling refresh again with other JSON replaces both the stored value and the
        // chart.
        refresh(data);
    }
}
