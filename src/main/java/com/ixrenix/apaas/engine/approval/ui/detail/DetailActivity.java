/*
 * Shows one approval task and lets the user act on it. On the first resume it fetches the process
 * detail through the review step, loads the configured form page into this layout, and reveals
 * only the action buttons that the detail's choices allow. An action reads the form's submit
 * values and the typed opinion, then branches. Agree and reject predict the next handler, rollback
 * opens a node picker, abort submits at once, and withdraw first asks for a reason. Handler
 * descriptions are resolved directly or through a person picker whose result returns in
 * onActivityResult. Successful submissions all end in the shared completion callback, which
 * refreshes the to-do list and closes the screen.
 */
package com.ixrenix.apaas.engine.approval.ui.detail;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.approval.ApprovalFormPageKt;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache;
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance;
import com.ixrenix.apaas.engine.newapproval.model.detail.Choice;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri;
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.UiConfig;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOpinion;
import com.ixrenix.apaas.engine.approval.step.ApprovalOptions;
import com.ixrenix.apaas.engine.approval.step.HandlePersonStep;
import com.ixrenix.apaas.engine.approval.step.HandlePersonType;
import com.ixrenix.apaas.engine.approval.step.NextApplyStep;
import com.ixrenix.apaas.engine.approval.step.PredictApplyStep;
import com.ixrenix.apaas.engine.approval.step.ReviewApplyStep;
import com.ixrenix.apaas.engine.approval.step.RollbackApplyStep;
import com.ixrenix.apaas.engine.approval.ui.history.TimeLineActivity;
import com.ixrenix.apaas.engine.approval.ui.rollback.RollbackActivity;
import com.ixrenix.apaas.engine.approval.ui.selectperson.PersonSelectActivity;
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList;
import com.ixrenix.apaas.engine.approvalservice.ProcessDetailInterface;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation;
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * Hosts a FormPage2, supplying the activity and the body view the page renders into. As a
 * ProcessDetailInterface it exposes the raw detail map fetched by reviewApplyStep.
 */
public class DetailActivity extends NavigationActivity implements FormPage2Callback, ProcessDetailInterface {

    private static final String TAG = "DetailActivity";
    /**
     * 待办
     */
    public static final String TO_DO = "0";
    /**
     * 办过
     */
    public static final String HAD_DO = "1";

    //流程详情进入标识
    public static final String DETAIL_PROCESS_INSTANCE_ID = "af_processinstanceid";
    /**
     * Intent extra keys. The four id keys are read in onResumeLoadData, where a missing one
     * becomes an empty string; the user, name and status keys are read in onCreate.
     */
    public static final String DETAIL_PROCESS_DEFINE_ID = "af_processdefineid";
    public static final String DETAIL_TASK_ID = "af_taskid";
    public static final String DETAIL_TASK_KEY = "af_taskkey";
    public static final String DETAIL_APPLY_USER_KEY = "af_applyusercode";
    public static final String DETAIL_PROCESS_INSTANCE_NAME = "af_processinstancename";
    public static final String DETAIL_STATUSNAME_KEY = "af_statusname";
    /**
     * Compared with TO_DO in getInitValue, where a missing or empty flow type is treated the same
     * as TO_DO.
     */
    public static final String DETAIL_FLOW_TYPE = "flow_type";

    /**
     * Every approval step below except handlePersonStep is built on this single manager instance.
     */
    private ApprovalManager approvalManager = new ApprovalManager();

    /**
     * Later methods read the fetched detail back through getProcessDetail or getProcessDetailRaw
     * and stop with an error message when it returns null, so nothing can be submitted before the
     * first fetch succeeds.
     */
    ReviewApplyStep reviewApplyStep = new ReviewApplyStep(approvalManager);
    PredictApplyStep predictApplyStep = new PredictApplyStep(approvalManager);
    RollbackApplyStep rollbackApplyStep = new RollbackApplyStep(approvalManager);
    NextApplyStep nextApplyStep = new NextApplyStep(approvalManager);
    HandlePersonStep handlePersonStep = new HandlePersonStep();

