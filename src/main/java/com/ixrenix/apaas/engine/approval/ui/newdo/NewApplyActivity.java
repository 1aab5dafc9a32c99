package com.ixrenix.apaas.engine.approval.ui.newdo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback;
import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean;
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean;
import com.ixrenix.apaas.base.component.context.EventContext;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.approval.ApprovalFormPageKt;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache;
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance;
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri;
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.step.HandlePersonStep;
import com.ixrenix.apaas.engine.approval.step.HandlePersonType;
import com.ixrenix.apaas.engine.approval.step.NewApplyStep;
import com.ixrenix.apaas.engine.approval.step.NextApplyStep;
import com.ixrenix.apaas.engine.approval.step.PreApplyStep;
import com.ixrenix.apaas.engine.approval.step.PredictApplyStep;
import com.ixrenix.apaas.engine.approval.ui.selectperson.PersonSelectActivity;
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation;
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReturnBean;
import com.ixrenix.apaas.engine.bizuiengine.category.PageCapacityKt;
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback;
import com.ixrenix.apaas.engine.pagecache.PageCacheManager;
import com.ixrenix.apaas.engine.persistence.ServiceID;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Hosts the form page as its FormPage2Callback: the page renders into rootView and puts its menu
 * in the navigation bar.
 */
