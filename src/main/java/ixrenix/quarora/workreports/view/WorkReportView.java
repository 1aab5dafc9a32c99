/*
 * Shows a filterable, paged list of work reports as an Android LinearLayout and leaves every data
 * fetch to a WorkReportListener supplied by the owner. The report-type spinner, name search box,
 * begin and end date pickers, and pull-to-refresh each update shared filter fields and then call
 * the listener's refresh method with the page index reset to 0. A type of "1" selects the send
 * methods and any other type the receive methods. Scrolling to the end of the list asks the
 * listener for the next page. The owner answers with refresh(List) for a first page or append for
 * later pages, which fill the adapter and tell it whether more pages remain.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.view.date.DateRangeTextView;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.date.OnDateSelectListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.adapter.WorkReportRecyclerViewAdapter;
import ixrenix.quarora.workreports.model.WorkReportModel;
import ixrenix.quarora.workreports.util.DateUtil;

/**
 * Works as a form component whose displayed content arrives only through refresh(List) and append,
 * not through the FormViewBehavior data methods.
 */
public class WorkReportView extends LinearLayout implements FormViewBehavior<List<WorkReportModel>> {

    private LinearLayout filterLayout;

    private Spinner reportType;

    private EditText etNameSearch;

    private RecyclerView reportListView;

    private WorkReportRecyclerViewAdapter workReportAdapter;

    private DateRangeTextView beginDateTextView;

    private DateRangeTextView endDateTextView;

    private WorkReportListener workReportListener;

    private SwipeRefreshLayout swipeReLayout;

    /**
     * "1" routes every request to the send-side listener methods and hides the name search box;
     * any other value uses the receive-side methods.
     */
    private String viewType = "1";

    /**
     * Index of the chosen spinner entry from 0 to 3, passed unchanged to the listener as the
     * report type.
     */
    private int selectType = 0;
    
    private String nameSearch = "";

    /**
     * Zero-based page of the last request; reset to 0 on every refresh and pre-incremented before
     * each load-more call.
     */
    private int pageIndex = 0;

    private List<WorkReportModel> workReportModels = new ArrayList<>();

    /**
     * Both timestamps stay 0 until a date is picked, so earlier refreshes send 0 for the range
     * even though the pickers show today.
     */
    private long beginTimestamp = 0;

    private long endTimestamp = 0;

    private String tenantCode;

    private String token;

    private List<String> type_list;

    private ArrayAdapter<String> arr_adapter;