    /**
     * These views are all hidden in onCreate; initPageUi and arrangeButton decide which ones
     * appear once the detail arrives.
     */
    LinearLayout editContainer;
    LinearLayout buttonContainer;
    FormDynamicView rootView;
    Button buttonApproval;
    Button buttonReject;
    Button buttonAbort;
    Button buttonRollBack;
    Button buttonWithdraw;
    EditText commentsEditText;

    /**
     * startNextStep fills bizValue and approvalOpinion, and applyProcess and applyWithDrawProcess
     * refuse to run while either is null, so every submission must pass through startNextStep
     * first.
     */
    FetchedValue bizValue;
    ApprovalOpinion approvalOpinion;
    FormPage2 page;

    /**
     * Compared with applyUserCode in showBtnWithDraw, so only the applicant sees the withdraw
     * button.
     */
    private String mbcode;//当前用户code
    private String applyUserCode;//申请人code
    private String processInstanceName;//流程名称
    private String statusName;//状态，草稿单
    private String flowType;//流程类型，待办或办过

    /**
     * Filled by initPageUi; an empty code keeps the withdraw button hidden. withDrawComments holds
     * the reason typed in the withdraw dialog until applyWithDrawProcess sends it.
     */
    private String withdrawlogiccode = "";
    private String withDrawComments = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no account info, mbcode stays null and the applicant comparison in showBtnWithDraw
        // is made against null.
        if (UserInfo.Companion.getAccountInfo() != null) {
            mbcode = UserInfo.Companion.getAccountInfo().getMbCode();
        }
        applyUserCode = getIntent().getStringExtra(DETAIL_APPLY_USER_KEY);
        processInstanceName = getIntent().getStringExtra(DETAIL_PROCESS_INSTANCE_NAME);
        statusName = getIntent().getStringExtra(DETAIL_STATUSNAME_KEY);
        flowType = getIntent().getStringExtra(DETAIL_FLOW_TYPE);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.approval_activity_detail);

        editContainer = findViewById(R.id.approval_edit_container);
        buttonContainer = findViewById(R.id.button_container);
        rootView = findViewById(R.id.detail_approval_page);
        buttonApproval = findViewById(R.id.button_approval);
        buttonReject = findViewById(R.id.button_reject);
        buttonRollBack = findViewById(R.id.button_roll_abck);
        buttonAbort = findViewById(R.id.button_abort);
        commentsEditText = findViewById(R.id.comment);
        TextView textView2 = findViewById(R.id.textView2);
        textView2.setText(MultiLanguageKt.translate(getResources().getString(R.string.approval_advice)));
        commentsEditText.setHint(MultiLanguageKt.translate(getResources().getString(R.string.enter_approval_advice)));

        buttonApproval.setText(MultiLanguageKt.translate(getResources().getString(R.string.agree)));
        buttonReject.setText(MultiLanguageKt.translate(getResources().getString(R.string.disagree)));
        buttonRollBack.setText(MultiLanguageKt.translate(getResources().getString(R.string.roll_back)));
        buttonAbort.setText(MultiLanguageKt.translate(getResources().getString(R.string.abort)));

        // Placeholder title; initPageUi replaces it with the process definition name once the
        // detail loads.
        getNavigationBar().setTitle("审批详情");
        editContainer.setVisibility(View.GONE);
        // Each button passes exactly one ApprovalOptions value to startNextStep, which does all
        // the routing.
        buttonApproval.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startNextStep(ApprovalOptions.AGREE);
            }
        });
        buttonApproval.setVisibility(View.GONE);
        buttonReject.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startNextStep(ApprovalOptions.REJECT);
            }
        });
        buttonReject.setVisibility(View.GONE);
        buttonAbort.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startNextStep(ApprovalOptions.ABORT);
            }
        });
        buttonAbort.setVisibility(View.GONE);
        buttonRollBack.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startNextStep(ApprovalOptions.ROLLBACK);
            }
        });
        buttonRollBack.setVisibility(View.GONE);
    }

    @Override
    public void onResumeLoadData(boolean isFirstLoad) {

        // Only the first load fetches. Returning from the person picker, rollback screen or
        // history therefore keeps the current page, buttons and typed opinion instead of
        // rebuilding them.
        if(!isFirstLoad){
            return;
        }

        // Missing extras become empty strings, so the fetch never receives null ids.
        String processInstanceId = getIntent().getStringExtra(DETAIL_PROCESS_INSTANCE_ID) == null ? "" : getIntent().getStringExtra(DETAIL_PROCESS_INSTANCE_ID);
        String taskId = getIntent().getStringExtra(DETAIL_TASK_ID) == null ? "" : getIntent().getStringExtra(DETAIL_TASK_ID);
        String taskKey = getIntent().getStringExtra(DETAIL_TASK_KEY) == null ? "" : getIntent().getStringExtra(DETAIL_TASK_KEY);
        String processDefineId = getIntent().getStringExtra(DETAIL_PROCESS_DEFINE_ID) == null ? "" : getIntent().getStringExtra(DETAIL_PROCESS_DEFINE_ID);

        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        reviewApplyStep.getFlowStepDetail(processInstanceId, taskId, taskKey, processDefineId, new CompletionCallback<ProcessDetail>() {
            @Override
            public void successHandler(ProcessDetail data) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                // Builds the form and buttons from the fetched detail. On failure, page stays null
                // and onBackPressed finishes directly.
                initPageUi(data);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(DetailActivity.this, e);
            }
        });

    }

    /**
     * Any exception inside, such as a missing form page or a null UI config, is caught at the end
     * and shown as a load failure. The steps after the throw are skipped, so the action buttons
     * stay hidden.
     */
    private void initPageUi(ProcessDetail processDetail) {
        UiConfig currentUiConfig = processDetail.getTaskUiConfig();
        try {
            page = loadForm(processDetail);
            String processDefineName = processDetail.getProcessDefineName();
            if (TextUtils.isEmpty(processDefineName)) {
                processDefineName = "审批详情";
            }
            getNavigationBar().setTitle(processDefineName);

            // The right button opens the approval history built from the raw detail map.
            getNavigationBar().setHiddenRightButton(false);
            getNavigationBar().setRightButton(MultiLanguageKt.translate("审批历史"));
            getNavigationBar().setRightButton(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    startHistoryActivity();
                }
            });

            // The same submit action code is read again in startNextStep to collect the form's
            // values for submission.
            String submitActionCode = currentUiConfig.getMobileui().getSubmitbuttoncode();
            ApprovalFormPageKt.setViewModel(page, submitActionCode, "hidden", "1");
            ArrayList<Choice> choices = processDetail.getChoices();
            arrangeButton(choices);

            //已办理则隐藏审批意见与操作按钮
            if (processDetail.getHasHandle()) {
                editContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
            } else {
                // When the task is not yet handled, only the opinion box is shown here; the button
                // container keeps whatever visibility arrangeButton gave it.
                editContainer.setVisibility(View.VISIBLE);
            }

            // The dialog view is inflated once per load and reused on every withdraw tap, so a
            // reason typed earlier is still there when the dialog reopens.
            View tipView = LayoutInflater.from(this).inflate(R.layout.dialog_withdraw_submit, null);
            EditText etWithDrawComment = tipView.findViewById(R.id.et_comment);
            TextView tvDes = tipView.findViewById(R.id.tv_description);
            TextView tvTitle = tipView.findViewById(R.id.tv_title);
            final TextView tvError = tipView.findViewById(R.id.tv_error);
            etWithDrawComment.setHint("请输入撤回原因");
            tvDes.setText("\"" + processInstanceName + "\"的事项正在审批中，您确定要撤回吗？");
            tvTitle.setText("撤回原因");
            tvError.setText("请填写撤回原因");
            etWithDrawComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The error label hides as soon as any text is entered. Only a positive click
                    // with an empty reason shows it again.
                    String inputContent = s.toString();
                    if (!TextUtils.isEmpty(inputContent)) {
                        tvError.setVisibility(View.GONE);
                    }
                }
            });
            buttonWithdraw = findViewById(R.id.button_withdraw);
            // The logic code must be stored before showBtnWithDraw runs, because that method reads
            // the field rather than the detail.
            withdrawlogiccode = getWithDrawLogicCode(processDetail);
            buttonWithdraw.setVisibility(showBtnWithDraw(processDetail) ? View.VISIBLE : View.GONE);
            buttonWithdraw = findViewById(R.id.button_withdraw);
            buttonWithdraw.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Clears any error left from a previous opening before the dialog is shown
                    // again.
                    tvError.setVisibility(View.GONE);
                    TipDialog.Companion.showAsk(DetailActivity.this, "请确认", tipView, (type, dialog) -> {
                        if (type == TipDialog.ButtonType.POSITIVE) {
                            withDrawComments = etWithDrawComment.getText().toString();
                            // An empty reason shows the error and returns without dismissing, so
                            // the dialog stays open for input.
                            if (TextUtils.isEmpty(withDrawComments)) {
                                tvError.setVisibility(View.VISIBLE);
                                return null;
                            }
                            dialog.dismiss();
                            // The reason was stored in withDrawComments just above, and
                            // applyWithDrawProcess reads it from there.
                            startNextStep(ApprovalOptions.WITHDRAW);
                        }
                        if (type == TipDialog.ButtonType.NEGATIVE) {
                            dialog.dismiss();
                        }
                        return null;
                    });
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            showError(MultiLanguageKt.translate("加载表单失败"));
        }
    }

    /**
     * A null or empty list hides the whole container. Otherwise choice ids "1" to "4" reveal
     * agree, reject, abort and rollback; unknown ids are ignored, and unlisted buttons stay hidden
     * from onCreate. For example, choices ("1", empty name) and ("4", "Return") show agree with
     * its default text and rollback labelled with the translation of "Return". If an id repeats,
     * the later choice's name wins.
     */
    private void arrangeButton(ArrayList<Choice> choices) {
        if (choices == null || choices.size() == 0) {
            buttonContainer.setVisibility(View.GONE);
            return;
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
        }

        for (Choice choice : choices) {
            String id = choice.getChoiceId();
            switch (id) {
                case "1":
                    buttonApproval.setVisibility(View.VISIBLE);
                    buttonApproval.setText(getChoiceName(choice.getChoiceName(), MultiLanguageKt.translate(getResources().getString(R.string.agree))));
                    break;
                case "2":
                    buttonReject.setVisibility(View.VISIBLE);
                    buttonReject.setText(getChoiceName(choice.getChoiceName(), MultiLanguageKt.translate(getResources().getString(R.string.disagree))));
                    break;
                case "3":
                    buttonAbort.setVisibility(View.VISIBLE);
                    buttonAbort.setText(getChoiceName(choice.getChoiceName(), MultiLanguageKt.translate(getResources().getString(R.string.abort))));
                    break;
                case "4":
                    buttonRollBack.setVisibility(View.VISIBLE);
                    buttonRollBack.setText(getChoiceName(choice.getChoiceName(), MultiLanguageKt.translate(getResources().getString(R.string.roll_back))));
                    break;
            }
        }
    }

    /**
     * An empty configured name falls back to the given default text, which is already translated;
     * a non-empty name is translated here.
     */
    private String getChoiceName(String choiceName, String defaultName) {
        return TextUtils.isEmpty(choiceName) ? defaultName : MultiLanguageKt.translate(choiceName);
    }

    /**
     * Looks up the page by the mobile UI page code and throws PageNotFoundException when none
     * exists. Navigation params are set before binding, so the page sees its initial values when
     * it binds to this activity.
     */
    private FormPage2 loadForm(ProcessDetail processDetail) throws Exception {
        String pgCode = processDetail.getTaskUiConfig().getMobileui().getPagecode();
        FormPage2 page = FormPageNavigation.INSTANCE.startAPage(pgCode);
        if (page == null) {
            throw new PageNotFoundException(pgCode);
        }

        Map<String, Map> mapOfInitValues = getInitValue(processDetail);
        page.setNavigationParams(mapOfInitValues);
        page.binding(this);
        return page;
    }


    /**
     * Rebuilds approvalOpinion and bizValue on every press, then routes by option. Any exception
     * is shown using its message, or a generic submit-failure text when the message is empty.
     */
    private void startNextStep(ApprovalOptions choiceId) {
        try {

            ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
            if (processDetail == null) {
                showError("参数异常，审批详情参数异常");
                return;
            }

            String submitCode = processDetail.getTaskUiConfig().getMobileui().getSubmitbuttoncode();
            // The second element of the pair is the form value that is submitted, and it is stored
            // in bizValue below.
            Pair<Boolean, FetchedValue> prepareExceASubmitAction = ApprovalFormPageKt.prepareExceASubmitAction(page, submitCode);

            Choice selectedChoice = null;
            ArrayList<Choice> choices = processDetail.getChoices();
            // Matches the option's number, as a string, against each choice id; the last match
            // wins. If nothing matches, the opinion carries a null choice.
            for (Choice choice : choices) {
                if (choice.getChoiceId().equals("" + choiceId.getI())) {
                    selectedChoice = choice;
                }
            }

            String comment = commentsEditText.getText().toString();
            comment = comment == null ? "" : comment;
            approvalOpinion = new ApprovalOpinion(comment, selectedChoice);
            bizValue = prepareExceASubmitAction.getSecond();

            // Agree and reject need the next handler predicted first. Rollback goes through
            // RollbackActivity, abort submits directly, and withdraw uses the dialog reason.
            if (choiceId == ApprovalOptions.AGREE || choiceId == ApprovalOptions.REJECT) {
                predictNextStepInfo(processDetail, bizValue, approvalOpinion);
            } else if (choiceId == ApprovalOptions.ROLLBACK) {

                Intent intent = new Intent(this, RollbackActivity.class);
                Gson gson = new Gson();
                intent.putExtra("PROCESS_DETAIL_PARAM", gson.toJson(processDetail));
                // The result is dispatched in onActivityResult by RollbackActivity's result code,
                // not by this request code.
                startActivityForResult(intent, 1234);

            } else if (choiceId == ApprovalOptions.ABORT) {
                // Abort requires a typed opinion. It then submits with an empty next-member id,
                // because no handler is predicted for it.
                if (TextUtils.isEmpty(commentsEditText.getText())) {
                    TipDialog.Companion.showToast("请填写审批意见！", rootView.getContext());
                    return;
                }
                applyProcess("");
            } else if (choiceId == ApprovalOptions.WITHDRAW) {
                applyWithDrawProcess();
            }
        } catch (Exception e) {
            showError(TextUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());
        }
    }

    /**
     * Shows progress while the next handler is predicted, then passes the returned description to
     * handleOnPerson; a failure only closes progress and shows an alert.
     */
    private void predictNextStepInfo(ProcessDetail processDetail, FetchedValue bizValue, ApprovalOpinion approvalOpinion) {
        openProgress(MultiLanguageKt.translate("正在加载数据"));
        predictApplyStep.predictNextStepInfo(processDetail, bizValue, approvalOpinion, new CompletionCallback<PersonDescri>() {
            @Override
            public void successHandler(PersonDescri data) {
                closeProgress();
                handleOnPerson(data);
            }

            @Override
            public void failHandler(Exception e) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(DetailActivity.this, e);
            }
        });
    }

    /**
     * END, SELECTEDPERSON and JOIN submit at once, using the pair's second value as the
     * next-member id. CHOICEPERSONS lets the user pick first, and ERROR shows a message without
     * submitting.
     */
    private void handleOnPerson(PersonDescri personDescri) {

        Pair<HandlePersonType, String> type = handlePersonStep.handlerPerson(personDescri);
        switch (type.getFirst()) {
            case END:
            case SELECTEDPERSON:
            case JOIN:
                applyProcess(type.getSecond());
                break;
            case CHOICEPERSONS:
                startSelectActivity(personDescri);
                break;
            case ERROR:
                showError(MultiLanguageKt.translate(getResources().getString(R.string.error_get_nextperson)));
                break;
        }
    }

    /**
     * 选择人员界面
     */
    private void startSelectActivity(PersonDescri personDescri) {
        Intent intent = new Intent(this, PersonSelectActivity.class);
        // The description is handed to the picker through ApprovalCache rather than as an intent
        // extra.
        ApprovalCache.INSTANCE.setPersonDescri(personDescri);
        startActivityForResult(intent, 666);
    }

    /**
     * 审批历史
     */
    private void startHistoryActivity() {
        // The raw map is serialized to JSON for the history screen, so the history is unavailable
        // until the first fetch succeeds.
        Map<String, Object> detailRaw = reviewApplyStep.getProcessDetailRaw();
        if (detailRaw == null) {
            showError("参数异常");
            return;
        }
        Intent intent = new Intent(this, TimeLineActivity.class);
        intent.putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, new Gson().toJson(detailRaw));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code alone, and a null data intent does nothing. A picked
        // person submits directly; a picked rollback node first fetches that node's handlers.
        if (PersonSelectActivity.SELECT_RESULT_CODE == resultCode && data != null) {
            String result = data.getStringExtra("person_selected");
            applyProcess(result);
        } else if (RollbackActivity.SELECT_RESULT_CODE == resultCode && data != null) {
            String rollbackNodeKey = data.getStringExtra("SELECT_FALL_BACK_KEY_RESULT");
            rollbackChoicePersion(rollbackNodeKey);
        }
    }

    /**
     * Asks the rollback step for the handler description of the chosen node, then resolves it
     * through handleOnPerson the same way as a predicted next step.
     */
    private void rollbackChoicePersion(String rollbackNodeKey) {
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        if (processDetail == null) {
            showError("参数异常");
            return;
        }

        rollbackApplyStep.getRollbackNodeDetail(processDetail, rollbackNodeKey, new CompletionCallback<PersonDescri>() {
            @Override
            public void successHandler(PersonDescri data) {
                closeProgress();
                handleOnPerson(data);
            }

            @Override
            public void failHandler(Exception e) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(DetailActivity.this, e);
            }
        });

    }

    /**
     * Picks the handler description by the opinion's choice id. Agree and reject use the
     * prediction, and rollback uses the rollback step's key and description. Any other choice,
     * such as abort, submits with a null description and an empty rollback key. For example, an
     * opinion whose id equals ROLLBACK.getI() sends rollbackApplyStep.getRollbackKey() along with
     * it.
     */
    private void applyProcess(String nextStepMemberID) {
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        if (approvalOpinion == null || bizValue == null || processDetail == null) {
            showError("参数异常");
            return;
        }

        PersonDescri personDescri = null;
        String rollbackKey = "";
        if (approvalOpinion.getChoiceId() == ApprovalOptions.AGREE.getI() || approvalOpinion.getChoiceId() == ApprovalOptions.REJECT.getI()) {
            personDescri = predictApplyStep.getPersonDescri();
        } else if (approvalOpinion.getChoiceId() == ApprovalOptions.ROLLBACK.getI()) {
            rollbackKey = rollbackApplyStep.getRollbackKey();
            personDescri = rollbackApplyStep.getPersonDescri();
        }
        nextApplyStep.applyProcess(processDetail, bizValue, personDescri, nextStepMemberID, approvalOpinion, rollbackKey, completionCallback);
    }

    /**
     * Also requires approvalOpinion and bizValue, which startNextStep sets just before calling
     * this, even though only the form value and reason are sent.
     */
    private void applyWithDrawProcess() {
        ProcessDetail processDetail = reviewApplyStep.getProcessDetail();
        if (approvalOpinion == null || bizValue == null || processDetail == null) {
            showError("参数异常");
            return;
        }
        nextApplyStep.applyWithDrawProcess(processDetail, bizValue, withDrawComments, completionCallback);

    }

    /**
     * Shared by both submission paths. Success posts the to-do list refresh key so its observers
     * reload. It then tries to return to the to-do list activity and finishes only this screen if
     * that returns false.
     */
    private CompletionCallback completionCallback = new CompletionCallback<ApplyProcessInstance>() {
        @Override
        public void successHandler(ApplyProcessInstance response) {

            ProgressDialog.Continue.INSTANCE.close();
            GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey);
            boolean goTodo = finishToActivity("ApprovalTodoListActivity");
            if (!goTodo) {
                finishActivity();
            }
        }

        @Override
        public void failHandler(Exception e) {
            ProgressDialog.Continue.INSTANCE.close();
            ExceptionAlertKt.showExceptionAlert(DetailActivity.this, e);
        }
    };


    /**
     * Builds the form's link params: the business key under the configured property name, plus a
     * page status. With an empty or TO_DO flow type, the initiate task or a draft status gets "2"
     * and anything else gets "3"; every other flow type gets "3". For example, flowType "1" always
     * yields "3". With no UI config, the business key is stored under an empty name.
     */
    private Map<String, Map> getInitValue(ProcessDetail processDetail) {

        Map<String, String> paramsMap = new HashMap<>();
        String displayPropertyCode = processDetail.getTaskUiConfig() == null ? "" : processDetail.getTaskUiConfig().getMobileui().getBusinessobjpropertyname();
        if (displayPropertyCode != null) {
            paramsMap.put(displayPropertyCode, processDetail.getBusinessKey());
        }

        if (TextUtils.isEmpty(flowType) || flowType.equals(TO_DO)) {
            if (processDetail.getTaskKey() != null && processDetail.getTaskKey().equals("af_initiatetask")) {
                paramsMap.put("__pagestatus", "2");
            } else {
                //草稿可编辑
                if (!TextUtils.isEmpty(statusName) && statusName.equals(MultiLanguageKt.translate(getResources().getString(R.string.draft)))) {
                    paramsMap.put("__pagestatus", "2");
                } else {
                    paramsMap.put("__pagestatus", "3");
                }
            }
        } else {
            //办过不可编辑
            paramsMap.put("__pagestatus", "3");
        }

        Map<String, Map> map = new HashMap<>();
        map.put("__linkparam", paramsMap);
        return map;
    }

    /**
     * Returns an empty code when the task has no UI config, which keeps the withdraw button
     * hidden.
     */
    private String getWithDrawLogicCode(ProcessDetail processDetail) {
        UiConfig uiConfig = processDetail.getTaskUiConfig();
        return uiConfig != null ? uiConfig.getActions().getWithdrawlogiccode() : "";
    }

    /**
     * All four conditions must hold: the user is the applicant, the task is handled, the process
     * has not ended, and a withdraw logic code exists.
     */
    private boolean showBtnWithDraw(ProcessDetail processDetail) {
        //mbCode为当前登录人，applyUserCode为申请人
        return TextUtils.equals(mbcode, applyUserCode) && processDetail.getHasHandle() && !processDetail.getHasEnd() && !TextUtils.isEmpty(withdrawlogiccode);
    }

    @Override
    public void onBackPressed() {
        // The page decides whether it may close, and the activity finishes only when the callback
        // receives true. Without a page it finishes at once.
        if (page != null) {
            page.tryToClosePage(b -> {
                if (b) finishActivity();
                return null;
            });

        } else {
            finishActivity();
        }
    }

    /**
     * Returns null once the activity is destroyed or finishing, so late callbacks from the page
     * get no activity to act on.
     */
    @Override
    public Activity getActivity() {

        if (isDestroyed() || isFinishing()) {
            return null;
        }
        return this;
    }

    /**
     * The page title is not rendered here; initPageUi sets the navigation bar title from the
     * process definition name instead.
     */
    @Override
    public void renderPageTitle(Object anyElement) {
    }

    @Override
    public View renderBodyToView() {
        // The form page draws into the layout's dynamic view rather than creating its own root.
        return rootView;
    }

    @Override
    public void renderPageMenu(View anyElement) {

    }

    /**
     * 业务获取流程详情
     */
    @Override
    public Map<String, Object> getProcessDetail() {
        // Returns the same raw map that the history screen serializes, or null before the first
        // fetch succeeds.
        return reviewApplyStep.getProcessDetailRaw();
    }
}
