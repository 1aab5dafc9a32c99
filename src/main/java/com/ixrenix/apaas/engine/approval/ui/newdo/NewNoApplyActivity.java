package com.ixrenix.apaas.engine.approval.ui.newdo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.approval.ApprovalFormPageKt;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache;
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri;
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.ClientUi;
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.UiConfig;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.step.HandlePersonStep;
import com.ixrenix.apaas.engine.approval.step.HandlePersonType;
import com.ixrenix.apaas.engine.approval.step.NextApplyStep;
import com.ixrenix.apaas.engine.approval.step.PredictApplyStep;
import com.ixrenix.apaas.engine.approval.step.ReviewApplyStep;
import com.ixrenix.apaas.engine.approval.ui.history.TimeLineActivity;
import com.ixrenix.apaas.engine.approval.ui.selectperson.PersonSelectActivity;
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList;
import com.ixrenix.apaas.engine.approvalservice.ProcessDetailInterface;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation;
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback;
import com.ixrenix.apaas.engine.pagecache.PageCacheManager;
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * 待审核流程页
 */
public class NewNoApplyActivity extends NavigationActivity implements FormPage2Callback, ProcessDetailInterface {

    /**
     * Container looked up in onCreate and handed back from renderBodyToView, so the form page
     * draws its body into this view.
     */
    FormDynamicView rootView;
    /**
     * Form page created by loadForm inside initPage; it stays null until that succeeds, which is
     * why onDestroy and onBackPressed check it.
     */
    FormPage2 page;
    /**
     * Submit button; it is hidden in onCreate and made visible by initPage only when the loaded
     * task has not been handled yet.
     */
    Button button;
    /**
     * Current user's code from the stored login info; showBtnAbandon and showBtnDelete compare it
     * with applyUserCode so that only the applicant gets those buttons.
     */
    private String mbcode;
    /**
     * Applicant code, status name and instance name all come from intent extras in initGetMobileUi
     * and feed the button rules and dialog texts.
     */
    private String applyUserCode;
    private String statusName;
    private String processInstanceName;

    //处理逻辑
    private ApprovalManager approvalManager = new ApprovalManager();
    /**
     * Holds the process detail once the load succeeds, both typed and as a raw map; most actions
     * read it back through getProcessDetail and stop with an error while it is still null.
     */
    ReviewApplyStep reviewApplyStep = new ReviewApplyStep(approvalManager);
    /**
     * Besides calling the prediction service, this step keeps the predicted PersonDescri and the
     * form values, and applyProcess later reads both back.
     */
    PredictApplyStep predictApplyStep = new PredictApplyStep(approvalManager);
    /**
     * Turns a PersonDescri into a handling type plus a string; handleOnPerson switches on the
     * result.
     */
    HandlePersonStep handlePersonStep = new HandlePersonStep();
    /**
     * Performs the final submit, terminate and delete calls; the steps that take a manager all
     * share approvalManager, which is cancelled in onDestroy.
     */
    NextApplyStep nextApplyStep = new NextApplyStep(approvalManager);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply new_approval_page and next here, and also button_abandon and
        // button_delete, which initPage looks up later.
        setContentView(R.layout.approval_activity_new_do);
        rootView = findViewById(R.id.new_approval_page);
        button = findViewById(R.id.next);