    public WorkReportView(final Context context, final String type, WorkReportListener workReportListener) {
        super(context);
        this.viewType = type;
        this.workReportListener = workReportListener;
        LayoutInflater.from(context).inflate(R.layout.layout_workreport, this, true);
        filterLayout = findViewById(R.id.workreport_filter_layout);
        reportType = findViewById(R.id.type_search);
        etNameSearch = findViewById(R.id.name_search);
        reportListView = findViewById(R.id.workreport_content);
        etNameSearch.setHint(MultiLanguageKt.translate("输入人名搜索"));
        reportListView.setLayoutManager(new LinearLayoutManager(context));
        beginDateTextView = findViewById(R.id.report_begin_date);
        endDateTextView = findViewById(R.id.report_end_date);
        // Both pickers start on today, and they share the same DateValue instance.
        DateValue date = new DateValue(new Date());
        FormViewData<DateValue> beginDate = new FormViewData<DateValue>(date);
        FormViewData<DateValue> endDate = new FormViewData<DateValue>(date);
        beginDateTextView.refresh(beginDate);
        endDateTextView.refresh(endDate);
        beginDateTextView.setMaxDate(new Date(DateUtil.getCurrentEndDate(context)));
        endDateTextView.setMaxDate(new Date(DateUtil.getCurrentEndDate(context)));
        // The earliest selectable date is what DateUtil.getLastYearTime returns for the start of
        // the current day.
        Date lastYearDate = DateUtil.getLastYearTime(new Date(DateUtil.getCurrentDate(context)));
        beginDateTextView.setMinDate(lastYearDate);
        endDateTextView.setMinDate(lastYearDate);
        beginDateTextView.setHiddenClear(true);
        endDateTextView.setHiddenClear(true);
        beginDateTextView.setOnDateSelectListener(new OnDateSelectListener() {
            @Override
            public boolean onDateSelected(int position, DateValue value) {
                // The old value is kept so a rejected pick can be undone without losing the
                // previous range.
                long previousBegin = beginTimestamp;
                if (value != null && !TextUtils.isEmpty(value.get())) {
                    beginTimestamp = Long.parseLong(value.get());
                } else {
                    beginTimestamp = DateUtil.getCurrentDate(context);
                }
                // If no end date has been picked yet, the end of the current day is used so the
                // comparison has a real upper bound.
                if (endTimestamp == 0) {
                    endTimestamp = DateUtil.getCurrentEndDate(context);
                }
                // The validity flag is taken before the revert below, so a rejected pick both
                // skips the refresh and returns false to the picker.
                boolean valid = beginTimestamp <= endTimestamp;
                if (beginTimestamp > endTimestamp) {
                    Toast.makeText(context, "开始日期不得晚于结束日期", Toast.LENGTH_SHORT).show();
                    beginTimestamp = previousBegin;
                }
                if (valid) {
                    pageIndex = 0;
                    if ("1".equals(type)) {
                        workReportListener.refreshSendData(selectType, nameSearch,beginTimestamp, endTimestamp);
                    } else {
                        workReportListener.refreshReceiveData(selectType, nameSearch, beginTimestamp, endTimestamp);
                    }
                }
                return valid;
            }
        });
        endDateTextView.setOnDateSelectListener(new OnDateSelectListener() {
            @Override
            public boolean onDateSelected(int position, DateValue value) {
                // The old value is kept so a rejected pick can be undone without losing the
                // previous range.
                long previousEnd = endTimestamp;
                if (value != null && !TextUtils.isEmpty(value.get())) {
                    // Adding 86,400,000 - 1,000 = 86,399,000 ms makes the range inclusive of the
                    // chosen day; for a day-start timestamp v, the end becomes v + 86,399,000, one
                    // second before the next day starts.
                    endTimestamp = Long.parseLong(value.get()) + 24 * 60 * 60 * 1000 - 1000;
                } else {
                    endTimestamp = DateUtil.getCurrentEndDate(context);
                }
                // If no begin date has been picked yet, the start of the current day is used so
                // the comparison has a real lower bound.
                if (beginTimestamp == 0) {
                    beginTimestamp = DateUtil.getCurrentDate(context);
                }
                boolean valid = beginTimestamp <= endTimestamp;
                if (beginTimestamp > endTimestamp) {
                    Toast.makeText(context, "开始日期不得晚于结束日期", Toast.LENGTH_SHORT).show();
                    endTimestamp = previousEnd;
                }
                if (valid) {
                    pageIndex = 0;
                    if ("1".equals(type)) {
                        workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                    } else {
                        workReportListener.refreshReceiveData(selectType, nameSearch, beginTimestamp, endTimestamp);
                    }
                }
                return valid;
            }
        });
        swipeReLayout = findViewById(R.id.swiperefresh);
        swipeReLayout.setColorSchemeResources(
                R.color.blue_dark,
                R.color.green_dark,
                R.color.orange_dark,
                R.color.purple
        );    //设置刷新状态条的颜色
        // Nothing in this class stops the refresh indicator; the layout is exposed through
        // getSwipeReLayout for that.
        swipeReLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                //refresh
                if ("1".equals(type)) {
                    workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                } else {
                    workReportListener.refreshReceiveData(selectType, nameSearch, beginTimestamp, endTimestamp);
                }
            }
        });
        // The adapter starts with workReportModels, which is empty at this point.
        workReportAdapter = new WorkReportRecyclerViewAdapter(context, R.layout.workreport_content_item, workReportModels);
        workReportAdapter.bindToRecyclerView(reportListView);
        workReportAdapter.setEmptyView(R.layout.empty_view);
        // The null check covers an empty layout that has no emptyView child.
        TextView textView = workReportAdapter.getEmptyView().findViewById(R.id.emptyView);
        if (textView != null) {
            textView.setText(MultiLanguageKt.translate("暂无数据"));
        }
        reportListView.setAdapter(workReportAdapter);
        workReportAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // More pages are requested only once the adapter holds more than 20 items. For
                // example, 25 items with pageIndex 0 sends page 1, while 15 items mark loading as
                // finished without calling the listener.
                if (workReportAdapter.getItemCount() > 20) {
                    //加载更多
                    if ("1".equals(type)) {
                        workReportListener.loadMoreSendData(selectType, nameSearch, ++pageIndex, beginTimestamp, endTimestamp);
                    } else {
                        workReportListener.loadMoreReceiveData(selectType, nameSearch, ++pageIndex, beginTimestamp, endTimestamp);
                    }
                } else {
                    workReportAdapter.loadMoreEnd();
                }
            }
        }, reportListView);
        // Keeps load-more from starting while the first page does not fill the screen.
        workReportAdapter.disableLoadMoreIfNotFullPage();
        // The spinner shows in both modes; only the name search box depends on the view type.
        if (viewType.equals("1")) {
            reportType.setVisibility(View.VISIBLE);
            etNameSearch.setVisibility(View.GONE);
        } else {
            reportType.setVisibility(View.VISIBLE);
            etNameSearch.setVisibility(View.VISIBLE);
        }
        // The order of this list fixes the codes sent as selectType: entry 0 gives 0, entry 1
        // gives 1, entry 2 gives 2, and entry 3 gives 3.
        type_list = new ArrayList<String>();
        type_list.add(MultiLanguageKt.translate("全部"));
        type_list.add(MultiLanguageKt.translate("日报"));
        type_list.add(MultiLanguageKt.translate("周报"));
        type_list.add(MultiLanguageKt.translate("月报"));
        arr_adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_select, android.R.id.text1, type_list);
        arr_adapter.setDropDownViewResource(R.layout.spinner_item_drop);
        reportType.setAdapter(arr_adapter);
        reportType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position：所选类型在 type_list 中的下标
                switch (position) {
                    case 0:
                        selectType = 0;
                        refreshData();
                        break;
                    case 1:
                        selectType = 1;
                        refreshData();
                        break;
                    case 2:
                        selectType = 2;
                        refreshData();
                        break;
                    case 3:
                        selectType = 3;
                        refreshData();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the keyboard's search action reads the text and reloads, so typing alone never
        // triggers a request.
        etNameSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    nameSearch = etNameSearch.getText().toString();
                    refreshData();
                }
                // Returning false leaves the action unconsumed, so the default handling of the
                // search key still runs.
                return false;
            }
        });
    }

    /**
     * Shared reload used by the spinner and the search box; it reads the viewType field, while the
     * constructor's listeners use the captured type argument, which holds the same value.
     */
    private void refreshData() {
        pageIndex = 0;
        if ("1".equals(viewType)) {
            workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
        } else {
            workReportListener.refreshReceiveData(selectType, nameSearch, beginTimestamp, endTimestamp);
        }
    }

    /**
     * Hides the whole filter bar for "1" and shows it otherwise; a null or empty argument leaves
     * the visibility unchanged.
     */
    public void resetFilterLayout(String viewType) {
        if (filterLayout != null && !TextUtils.isEmpty(viewType)) {
            if ("1".equals(viewType)) {
                filterLayout.setVisibility(View.GONE);
            } else {
                filterLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the list with a first page; the listener was already called with pageIndex reset to
     * 0.
     */
    public void refresh(List<WorkReportModel> models) {
        workReportAdapter.setNewData(models);
    }

    /**
     * Adds a later page. A page shorter than pageRecordSize ends loading, and a full page lets the
     * next scroll request another. A null list leaves the load-more state unchanged.
     */
    public void append(List<WorkReportModel> models, int pageRecordSize) {
        if (models != null) {
            workReportAdapter.addData(models);
            // For example, with pageRecordSize 20, a page of 12 items ends loading and a page of
            // 20 items allows another request.
            if (models.size() < pageRecordSize) {
                workReportAdapter.loadMoreEnd();
            } else {
                workReportAdapter.loadMoreComplete();
            }
        }
    }

    @Override
    public FormViewData<List<WorkReportModel>> getData() {
        return null;
    }

    /**
     * The view itself is the form component's widget.
     */
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData<List<WorkReportModel>> formViewData) {

    }

    @Override
    public void setReadonly(boolean b) {

    }

    /**
     * Gives the owner direct access to the adapter, for example to change load-more state outside
     * append.
     */
    public WorkReportRecyclerViewAdapter getWorkReportAdapter() {
        return workReportAdapter;
    }

    public SwipeRefreshLayout getSwipeReLayout() {
        return swipeReLayout;
    }

    /**
     * Callbacks through which this view requests data. Type is the spinner index from 0 to 3, name
     * is the last searched text (empty at first), and the dates are epoch milliseconds, or 0 when
     * no date has been picked yet.
     */
    public interface WorkReportListener {

        void refreshSendData(int type, String name, long beginDate, long endDate);

        void refreshReceiveData(int type, String name,long beginDate, long endDate);

        /**
         * pageIndex is 1 or higher here, because the view increments it before each call.
         */
        void loadMoreSendData(int type, String name, int pageIndex, long beginDate, long endDate);

        void loadMoreReceiveData(int type, String name,int pageIndex, long beginDate, long endDate);

    }
}
