/*
 * Shows an approval process's history as a vertical timeline. On the first resume it parses the
 * process detail JSON passed in the launching Intent, groups its traces into steps, and hands the
 * groups and the process end flag to TimeLineAdapter. onCreate only sets up the RecyclerView and
 * title; the data is loaded once, later, by onResumeLoadData.
 */
package com.ixrenix.apaas.engine.approval.ui.history;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.Collections;

public class TimeLineActivity extends NavigationActivity {

    /**
     * Intent extra key under which the caller passes the ProcessDetail as a JSON string.
     */
    public static String HISTORY_PROCESSDETAIL = "HISTORY_PROCESSDETAIL";

    private TimeLineAdapter mTimeLineAdapter;
    /**
     * One inner list per timeline row; each inner list holds the traces of one step, newest first.
     */
    private ArrayList<ArrayList<ProcessTraces>> mDataList= new ArrayList<>();

    private RecyclerView mRecyclerView;
    private boolean mWithLinePadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_history);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mWithLinePadding = false;

        mRecyclerView = findViewById(R.id.recyclerView2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);

        getNavigationBar().setTitle(MultiLanguageKt.translate("审批历史"));
    }

    @Override
    public void onResumeLoadData(boolean isFirst){
        //仅在首次加载时初始化数据
        if (!isFirst){
            return;
        }
        try {
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView(){
        //从 Intent 读取审批详情 JSON
        String intentStr = getIntent().getStringExtra(HISTORY_PROCESSDETAIL);
        ProcessDetail processDetail= new Gson().fromJson(intentStr,ProcessDetail.class);
        // Each grouped step becomes one timeline row; the end flag tells the adapter whether the
        // newest row is still in progress.
        mDataList=dataConvert(processDetail.getProcessTraces());
        boolean end= processDetail.getHasEnd();
        mTimeLineAdapter = new TimeLineAdapter(mDataList, mWithLinePadding,end);
        mRecyclerView.setAdapter(mTimeLineAdapter);
    }
    
    /**
     * Merges consecutive traces that share an activity id, except that the initiate task activity
     * always starts a new group, then reverses both levels so the newest comes first. For example,
     * ids A, A, B, af_initiatetask, af_initiatetask give [A,A], [B], [af], [af], which is returned
     * as [af], [af], [B], [A,A] with each inner list reversed. The list needs at least one trace,
     * because the first element seeds the first group.
     */
    private ArrayList<ArrayList<ProcessTraces>> dataConvert(ArrayList<ProcessTraces> processTraceList) {
        ArrayList<ArrayList<ProcessTraces>> processTraceListList = new ArrayList<>();
        String initId = processTraceList.get(0).getActId();
        ArrayList<ProcessTraces> processTraceList1 = new ArrayList<>();
        processTraceList1.add(processTraceList.get(0));
        processTraceListList.add(processTraceList1);
        for (int i = 1; i < processTraceList.size(); i++) {
            ProcessTraces processTrace = processTraceList.get(i);
            String activeId = processTrace.getActId();
            if (activeId.equals(initId) && !"af_initiatetask".equals(activeId)) {
                processTraceList1.add(processTrace);
            } else {
                processTraceList1 = new ArrayList<>();
                processTraceList1.add(processTraceList.get(i));
                processTraceListList.add(processTraceList1);
                initId = activeId;
            }
        }
        Collections.reverse(processTraceListList);
        for (ArrayList<ProcessTraces> processTraces : processTraceListList) {
            Collections.reverse(processTraces);
        }
        return processTraceListList;
    }
}