        button.setText(MultiLanguageKt.translate(getResources().getString(R.string.submit)));
        // Stays hidden until initPage knows whether the task is already handled.
        button.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is cancelled every time, but the page can be unbound only if loading had
        // created it.
        approvalManager.cancel();
        if (page == null) {
            return;
        }
        page.unbinding();
    }

    @Override
    public void onResumeLoadData(boolean isFirst) {
        // Loads only on the first resume, so returning from the person selector or the history
        // screen keeps the current form and its entered values.
        if (!isFirst) {
            return;
        }
        initGetMobileUi();
    }

    //废弃流程
    private String abandonComments = "";
    /**
     * Filled in by initPage from the task's UI actions; an empty abandon code keeps the terminate
     * button hidden, and an empty delete code chooses the old delete path.
     */
    private String abandonlogiccode = "";
    private String deletelogiccode = "";

    /**
     * Terminates the process: it collects the form's business values through the submit action,
     * then sends them with the comment typed in the dialog to nextApplyStep, which reports to the
     * shared completionCallback.
     */
    private void applyAbandonProcess() {

        try {
            ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
            if (processDetail == null) {
                showError("参数异常，审批详情参数异常");
                return;
            }
            String taskSubmitCode = processDetail.getTaskUiConfig().getMobileui().getSubmitbuttoncode();
            // The pair's second element holds the collected form values; any exception from
            // preparing the action is caught below and its message shown, or "提交失败" when the
            // message is empty.
            Pair<?, ?> fetched = ApprovalFormPageKt.prepareExceASubmitAction(page, taskSubmitCode);
            FetchedValue bizValue = (FetchedValue) fetched.getSecond();

            nextApplyStep.applyAbandonProcess(processDetail, bizValue, abandonComments, completionCallback);
        } catch (Exception e) {
            e.printStackTrace();
            showError(TextUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());

        }
    }

    /**
     * 无删除逻辑编码时删除流程
     */
    private void applyOldDeleteProcess() {
        // Used when the task has no delete logic code, so only the process instance id is sent and
        // no form values are collected.
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        if (processDetail == null) {
            showError("参数异常，审批详情参数异常");
            return;
        }
        // Opened before the request; both handlers below close it.
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在提交数据"));
        String processInstanceId = processDetail.getProcessInstanceId();
        nextApplyStep.applyOldDeleteProcess(processInstanceId, new CompletionCallback<Boolean>() {

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                if (e instanceof BizHttpBusinessException) {
                    BizHttpBusinessException be = (BizHttpBusinessException) e;
                    // A business error with code "404" shows a dedicated tip, and every other
                    // failure goes to the generic exception alert.
                    if ("404".equals(be.getCode())) {
                        TipDialog.Companion.showError(NewNoApplyActivity.this, "请更新流程服务");
                        return;
                    }
                }
                ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, e);
            }

            @Override
            public void successHandler(Boolean isSuccess) {
                ProgressDialog.Continue.INSTANCE.close();
                GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey);
                if (!finishToActivity("ApprovalTodoListActivity")) {
                    finishActivity();
                }
            }
        });
    }

    /**
     * Delete path used when a delete logic code exists; like submit, it first collects the form's
     * business values and then reports to completionCallback.
     */
    private void applyNewDeleteProcess() {

        try {
            ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
            if (processDetail == null) {
                showError("参数异常，审批详情参数异常");
                return;
            }
            String taskSubmitCode = processDetail.getTaskUiConfig().getMobileui().getSubmitbuttoncode();
            Pair<?, ?> fetched = ApprovalFormPageKt.prepareExceASubmitAction(page, taskSubmitCode);

            FetchedValue bizValue = (FetchedValue) fetched.getSecond();

            ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在提交数据"));
            nextApplyStep.applyNewDeleteProcess(processDetail, bizValue, completionCallback);
        } catch (Exception e) {
            e.printStackTrace();
            showError(TextUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());

        }
    }

    private CompletionCallback completionCallback = new CompletionCallback<ApplyProcessInstance>() {
        @Override
        public void successHandler(ApplyProcessInstance instance) {
            ProgressDialog.Continue.INSTANCE.close();
            GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey);
            if (!finishToActivity("ApprovalTodoListActivity")) {
                finishActivity();
            }
        }

        @Override
        public void failHandler(Exception e) {
            ProgressDialog.Continue.INSTANCE.close();
            ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, e);
        }
    };


    //提交流程开始
    private void actionOnClick() {
        // First stage of submit: it collects the form values through the configured submit button
        // code, then asks for the next handler.
        try {
            ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
            if (processDetail == null) {
                showError("参数异常，审批详情参数异常");
                return;
            }
            String taskSubmitCode = processDetail.getTaskUiConfig().getMobileui().getSubmitbuttoncode();
            Pair<?, ?> fetched = ApprovalFormPageKt.prepareExceASubmitAction(page, taskSubmitCode);

            FetchedValue bizValue = (FetchedValue) fetched.getSecond();
            predictNextStepInfo(processDetail, bizValue);

        } catch (Exception e) {
            showError(TextUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());
        }
    }


    /**
     * 预测下一步处理人
     */
    protected void predictNextStepInfo(ProcessDetail processDetail, FetchedValue bizValue) {
        // On success the dialog closes after a 500L delay before the handler result is processed;
        // on failure it closes at once and an alert is shown.
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在提交数据"));
        predictApplyStep.predictNextStepInfo(processDetail, bizValue, new CompletionCallback<PersonDescri>() {
            @Override
            public void successHandler(PersonDescri personDescri) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                handleOnPerson(personDescri);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, e);
            }
        });
    }

    /**
     * 预测下一步处理人成功后，处理人
     */
    private void handleOnPerson(PersonDescri personDescri) {

        // SELECTEDPERSON, JOIN and END submit with the returned string as the next member id,
        // CHOICEPERSONS opens the selector with the full PersonDescri, and ERROR shows a message.
        // Any other type does nothing.
        Pair<HandlePersonType, String> result = handlePersonStep.handlerPerson(personDescri);

        switch (result.getFirst()) {
            case SELECTEDPERSON:
            case JOIN:
                applyProcess(result.getSecond());
                break;

            case CHOICEPERSONS:
                startSelectActivity(personDescri);
                break;
            case END:
                applyProcess(result.getSecond());
                break;
            case ERROR:
                showError(MultiLanguageKt.translate(getResources().getString(R.string.error_get_nextperson)));
                break;
        }
    }

    /**
     * 获取移动布局UI
     */
    protected void initGetMobileUi() {
        // These fields must be set before initPage runs, because the button rules read them.
        mbcode = getMbcode();
        applyUserCode = getIntent().getStringExtra("af_applyusercode");
        processInstanceName = getIntent().getStringExtra("af_processinstancename");
        statusName = getIntent().getStringExtra("af_statusname");
        String processInstanceId = getIntent().getStringExtra("af_processinstanceid");
        String taskId = getIntent().getStringExtra("af_taskid");
        String taskKey = getIntent().getStringExtra("af_taskkey");
        String processDefinId = getIntent().getStringExtra("af_processdefineid");

        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));

        // The detail is requested using the four intent extras; on success initPage builds the
        // screen, and on failure only an alert is shown.
        reviewApplyStep.getFlowStepDetail(processInstanceId, taskId, taskKey, processDefinId, new CompletionCallback<ProcessDetail>() {
            @Override
            public void successHandler(ProcessDetail detail) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                initPage(detail);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, e);
            }
        });

    }



    private void initPage(ProcessDetail processDetail) {
        ClientUi mobileui = processDetail.getTaskUiConfig().getMobileui();
        /*
        1.初始化标题
        2.初始化表单，对表单无按钮、状态隐藏等逻辑
         */
        String pageTitle = processDetail.getProcessDefineName();
        // The navigation title is the process definition name, not the instance name.
        getNavigationBar().setTitle(pageTitle);

        try {
            page = loadForm(processDetail);
            String taskSubmitCode = mobileui.getSubmitbuttoncode();
            String displaynone = "hidden";
            String intParam = "1";

            ApprovalFormPageKt.setViewModel(page, taskSubmitCode, displaynone, intParam);

            // A handled task keeps the submit button hidden; getInitValue also loads such a task's
            // form as read-only.
            boolean hasHandle = processDetail.getHasHandle();
            if (hasHandle) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
            button.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    actionOnClick();
                }
            });
            //审批历史
            getNavigationBar().setHiddenRightButton(false);
            getNavigationBar().setRightButton(MultiLanguageKt.translate("审批历史"));

            getNavigationBar().setRightButton(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    startHistoryActivity();
                }
            });

            // The dialog view is inflated once and reused every time the terminate dialog opens,
            // so text typed earlier is still there when it reopens.
            View tipView = LayoutInflater.from(this).inflate(R.layout.dialog_abandon_submit, null);
            EditText etAbandonComment = tipView.findViewById(R.id.et_comment);
            TextView tvDescription = tipView.findViewById(R.id.tv_description);
            TextView tvTitle = tipView.findViewById(R.id.tv_title);
            TextView tvError = tipView.findViewById(R.id.tv_error);
            etAbandonComment.setHint("请输入终止原因");
            tvDescription.setText("您确定要终止\"" + processInstanceName + "\"的事项吗？");
            tvTitle.setText("终止原因");
            tvError.setText("请填写终止原因");
            etAbandonComment.addTextChangedListener(new TextWatcher() {
                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing any non-empty text hides the "请填写终止原因" error.
                    if (!TextUtils.isEmpty(s.toString())) {
                        tvError.setVisibility(View.GONE);
                    }

                }
            });
            //abandon
            Button button_abandon = findViewById(R.id.button_abandon);
            // This must be assigned before showBtnAbandon runs, because that rule requires a
            // non-empty abandon code.
            abandonlogiccode = getAbandonLogicCode(processDetail);
            boolean canShowBtnAbandon = showBtnAbandon(processDetail);

            button_abandon.setVisibility(canShowBtnAbandon ? View.VISIBLE : View.GONE);
            button_abandon.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The error line is reset on each open. Confirming with an empty comment shows
                    // the error and returns without dismissing, so the dialog stays open for
                    // input.
                    tvError.setVisibility(View.GONE);
                    TipDialog.Companion.showAsk(NewNoApplyActivity.this, "请确认", tipView, (type, dialog) -> {
                        if (type == TipDialog.ButtonType.POSITIVE) {
                            abandonComments = etAbandonComment.getText().toString();
                            if (TextUtils.isEmpty(abandonComments)) {
                                tvError.setVisibility(View.VISIBLE);
                                return null;
                            }
                            dialog.dismiss();
                            applyAbandonProcess();

                        }
                        if (type == TipDialog.ButtonType.NEGATIVE) {
                            dialog.dismiss();
                        }
                        return null;
                    });

                }
            });

            //delete
            Button buttonDelete = findViewById(R.id.button_delete);
            // Read again when the delete is confirmed to choose between the old and new delete
            // paths.
            deletelogiccode = getDeleteLogicCode(processDetail);
            boolean canShowBtnDel = showBtnDelete(processDetail);
            buttonDelete.setVisibility(canShowBtnDel ? View.VISIBLE : View.GONE);
            buttonDelete.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    String content = "您确定要删除\"" + processInstanceName + "\"的待办事项吗？";

                    TipDialog.Companion.showTip(
                            NewNoApplyActivity.this,
                            "提示",
                            content,
                            "确定",
                            "取消",
                            null,
                            (buttonTYpe) -> {
                                // Only the positive button deletes; with an empty code only the
                                // instance id is sent, otherwise the form values are collected as
                                // well.
                                if (buttonTYpe == TipDialog.ButtonType.POSITIVE) {
                                    if (TextUtils.isEmpty(deletelogiccode)) {
                                        applyOldDeleteProcess();
                                    } else {
                                        applyNewDeleteProcess();
                                    }
                                }
                                return null;
                            }
                    );

                }
            });

        } catch (Exception exc) {
            // Any setup failure, including PageNotFoundException from loadForm, shows "加载表单失败".
            exc.printStackTrace();
            showError(MultiLanguageKt.translate("加载表单失败"));
        }
    }

    private FormPage2 loadForm(ProcessDetail processDetail) throws Exception {

        // The page code comes from the mobile UI config, and a null page from startAPage becomes a
        // PageNotFoundException.
        String pageCode = processDetail.getTaskUiConfig().getMobileui().getPagecode();
        FormPage2 page = FormPageNavigation.INSTANCE.startAPage(pageCode);

        if (page == null) {
            // page not be found.
            throw new PageNotFoundException(pageCode);
        }

        // Navigation params are set before the page is bound to this activity as its callback.
        page.setNavigationParams(getInitValue(processDetail));
        page.binding(this);

        return page;
    }

    /**
     * Builds {"__linkparam": {propertyName: businessKey, "__pagestatus": status}}; for example, a
     * handled task gives status "3" (read-only), and an unhandled one gives "2".
     */
    private Map<String, Map> getInitValue(ProcessDetail processDetail) {
        //load ui for businessObject.
        Map<String, String> data = new HashMap<>();

        String propertyName = processDetail.getTaskUiConfig().getMobileui().getBusinessobjpropertyname();
        String businessKey = processDetail.getBusinessKey();
        data.put(propertyName, businessKey);

        String PAGE_STATUS = "__pagestatus";
        String PAGE_STATUS_DESIGNED = "2";
        String PAGE_STATUS_READONLY = "3";

        if (processDetail.getHasHandle()) {
            data.put(PAGE_STATUS, PAGE_STATUS_READONLY);
        } else {
            data.put(PAGE_STATUS, PAGE_STATUS_DESIGNED);

        }

        Map<String, Map> params = new HashMap<>();
        params.put("__linkparam", data);
        return params;
    }



    /*
    TimeLineActivity
     */
    private void startHistoryActivity() {
        // The raw detail map is serialized with Gson and passed to TimeLineActivity as a JSON
        // string extra.
        Map detail = reviewApplyStep.getProcessDetailRaw();


        if (detail == null) {

            showError("参数错误，审批详情参数异常");
            return;
        }

        Intent intent = new Intent(NewNoApplyActivity.this, TimeLineActivity.class);

        intent.putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, new Gson().toJson(detail));

        startActivity(intent);

    }

    /*
    PersonSelectActivity
     */
    private void startSelectActivity(PersonDescri personDescri) {
        Intent intent = new Intent(NewNoApplyActivity.this, PersonSelectActivity.class);

        // The person list travels to the selector through the ApprovalCache singleton, not through
        // the intent; 666 is the request code.
        ApprovalCache.INSTANCE.setPersonDescri(personDescri);

        startActivityForResult(intent, 666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code and non-null data are checked, not the request code; the
        // "person_selected" extra becomes the next member id.
        if (PersonSelectActivity.SELECT_RESULT_CODE == resultCode && data != null) {
            String itemValue = data.getStringExtra("person_selected");
            applyProcess(itemValue);
        }

    }

    /*
    提交流程
     */
    private void applyProcess(String nextStepMemberId) {
        // All three values must exist: the detail from loading, and the person and form values
        // from a successful prediction.
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        PersonDescri personDescri = predictApplyStep.getPersonDescri();
        FetchedValue bizValue = predictApplyStep.getBizValue();

        if (processDetail == null || bizValue == null || personDescri == null) {
            showError("参数异常");
            return;
        }

        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate(getResources().getString(R.string.uploading_data)));

        nextApplyStep.applyProcess(processDetail, bizValue, personDescri, nextStepMemberId, new CompletionCallback<ApplyProcessInstance>() {
            @Override
            public void successHandler(ApplyProcessInstance instance) {
                ProgressDialog.Continue.INSTANCE.close();
                PageCacheManager.INSTANCE.deleteCache(page.getFormID());
                GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey);
                if (!finishToActivity("ApprovalTodoListActivity")) {
                    finishActivity();
                }
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();

                ExceptionAlertKt.showExceptionAlert(NewNoApplyActivity.this, e);
            }
        });

    }

    @Override
    public Activity getActivity() {
        // Returns null once the activity is destroyed or finishing, so callers can tell it is no
        // longer usable.
        if (isDestroyed() || isFinishing()) {
            return null;
        }
        return this;
    }

    @Override
    public View renderBodyToView() {
        return rootView;
    }

    /**
     * No-op: the navigation bar title is set in initPage instead.
     */
    @Override
    public void renderPageTitle(Object anyElement) {

    }

    /**
     * No-op: the page menu is not shown on this screen.
     */
    @Override
    public void renderPageMenu(View view) {

    }

    @Override
    public Map<String, Object> getProcessDetail() {

        // Returns the raw detail map, or null before loading has succeeded.
        Map<String, Object> map = reviewApplyStep.getProcessDetailRaw();
        if (map == null) {
            return null;
        }

        return map;
    }

    private boolean showBtnAbandon(ProcessDetail processDetail) {
        // The terminate button needs all of these: the task key is "af_initiatetask", the current
        // user is the applicant, the status is not "草稿", the task is neither handled nor ended,
        // and an abandon code exists. A draft therefore never shows it.
        boolean isApplyer = "af_initiatetask".equals(processDetail.getTaskKey());
        return isApplyer && TextUtils.equals(mbcode, applyUserCode) && !"草稿".equals(statusName) && !processDetail.getHasHandle() && !processDetail.getHasEnd() && !TextUtils.isEmpty(abandonlogiccode);
    }

    private boolean showBtnDelete(ProcessDetail processDetail) {

        boolean isApplyer = "af_initiatetask".equals(processDetail.getTaskKey());
        // Same rule as terminate, except that the status must equal "草稿" and no logic code is
        // required; the two buttons therefore never show together.
        return isApplyer && TextUtils.equals(mbcode, applyUserCode) && "草稿".equals(statusName) && !processDetail.getHasHandle() && !processDetail.getHasEnd();
    }

    private String getAbandonLogicCode(ProcessDetail processDetail) {
        UiConfig uiConfig = processDetail.getTaskUiConfig();
        // Returns an empty string when the task has no UI config, which keeps the terminate button
        // hidden.
        return uiConfig != null ? uiConfig.getActions().getAbandonlogiccode() : "";
    }

    private String getDeleteLogicCode(ProcessDetail processDetail) {
        UiConfig uiConfig = processDetail.getTaskUiConfig();
        return uiConfig != null ? uiConfig.getActions().getDeletelogiccode() : "";
    }

    private String getMbcode() {

        try {
            // Parses the last login's account JSON; any failure, or a null account, yields "".
            AccountInfo accountInfo = AccountInfo.Companion.fromJSON(new JSONObject(UserInfoDB.getLastLoginInfo().getAccountInfoStr()));
            return accountInfo != null ? accountInfo.getMbCode() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onBackPressed() {

        if (page != null) {
            // The page decides through the callback whether it may close, and the activity
            // finishes only on true; without a page it finishes at once.
            page.tryToClosePage((b) -> {
                if (b) {
                    finishActivity();
                }
                return null;
            });
        } else finishActivity();

    }
}
