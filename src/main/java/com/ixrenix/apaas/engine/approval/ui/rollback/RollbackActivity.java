/*
 * Lets the user pick the node an approval is sent back to, and returns that node's key to the
 * calling screen. The caller passes the process detail as JSON under PROCESS_DETAIL_PARAM. On the
 * first resume it is parsed, and its task key and process instance id are used to fetch the
 * rollback nodes. The nodes fill listData, which RollbackAdapter shares. A tap, or a response with
 * exactly one node, ends the screen with SELECT_RESULT_CODE and the chosen key under
 * SELECT_FALL_BACK_KEY_RESULT.
 */
package com.ixrenix.apaas.engine.approval.ui.rollback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.ui.InsetDecoration;
import com.ixrenix.apaas.engine.approval.ui.RecyclerItemClickListener;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class RollbackActivity extends NavigationActivity {

    /** 选择到的人员信息 */
    public static final String SELECT_PERSION_RESULT = "SELECT_PERSION_RESULT";
    /**
     * Result extra that carries the chosen node key back to the caller.
     */
    public static final String SELECT_FALL_BACK_KEY_RESULT = "SELECT_FALL_BACK_KEY_RESULT";
    /**
     * Passed to setResult as the result code, so callers compare against this value rather than
     * RESULT_OK.
     */
    public static final int SELECT_RESULT_CODE = 1234;
    public static final String PROCESS_DETAIL_PARAM = "PROCESS_DETAIL_PARAM";

    ProcessDetail processDetail = null;

    private RecyclerView mainList;
    /**
     * The same list instance the adapter reads. Change it in place rather than replacing it, or
     * the adapter keeps showing the old list.
     */
    private ArrayList<RollbackNode> listData;

    private ApprovalManager approvalManager = new ApprovalManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.approval_activity_rollback);

        getNavigationBar().setTitle(MultiLanguageKt.translate("回退节点"));

        mainList = findViewById(R.id.rollback_list);
        mainList.setLayoutManager(getLinearLayoutManager());
        mainList.setHasFixedSize(true);
        listData = new ArrayList<>();
        RollbackAdapter rollbackAdapter = new RollbackAdapter(listData);
        mainList.setAdapter(rollbackAdapter);
        mainList.addItemDecoration(new InsetDecoration(this));
        mainList.addOnItemTouchListener(
            new RecyclerItemClickListener(
                this,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int postion) {
                        handleOnItemClick(view, postion);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 将之前已经启动的请求停止掉
        approvalManager.cancel();
    }

    @Override
    public void onResumeLoadData(boolean isFirst) {
        // Nodes are fetched only once; later resumes keep the current list.
        if (!isFirst) {
            return;
        }
        // 获取原始审批的原始数据
        String detailParam = getIntent().getStringExtra(PROCESS_DETAIL_PARAM);
        processDetail = new Gson().fromJson(detailParam, ProcessDetail.class);
        String taskKey = processDetail.getTaskKey();
        String processInstanceId = processDetail.getProcessInstanceId();

        openProgress(MultiLanguageKt.translate("正在加载数据"));
        // 通过审批详情提供的流程实例id和节点key来获取审批回退节点列表
        approvalManager.getFallackNodeList(
            taskKey,
            processInstanceId,
            new CompletionCallback<RollbackNode[]>() {
                @Override
                public void successHandler(RollbackNode[] response) {
                    closeProgress();
                    // An empty response leaves the list as it was.
                    if (response.length > 0) {
                        listData.clear();
                        listData.addAll(Arrays.asList(response));
                        mainList.getAdapter().notifyDataSetChanged();
                    }
                    // Runs after the list is filled, because handleOnItemClick reads position 0
                    // from listData. Its view argument is not read, so null is passed.
                    if (response.length == 1) {
                        // 回退节点只有一个时，直接选择这个回退节点
                        handleOnItemClick(null, 0);
                    }
                }

                @Override
                public void failHandler(Exception e) {
                    closeProgress();
                    ExceptionAlertKt.showExceptionAlert(RollbackActivity.this, e);
                }
            });
    }

    private LinearLayoutManager getLinearLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    private void handleOnItemClick(View view, int position) {
        // position must be a valid index into listData, which holds the nodes in the order the
        // server returned them.
        String nodeKey = listData.get(position).getNodeKey();
        // 给上级页面返回数据
        Intent data = new Intent();
        data.putExtra(SELECT_FALL_BACK_KEY_RESULT, nodeKey);
        RollbackActivity.this.setResult(SELECT_RESULT_CODE, data);
        this.finishActivity();
    }
}
