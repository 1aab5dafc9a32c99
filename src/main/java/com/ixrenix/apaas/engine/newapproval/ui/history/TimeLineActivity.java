/*
 * Shows an approval history as a vertical list of grouped traces. onCreate sets up the layout, the
 * RecyclerView and the title. On the first onResumeLoadData call, initView reads a JSON string
 * from the intent, parses it with Gson into a ProcessDetail, groups its traces with dataConvert,
 * and builds a TimeLineAdapter with those groups and the detail's hasEnd flag. Any exception while
 * loading is caught and printed, which leaves the list without an adapter.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;

public class TimeLineActivity extends NavigationActivity {
    /**
     * Intent extra key. Its value must be the JSON of a ProcessDetail.
     */
    public static String HISTORY_PROCESSDETAIL = "HISTORY_PROCESSDETAIL";
    private TimeLineAdapter mTimeLineAdapter;
    private boolean mWithLinePadding;

    private RecyclerView mRecyclerView;
    /**
     * Each inner list is one group of consecutive traces with the same actId, as built by
     * dataConvert.
     */
    private ArrayList<ArrayList<ProcessTraces>> mDataList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newapproval_activity_history);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Passed to the adapter unchanged. Nothing in this class sets it to true.
        mWithLinePadding = false;
        mRecyclerView = findViewById(R.id.recyclerView2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);

        getNavigationBar().setTitle(MultiLanguageKt.translate("审批历史"));
    }

    @Override
    public void onResumeLoadData(boolean isFirst) {
        // Only the first resume loads data; later resumes keep the existing adapter.
        if (!isFirst) {
            return;
        }
        // A missing extra makes Gson return null, and an empty trace list fails in dataConvert.
        // Both end here, and the screen stays empty.
        try {
            initView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        String processDetaili = getIntent().getStringExtra(HISTORY_PROCESSDETAIL);
        Gson g = new Gson();
        ProcessDetail processDetail = g.fromJson(processDetaili, ProcessDetail.class);
        mDataList = dataConvert(processDetail.getProcessTraces());
        boolean hasEnd = processDetail.getHasEnd();
        mTimeLineAdapter = new TimeLineAdapter(mDataList, mWithLinePadding, hasEnd);
        mRecyclerView.setAdapter(mTimeLineAdapter);
    }

    // Groups consecutive traces of the same activity; every initiate task starts its own group
    private ArrayList<ArrayList<ProcessTraces>> dataConvert(ArrayList<ProcessTraces> processDetails) {
        ArrayList<ArrayList<ProcessTraces>> finalList = new ArrayList<>();
        // The first trace always opens the first group. An empty list throws here. The variable
        // assignee holds the actId of the current group.
        String assignee = processDetails.get(0).getActId();
        ArrayList<ProcessTraces> arrayList1 = new ArrayList<>();
        arrayList1.add(processDetails.get(0));
        finalList.add(arrayList1);
        for (int i = 1; i < processDetails.size(); i++) {
            ProcessTraces temp = processDetails.get(i);
            // Each trace after the first needs a non-null actId, because equals is called on it. A
            // null first actId simply never matches.
            String assigneetemp = temp.getActId();
            // For actIds [A, A, af_initiatetask, af_initiatetask, B, A] the result is [[A, A],
            // [init], [init], [B], [A]]. Only adjacent traces merge, and repeated initiate tasks
            // each get their own group.
            if (assigneetemp.equals(assignee)) {
                if (!"af_initiatetask".equals(assigneetemp)) {
                    arrayList1.add(temp);
                } else {
                    arrayList1 = new ArrayList<ProcessTraces>();
                    arrayList1.add(processDetails.get(i));
                    finalList.add(arrayList1);
                    assignee = assigneetemp;
                }
            } else {
                arrayList1 = new ArrayList<>();
                arrayList1.add(processDetails.get(i));
                finalList.add(arrayList1);
                assignee = assigneetemp;
            }
        }
        return finalList;
    }

}
