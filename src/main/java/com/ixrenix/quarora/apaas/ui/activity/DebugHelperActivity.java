/*
 * Shows a random number from 1 to 1000 and, while the screen exists, polls that text every two
 * seconds on a background thread and passes it to action. constructTable renders a list of string
 * maps as a table inside debug_result_sheet. The column titles come from the first map's keys,
 * getColumns builds one column per key, and the row callback creates one TextView per column, tags
 * it with its key and fills it from that row's map. constructTable sets keyList, columnSize,
 * columnWidth and hashMaps, and the column builder and row callback read them afterwards.
 */
package com.ixrenix.quarora.apaas.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.bean.TableModelData;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.model.XWRowModel;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.DensityUtil;
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;
import com.ixrenix.apaas.widget.view.FormTable;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DebugHelperActivity extends NavigationActivity implements Runnable {

    LinearLayout linearLayout;
    TextView textView;
    Thread thread = null;
    /**
     * Polling flag. onDestroy or an interrupt clears it to end the loop in run.
     */
    boolean running = true;
    private String debugId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_helper);

        textView = findViewById(com.ixrenix.apaas.vm.R.id.textView);
        getNavigationBar().setTitle(ApaasUtils.getResourcesString(R.string.local_db_query));


        // nextInt(1000) yields 0 to 999, so the value shown is 1 to 1000.
        int r = new Random().nextInt(1000) + 1;
        textView.setText(r + "");

        linearLayout = findViewById(R.id.debug_result_sheet);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new thread is created and started on every resume.
        thread = new Thread(this);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop sees this only at its next check, after the current sleep, so it ends up to
        // about two seconds later.
        running = false;
    }

    @Override
    public void run() {
        while (running) {

            try {
                // The current label text is passed on as the id on each round.
                String debugContent = textView.getText().toString();

                action(debugContent);


                Thread.sleep(2000);

            } catch (InterruptedException e) {
                // An interrupt also ends polling by clearing the flag.
                e.printStackTrace();
                running = false;
            }

        }
    }

    public String getDebugId() {
        return debugId;
    }

    public void setDebugId(String debugId) {
        this.debugId = debugId;
    }

    private void action(String debugId) {
    }

    private List<String> keyList;
    private FormTable formTable;
    private List<Map<String, String>> hashMaps;
    private int columnWidth;
    private int columnSize = 0;

    private void constructTable(List<Map<String, String>> data) {

        // Each column is 100 dp converted to pixels. getColumns reads this field, so it must be
        // set first.
        columnWidth = DensityUtil.dip2px(this, 100);


        this.hashMaps = data;

        linearLayout.removeAllViews();

        // data must hold at least one row. The first map alone fixes the column set and order.
        Map<String, String> firstMap = data.get(0);
        columnSize = firstMap.size();
        keyList = new ArrayList<>();

        for (String key : firstMap.keySet()) {
            keyList.add(key);
        }


        List<XWTableColumn> xwTableColumns = getColumns(columnSize, keyList);

        // The expected width is one column width per key, e.g. 3 keys at 100 dp give 300 dp in
        // pixels. No columns are frozen, and indexing, checking and refresh are all off.
        formTable = new FormTable.Builder(this).setExpectTableWidth(columnWidth * columnSize).setFreezeColumns(0).setXwTableColumns(xwTableColumns).setXwTableViewCallback(xwTableViewCallback).setHasStatisticsrows(false)
                .setRefreshable(false).setFlex(1).setTableStyle("").setIndexable(false).setCheckable(false).setMergeablecol("0").create();

        linearLayout.addView(formTable.getView());
        TableModelData tableModelData = new TableModelData();
        // Only the row count goes to the table. Row contents come from hashMaps through the
        // callback.
        tableModelData.setDataCount(data.size());
        FormViewData<TableModelData> xwTableData = new FormViewData<>(tableModelData);
        formTable.refresh(xwTableData);
    }

    private List<XWTableColumn> getColumns(int size, List<String> keyList) {
        int pathColumnCount = size;
        ArrayList<XWTableColumn> xwTableColumns = new ArrayList<>();
        for (int i = 0; i < pathColumnCount; i++) {
            XWTableColumn xwTableColumn = new XWTableColumn();
            xwTableColumn.setFlex(0);
            xwTableColumn.setConfigHeight(0);
            xwTableColumn.setConfigWidth(columnWidth);
            xwTableColumn.setTitle(keyList.get(i));
            // Codes are positional, e.g. the third key gets "debug_table_code_2".
            xwTableColumn.setCode("debug_table_code_" + i);
            xwTableColumn.setIndex(i);
            xwTableColumns.add(xwTableColumn);
        }
        return xwTableColumns;
    }

    XWTableViewCallback xwTableViewCallback = new XWTableViewCallback() {
        @Override
        public XWRowModel onCreateView(XWTableRowLayout container) {
            XWRowModel rowModel = new XWRowModel();
            List<View> columnViews = new ArrayList<>();

            // constructTable must have set columnSize and keyList before any row is created.
            for (int i = 0; i < columnSize; i++) {

                TextView textView = new TextView(container.getContext());
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
                textView.setLayoutParams(linearLayoutParams);
                // Tagging each cell with its key lets onBindView pick the value by name instead of
                // by position.
                textView.setTag(keyList.get(i));
                columnViews.add(textView);
            }

            rowModel.setColumnViews(columnViews);
            rowModel.setRowLayout(container);
            return rowModel;
        }

        @Override
        public void onBindView(XWRowModel rowModel, int rowIndex) {

            // rowIndex indexes hashMaps, the list that was passed to constructTable.
            Map<String, String> dataMap = hashMaps.get(rowIndex);

            List<View> columnViews = rowModel.getColumnViews();
            if (columnViews != null && columnViews.size() > 0) {
                for (int i = 0; i < columnViews.size(); i++) {
                    //这里根据字段名字（即数据的key）来绑定数据
                    TextView textView = (TextView) columnViews.get(i);
                    String tag = (String) textView.getTag();
                    // An empty tag blanks the cell. A key missing from this row's map also leaves
                    // the cell blank, because setText treats null as empty text.
                    if (TextUtils.isEmpty(tag)) {
                        textView.setText("");
                    } else {
                        textView.setText(dataMap.get(tag));
                    }
                }
            }
        }
    };
}