public class NewApplyActivity extends NavigationActivity implements FormPage2Callback {
    /**
     * Intent extra holding the process define key passed to preAddFlow.
     */
    public static final String PROCESS_DEFINE_KEY = "process_define_key";
    /**
     * Intent extra holding a serializable HashMap whose "__linkparam" entry seeds the form's
     * navigation params.
     */
    public static final String PROCESS_DEFINE_PARAM = "process_define_param";
    /**
     * Stays null until loadForm succeeds, so onDestroy and onBackPressed check it before use.
     */
    public FormPage2 page;
    FormDynamicView rootView;
    /**
     * Native next button that drives the whole approval chain; it stays hidden until a form page
     * is loaded.
     */
    Button button;
    /**
     * Null when the intent has no extras; getInitValue then builds the link params from scratch.
     */
    private HashMap<String, Map> params = null;
    /**
     * Shared by the step objects below, so cancelling it in onDestroy covers their requests.
     */
    private ApprovalManager approvalManager = new ApprovalManager();
    private PreApplyStep preApplyStep = new PreApplyStep(approvalManager);
    private NewApplyStep newApplyStep = new NewApplyStep(approvalManager);
    private PredictApplyStep predictApplyStep = new PredictApplyStep(approvalManager);
    /**
     * Takes no manager because it only classifies a PersonDescri locally.
     */
    private HandlePersonStep handlePersonStep = new HandlePersonStep();
    private NextApplyStep nextApplyStep = new NextApplyStep(approvalManager);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_new_do);
        rootView = findViewById(R.id.new_approval_page);
        button = findViewById(R.id.next);
        // Hidden so nothing can be submitted before the form page exists.
        button.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is cancelled even when no page was loaded; unbinding only applies once
        // loadForm has succeeded.
        this.approvalManager.cancel();
        if (page == null) {
            return;
        }
        page.unbinding();
    }

    @Override
    public void onResumeLoadData(boolean isFirstLoad) {
        // Loads only on the first resume, so returning from PersonSelectActivity keeps the current
        // form and step state.
        if (!isFirstLoad) {
            return;
        }
        initGetMobileUi();
    }

    /**
     * 加载流程的移动端界面信息
     */
    protected void initGetMobileUi() {
        String processDefineKey = getIntent().getStringExtra(PROCESS_DEFINE_KEY);
        if (getIntent().getExtras() != null) {
            // The unchecked cast assumes the extra is a HashMap keyed by name with Map values, as
            // getInitValue reads it.
            params = (HashMap<String, Map>) getIntent().getSerializableExtra(PROCESS_DEFINE_PARAM);
        }
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        preApplyStep.preAddFlow(processDefineKey, new CompletionCallback<NewUiInfo>() {
            @Override
            public void successHandler(NewUiInfo newUiInfo) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                // Builds the form from the UI info the step also keeps for later stages.
                initUIFromProtocol(newUiInfo);
            }

            @Override
            public void failHandler(Exception exception) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewApplyActivity.this, exception);
                // On failure a centred placeholder image fills the root view, and the next button
                // stays hidden.
                ImageView imageView = new ImageView(NewApplyActivity.this);
                imageView.setImageResource(R.drawable.approval_page_loadfail);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                rootView.addView(imageView);
            }
        });
    }

    private void initUIFromProtocol(NewUiInfo newUiInfo) {
        // A missing UI info or UI config is handled like a failed load: placeholder image plus an
        // error message.
        if (newUiInfo == null || newUiInfo.getUiConfig() == null) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.approval_page_loadfail);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            rootView.addView(imageView);
            showError(MultiLanguageKt.translate(getResources().getString(R.string.error_get_progress)));
            return;
        }
        //设置title
        getNavigationBar().setTitle(newUiInfo.getDefineName());
        try {
            page = loadForm(newUiInfo);
            String buttonCode = newUiInfo.getUiConfig().getMobileui().getSubmitbuttoncode();
            // Hides the form's own submit button through its view model, so submission only
            // happens through the native button and the approval chain.
            ApprovalFormPageKt.setViewModel(page, buttonCode, "hidden", "1");
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    actionOnClick();
                }
            });
        } catch (Exception exception) {
            // If loading fails, the button stays hidden and page may remain null.
            exception.printStackTrace();
            showError(MultiLanguageKt.translate(getResources().getString(R.string.error_load_formpage)));
        }

    }

    //点击下一步
    private void actionOnClick() {
        try {
            // If an earlier click already applied the process, this reuses the stored instance and
            // value and resumes at predicting the next handler instead of applying again.
            FetchedValue fetchedValue = newApplyStep.getBizValue();
            ApplyProcessInstance applyProcessInstance = newApplyStep.getApplyProcess();
            if ((fetchedValue != null) && (applyProcessInstance != null)) {
                /**
                 * 预加载下一步数据
                 */
                predictNextStepInfo(applyProcessInstance, fetchedValue);
                return;
            }
            NewUiInfo newUiInfo = preApplyStep.getUiInfo();
            if (newUiInfo == null) {
                showError("参数异常，界面参数异常");
                return;
            }
            String buttonCode = newUiInfo.getMobileUi().getSubmitbuttoncode();
            // Only the second element of the returned Pair, the fetched form value, is used; any
            // exception here is shown with its message or a generic failure text.
            fetchedValue = ApprovalFormPageKt.prepareExceASubmitAction(page, buttonCode).getSecond();
            applyProcess(newUiInfo, fetchedValue);
        } catch (Exception exception) {
            showError(TextUtils.isEmpty(exception.getMessage()) ? "提交失败" : exception.getMessage());
        }
    }

    private FormPage2 loadForm(NewUiInfo newUiInfo) throws Exception {
        String pageCode = newUiInfo.getMobileUi().getPagecode();
        // An unknown page code yields null, turned into PageNotFoundException and caught in
        // initUIFromProtocol.
        FormPage2 formPage = FormPageNavigation.INSTANCE.startAPage(pageCode);
        if (formPage == null) {
            throw new PageNotFoundException(pageCode);
        }
        // Navigation params are set before binding, so the page has its initial values when it
        // attaches.
        formPage.setNavigationParams(getInitValue(newUiInfo));

        // Registers this activity as the page's callback, which renders the body into rootView.
        formPage.binding(this);
        return formPage;
    }

    /**
     * Always returns a map with one "__linkparam" entry, holding the caller's link params when any
     * exist, plus a fresh business object ID under the configured property name and "__pagestatus"
     * "1". Example: incoming {"a":1} gives {"__linkparam": {"a":1, <property>: <new id>,
     * "__pagestatus":"1"}}. A null or empty incoming map gives only the last two keys.
     */
    protected Map<String, Map> getInitValue(NewUiInfo newUiInfo) {
        String businessObjID;
        Map<String, Map> result = new HashMap<>();
        Map<String, Object> pageParam = null;
        if (params != null) {
            pageParam = params.get("__linkparam");
        }
        if (pageParam != null && pageParam.size() > 0) {
            // Copies the map so the intent's own map is not modified.
            pageParam = new HashMap<>(pageParam);
            // A new ID is taken on each call.
            businessObjID = ServiceID.INSTANCE.getID();
            pageParam.put(newUiInfo.getMobileUi().getBusinessobjpropertyname(), businessObjID);
            pageParam.put("__pagestatus", "1");
            result.put("__linkparam", pageParam);
            return result;
        }
        // pageParam 为 空
        businessObjID = ServiceID.INSTANCE.getID();
        String businessobjpropertyname = newUiInfo.getMobileUi().getBusinessobjpropertyname();
        Map<String, Object> pageData = new HashMap<>();
        pageData.put(businessobjpropertyname, businessObjID);
        pageData.put("__pagestatus", "1");
        pageParam = pageData;
        result.put("__linkparam", pageParam);
        return result;
    }


    private void applyProcess(NewUiInfo newUiInfo, final FetchedValue bizValue) {
        String processName = "";
        String instanceNameRule = newUiInfo.getInstanceNameRule();
        // The instance name comes from evaluating the rule expression against the page, or from
        // the define name when there is no rule.
        if (TextUtils.isEmpty(instanceNameRule)) {
            processName = newUiInfo.getDefineName();
        } else {
            //  获取流程名称
            processName = PageCapacityKt.executeExpression(page, instanceNameRule);
        }
        // Also falls back when the expression yields empty text, so with rule present but result
        // "" the define name is used.
        if (TextUtils.isEmpty(processName)) {
            processName = newUiInfo.getDefineName();
        }
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate(getResources().getString(R.string.uploading_data)));
        newApplyStep.applyFlowProcess(processName, newUiInfo, bizValue, new CompletionCallback<ApplyProcessInstance>() {
            @Override
            public void successHandler(ApplyProcessInstance iProcessInstance) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                // Passes the same bizValue on; newApplyStep also keeps it and the instance for a
                // retry in actionOnClick.
                predictNextStepInfo(iProcessInstance, bizValue);
            }

            @Override
            public void failHandler(Exception exception) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewApplyActivity.this, exception);
            }
        });
    }

    /**
     * 预加载下一步数据
     *
     * @param applyProcessInstance
     * @param bizValue
     */
    protected void predictNextStepInfo(ApplyProcessInstance applyProcessInstance, final FetchedValue bizValue) {
        // 下一步处理人代码
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate(getResources().getString(R.string.uploading_data)));
        // On success the predicted person description decides whether the user must choose a
        // handler.
        predictApplyStep.predictNextStepInfo(applyProcessInstance, bizValue, new CompletionCallback<PersonDescri>() {
            @Override
            public void successHandler(PersonDescri personDescri) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                handleOnPerson(personDescri);
            }

            @Override
            public void failHandler(Exception exception) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewApplyActivity.this, exception);
            }
        });
    }

    private void handleOnPerson(PersonDescri personDescri) {
        // The second element is the member ID passed to the final apply.
        Pair<HandlePersonType, String> pair = handlePersonStep.handlerPerson(personDescri);
        switch (pair.getFirst()) {
            // These three types need no user choice, so the final apply runs straight away with
            // the given member ID.
            case END:
            case JOIN:
            case SELECTEDPERSON:
                applyProcess(pair.getSecond());
                break;
            case ERROR:
                showError(MultiLanguageKt.translate(getResources().getString(R.string.error_get_nextperson)));
                break;
            // Several candidates: the user picks one, and the result comes back through
            // onActivityResult.
            case CHOICEPERSONS:
                startSelectActivity(personDescri);
                break;
        }
    }

    private void startSelectActivity(PersonDescri personDescri) {
        Intent intent = new Intent(NewApplyActivity.this, PersonSelectActivity.class);
        //将数据放在缓存中
        ApprovalCache.INSTANCE.setPersonDescri(personDescri);
        startActivityForResult(intent, 666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any result with SELECT_RESULT_CODE and non-null data
        // triggers the final apply.
        if (PersonSelectActivity.SELECT_RESULT_CODE == resultCode && data != null) {
            String nextPerson = data.getStringExtra("person_selected");
            applyProcess(nextPerson);
        }
    }

    /**
     * Final apply with the chosen handler, reading every input from the step objects that produced
     * it earlier.
     */
    private void applyProcess(String processMemberId) {
        ApplyProcessInstance applyProcessInstance = newApplyStep.getApplyProcess();
        FetchedValue bizValue = newApplyStep.getBizValue();
        NewUiInfo newUiInfo = preApplyStep.getUiInfo();
        PersonDescri personDescri = predictApplyStep.getPersonDescri();
        // Any missing value means an earlier stage has not completed, so the chain stops with an
        // error.
        if (applyProcessInstance == null || bizValue == null || newUiInfo == null || personDescri == null) {
            showError("参数异常");
            return;
        }
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate(getResources().getString(R.string.uploading_data)));
        // The progress dialog opened above stays open through the page event below and closes only
        // in its callback.
        nextApplyStep.applyProcess(applyProcessInstance, newUiInfo, bizValue, personDescri, processMemberId, new CompletionCallback<ApplyProcessInstance>() {
            @Override
            public void successHandler(ApplyProcessInstance applyProcessInstance) {
                // Runs the submit button's handler event on the page except the apply logic code.
                String applyLogicCode = newUiInfo.getUiConfig().getActions().getApplylogiccode();
                String buttonCode = newUiInfo.getMobileUi().getSubmitbuttoncode();
                String buttonHandlerEventCode = ApprovalFormPageKt.findButtonHandlerEventCode(page, buttonCode);
                if (TextUtils.isEmpty(buttonHandlerEventCode)) {
                    // An empty code replaces a missing one, so EventContext never gets null.
                    buttonHandlerEventCode = "";
                }
                EventContext eventContext = new EventContext(buttonHandlerEventCode);
                ApprovalFormPageKt.executeEventExceptLogicCode(page, eventContext, applyLogicCode, new EventCompletionCallback() {
                    @Override
                    public void handler(boolean b) {
                        ProgressDialog.Continue.INSTANCE.close();
                        GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey);
                        PageCacheManager.INSTANCE.deleteCache(page.getFormID());
                        // Scans every page handler for "return" actions and replays their
                        // navigation.
                        List<EventBean> eventBeans = Arrays.asList(page.getEventHandler().getPageBean().getHandlers());
                        if (eventBeans != null && eventBeans.size() > 0) {
                            for (EventBean eventBean : eventBeans) {
                                List<ActionBean> actionBeans = Arrays.asList(eventBean.getActions());
                                for (ActionBean actionBean : actionBeans) {
                                    if (!"return".equals(actionBean.getType())) {
                                        continue;
                                    }
                                    ReturnBean returnBean = (ReturnBean) actionBean;
                                    String returnPageCode = returnBean.getPageCode();
                                    if (TextUtils.isEmpty(returnPageCode)) {
                                        // A return with no page code uses its page count; for
                                        // example an empty code and count "2" finish two pages,
                                        // while both empty are skipped.
                                        if (TextUtils.isEmpty(returnBean.getPageCount())) {
                                            continue;
                                        }
                                        int returnPageCount = SafeParser.safeToInt(returnBean.getPageCount());
                                        FormPageNavigation.INSTANCE.finishPageCount(returnPageCount);
                                        continue;
                                    }
                                    // A return with a page code finishes back to that page.
                                    FormPageNavigation.INSTANCE.finishToPage(returnPageCode);
                                }
                            }
                        }
                        // 返回待办列表页面，找不到时关闭当前页面
                        if (!finishToActivity("ApprovalTodoListActivity")) {
                            finishActivityCount(1);
                        }
                    }
                });
            }

            @Override
            public void failHandler(Exception exception) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(NewApplyActivity.this, exception);
            }
        });
    }

    @Override
    public Activity getActivity() {
        // Returns null once the activity is destroyed or finishing, so page callbacks can tell the
        // host is gone.
        if (this.isDestroyed() || this.isFinishing()) {
            return null;
        }
        return this;
    }


    @Override
    public void onBackPressed() {
        if (page != null) {
            // Lets the page decide whether it may close, and finishes only when it answers true;
            // the null return satisfies the Kotlin Unit lambda.
            page.tryToClosePage(b -> {
                if (b) {
                    finishActivity();
                }
                return null;
            });
        } else {
            // With no page loaded, for example after a failed load, back simply finishes.
            finishActivity();
        }
    }

    @Override
    public View renderBodyToView() {
        // The form page renders its body into the layout's root view.
        return rootView;
    }

    @Override
    public void renderPageTitle(Object anyElement) {

    }

    @Override
    public void renderPageMenu(View anyElement) {
        // The page's menu view goes on the right side of the navigation bar.
        navigationBar.setRightMenuView(anyElement);
    }
}
