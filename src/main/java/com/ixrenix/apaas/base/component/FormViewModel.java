/*
 * Base view model for one form control, built from a ControlBean and linked into a parent/child
 * tree. setModel copies the bean's fields and defaults the flags, and getView lazily builds the
 * platform View through the subclass's initView before running viewDidLoad and the one-time
 * viewWillDisplay. Hidden, readonly and required are kept as raw strings, which may be expressions
 * evaluated through the FormViewModelCallback, and as cached booleans that the setters overwrite.
 * Hiding removes the view from the parent IFormLayout; showing inserts it again next to a sibling
 * that is still laid out. Events from the bean's list go out through the same callback, and
 * descendant lookups by code or name walk a list collected once and then cached.
 */
package com.ixrenix.apaas.base.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback;
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;
import com.ixrenix.apaas.base.component.context.EventContext;
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.CacheValueInfo;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.base.component.view.PageCacheSetValueDelegate;
import com.ixrenix.apaas.base.component.view.ValidateResult;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.base.component.vm.MemoryVM;
import com.ixrenix.apaas.base.component.vm.ViewVM;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public abstract class FormViewModel implements ViewVM, ViewObservable, PageCacheSetValueDelegate, Cloneable {
    private final static String TAG = "FormViewModel";
    @Deprecated
    private Context context;
    protected String formId;
    protected String code;
    private String name;
    private String title;
    private String placeholder;
    private String type;
    private String bgColor;
    private String mode;
    private String cacheRequestable;
    private String value;
    private ViewStyle style = ViewStyle.Normal;
    protected ControlBean model;
    private List<EventTriggerBean> eventList;
    private FormViewModel parentModel;
    private List<FormViewModel> childNodes;
    protected FormViewBehavior behavior;
    private OnValueChangeListener onValueChangeListener;
    private OnPageCacheNeedChangeListener onPageCacheNeedChangeListener;
    private FormViewModelCallback formViewModelCallback;
    /**
     * Starts false and flips to true once in viewPrepareDisplay, so viewWillDisplay runs at most
     * once per instance.
     */
    protected boolean isViewDisplay = false;//视图是否被展示

    //是否隐藏，1为隐藏，0为不隐藏
    @Deprecated
    protected String hidden;
    //是否只读，1为只读，0为可读可写
    @Deprecated
    protected String readonly;
    //是否为必填项，1为必填，0为非必填
    @Deprecated
    protected String required;


    /**
     * Defaulted by setModel, but layoutParamConfig reads flex through getFlex, which returns the
     * bean's value and not this field.
     */
    private String flex;


    public IFormLayout parentLayout;//上级布局容器对应的IFormLayout

    /**
     * Cached results of the three flags: null means not yet computed, so the is-methods fall back
     * to the raw strings until a setter or an evaluation fills them.
     */
    private Boolean caleIsReadOnly = null;
    private Boolean caleIsHidden = null;
    private Boolean caleIsRequired = null;

    /**
     * The guard makes repeated calls harmless; getView calls this right after viewDidLoad.
     */
    public final void viewPrepareDisplay() {
        if (isViewDisplay) return;
        viewWillDisplay();
        isViewDisplay = true;
    }

    public FormViewModel getParentModel() {
        return parentModel;
    }


    /**
     * Set when setHidden inserts the view into the parent layout again, and cleared when it
     * removes the view.
     */
    public YogaNode yogaNode;//生成的yoganode节点
    public ValidateResult validateResult;//表单验证结果


    public YogaLayoutS rootLayout;//根视图布局


    public FormViewModel() {
        childNodes = new ArrayList<>();
    }

    /**
     * Must run before getView, layoutParamConfig, getFlex, getWidth or getHeight, all of which
     * read model.
     */
    public void setModel(ControlBean controlBean) {
        model = controlBean;

        title = controlBean.getTitle();
        name = controlBean.getName();
        placeholder = controlBean.getPlaceholder();
        type = controlBean.getType();
        bgColor = controlBean.getActualBackGroundColor();
        value = controlBean.getValue();
        mode = controlBean.getMode();
        cacheRequestable = controlBean.getCacheRequestable();

        eventList = controlBean.eventList;
        // An empty bean code is replaced with a random UUID, so each control without a configured
        // code still gets a distinct key for lookups and event parameters.
        code = TextUtils.isEmpty(controlBean.getCode()) ? UUID.randomUUID().toString() : controlBean.getCode();


        // Empty flags become "0", so isHidden, isReadonly and isRequired start from "not set"
        // rather than null.
        hidden = TextUtils.isEmpty(controlBean.getHidden()) ? "0" : controlBean.getHidden();
        readonly = TextUtils.isEmpty(controlBean.getReadonly()) ? "0" : controlBean.getReadonly();
        required = TextUtils.isEmpty(controlBean.getRequired()) ? "0" : controlBean.getRequired();
        flex = TextUtils.isEmpty(controlBean.getFlex()) ? "0" : controlBean.getFlex();
    }

    public ControlBean getCtrlBean() {
        return model;
    }

    /**
     * Returns null when the key is absent; the three-argument form returns defaultStr instead.
     */
    protected String getJsonStr(JsonObject params, String str) {
        return params.has(str) ? params.get(str).getAsString() : null;
    }

    protected String getJsonStr(JsonObject params, String str, String defaultStr) {
        return params.has(str) ? params.get(str).getAsString() : defaultStr;
    }

    /**
     * Builds layout params through the overridable createLayoutParam, and FormLayoutSetting writes
     * each flex, size, margin, padding and align value from the bean onto them. Width and height
     * come from getWidth and getHeight, so subclasses can override them; everything else is read
     * straight from model.
     */
    public YogaLayoutS.LayoutParams layoutParamConfig(Context context) {
        YogaLayoutS.LayoutParams yogaParams = createLayoutParam();

        FormLayoutSetting setting = new FormLayoutSetting(yogaParams, context);

        //flex布局
        setting.setFlex(this.getFlex());
        setting.setFlexGrow(model.getFlexGrow());
        setting.setFlexShrink(model.getFlexShrink());
        setting.setFlexBasis(model.getFlexBasis());


        //大小
        setting.setWidth(getWidth());
        setting.setHeight(getHeight());
        setting.setMinWidth(model.getMinWidth());
        setting.setMinHeight(model.getMinHeight());
        setting.setMaxWidth(model.getMaxWidth());
        setting.setMaxHeight(model.getMaxHeight());

        //margin
        setting.setMargin(model.getMargin());
        setting.setMarginLeft(model.getMarginLeft());
        setting.setMarginRight(model.getMarginRight());
        setting.setMarginTop(model.getMarginTop());
        setting.setMarginBottom(model.getMarginBottom());
        setting.setMarginVertical(model.getMarginVertical());
        setting.setMarginHorizontal(model.getMarginHorizontal());

        //padding
        setting.setPadding(model.getPadding());
        setting.setPaddingLeft(model.getPaddingLeft());
        setting.setPaddingRight(model.getPaddingRight());
        setting.setPaddingTop(model.getPaddingTop());
        setting.setPaddingBottom(model.getPaddingBottom());
        setting.setPaddingVertical(model.getPaddingVertical());
        setting.setPaddingHorizontal(model.getPaddingHorizontal());

        //子节点自身对齐方式
        setting.setAlignself(model.getAlignself());
        return yogaParams;
    }


    //get方法，可以通过重写自定义LayoutParams
    public YogaLayoutS.LayoutParams createLayoutParam() {
        return new YogaLayoutS.LayoutParams();
    }

    /**
     * The content of cacheValueInfo is not used: a cache write only fires the bean's value-change
     * event, and nothing happens when none is configured.
     */
    @Override
    public void setCacheValue(CacheValueInfo cacheValueInfo) {
        if (model.getOnValueChangeEvent() == null) {
            return;
        }
        execEvent2(model.getOnValueChangeEvent());
    }

    @Override
    public void onViewHeightChange() {
        markYogaDirty();
    }

    /**
     * Nothing is marked when rootLayout has not been assigned, for example before the control is
     * placed in a root layout.
     */
    public void markYogaDirty() {
        if (rootLayout != null) {
            rootLayout.markChildNodesDirty();
        }
    }


    public void setFormViewModelCallback(FormViewModelCallback formViewModelCallback) {
        this.formViewModelCallback = formViewModelCallback;
    }

    public FormViewModelCallback getFormViewModelCallback() {
        return formViewModelCallback;
    }

    public FlexboxLayout.LayoutParams getFlexParams() {
        return new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
    }

    public void viewDidLoad(FormViewBehavior behavior) {

    }

    /**
     * 是否为必填项 1必填 0不是必填
     *
     * @param required
     */
    public void setRequired(String required) {
        // check normalizes the input, so "true" or "1" mark the control as required and anything
        // else, including null or an expression, clears it; the raw string is rewritten to "1" or
        // "0" to match.
        caleIsRequired = check(required).equals("1");
        this.required = caleIsRequired ? "1" : "0";
        if (behavior != null) {
            behavior.setRequired(caleIsRequired);
        }
    }

    /**
     * The raw string is not evaluated here: without a cached value, only the exact text "1" counts
     * as required.
     */
    public boolean isRequired() {
        if (caleIsRequired != null) {
            return caleIsRequired;
        }
        return "1".equals(required);
    }

    public void setReadonly(boolean readonly) {
        setReadonly(readonly ? "1" : "0");
    }

    /**
     * 是否只读 1只读 0不是只读
     *
     * @param readonly
     */
    public void setReadonly(String readonly) {
        // The result is cached and pushed to the behavior, then readonlyDidChange passes it down
        // to the children.
        caleIsReadOnly = check(readonly).equals("1");
        this.readonly = caleIsReadOnly ? "1" : "0";
        if (behavior != null) {
            behavior.setReadonly(caleIsReadOnly);
        }
        readonlyDidChange();
    }

    /**
     * Only children whose bean has no readonly setting of its own inherit the parent's value.
     * Because child.setReadonly calls this method again, the value travels down through every
     * level where the setting is empty. Each child needs a model, so setModel must have run on it.
     */
    public void readonlyDidChange() {
        for (FormViewModel child : childNodes) {
            if (TextUtils.isEmpty(child.model.getRawReadonly())) {
                //让子模型的 readonly 属性失去绑定
                child.setReadonly(isReadonly());
            }
        }
    }

    /**
     * Without a cached value the raw string is evaluated. When no callback is set,
     * parseLogicExpression returns "", and check turns that into "0", so the result is false; an
     * exception also yields false.
     */
    public boolean isReadonly() {
        if (caleIsReadOnly != null) {
            return caleIsReadOnly;
        }
        try {
            return "1".equals(check(parseLogicExpression(readonly)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * The expression is evaluated first and cached, even when there is no view yet to update; a
     * failed evaluation returns early and leaves the previous cache in place.
     */
    public void setHidden(String hiddenStr) {
        try {
            caleIsHidden = check(parseLogicExpression(hiddenStr)).equals("1");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (Objects.isNull(behavior) || Objects.isNull(behavior.getView())) {
            return;
        }
        View behaviorView = behavior.getView();
        int visibilityOld = behaviorView.getVisibility();
        behaviorView.setVisibility(caleIsHidden ? View.GONE : View.VISIBLE);
        if (rootLayout == null) return;
        // Only a parent whose behavior view is an IFormLayout can have children removed or
        // inserted again; with any other parent, only the visibility flag changes.
        IFormLayout parentFormLayout = (getParentModel() != null && getParentModel().behavior != null && getParentModel().behavior.getView() instanceof IFormLayout) ? (IFormLayout) getParentModel().behavior.getView() : null;
        if (parentFormLayout == null) return;
        // When the visibility did not change, the layout is already correct, and it is neither
        // modified nor marked dirty.
        if (visibilityOld == behaviorView.getVisibility()) return;
        boolean nextView = true;
        if (behaviorView.getVisibility() == View.GONE) {
            parentFormLayout.deleteView(behaviorView);
            yogaNode = null;
            nextView = false;
        }
        if (nextView) {
            FormViewModel parent = getParentModel();
            if (parent == null) return;
            List<FormViewModel> childNodesList = parent.getChildNodes();
            // 查找已在布局中的相邻兄弟视图，作为重新插入的位置参照
            View siblingView = null;
            int indexViewModel = childNodesList.indexOf(this);
            for (int i = indexViewModel - 1; i >= 0; i--) {
                FormViewBehavior siblingBehavior = childNodesList.get(i).getBehavior();
                View behaviorFor = siblingBehavior == null ? null : siblingBehavior.getView();
                if (behaviorFor == null) {
                    continue;
                }
                if (parentFormLayout.isContainView(behaviorFor)) {
                    siblingView = behaviorFor;
                    break;
                }
            }
            if (siblingView == null) {
                for (int i = indexViewModel + 1; i < childNodesList.size(); i++) {
                    FormViewBehavior siblingBehavior = childNodesList.get(i).getBehavior();
                    View behaviorFor = siblingBehavior == null ? null : siblingBehavior.getView();
                    if (behaviorFor == null) {
                        continue;
                    }
                    if (parentFormLayout.isContainView(behaviorFor)) {
                        siblingView = behaviorFor;
                        break;
                    }
                }
            }


            YogaLayoutS.LayoutParams layoutParams = layoutParamConfig(parentFormLayout.getLayoutContext());
            // The first child goes in at index 0; any other child is placed relative to the
            // sibling that was found, which may be null if no sibling is in the layout.
            yogaNode = indexViewModel == 0 ? parentFormLayout.insertView(behaviorView, Integer.valueOf(indexViewModel), layoutParams) : parentFormLayout.insertView(behaviorView, siblingView, layoutParams);
        }
        rootLayout.markChildNodesDirty();

    }

    /**
     * Resolution order: the cached boolean, then the literal "1", "0" or "", and finally the
     * evaluated expression, which is cached so it runs at most once per control until setHidden
     * replaces the value.
     */
    public boolean isHidden() {
        if (caleIsHidden != null) {
            return caleIsHidden;
        }
        if (hidden.equals("1")) {
            return true;
        }

        if (hidden.equals("0") || hidden.equals("")) {
            return false;
        }
        try {
            //此处会对配置好的属性再进行一次check计算时间消耗。
            caleIsHidden = check(parseLogicExpression(hidden)).equals("1");
            return caleIsHidden;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keys are the lowercase designer property names. The three flags are reported as "1" or "0"
     * from their resolved booleans; unknown keys are logged and give null.
     */
    public String getProperty(String elementName) {
        switch (elementName) {
            case "placeholder":
                return placeholder;
            case "value":
                return value;
            case "bgcolor":
                return bgColor;
            case "backgroundcolor":
                return bgColor;
            case "title":
                return title;
            // "1"、"0"来自设计器事件赋值的处理
            case "required":
                return isRequired() ? "1" : "0";
            case "hidden":
                return isHidden() ? "1" : "0";
            case "readonly":
                return isReadonly() ? "1" : "0";
            case "name":
                return name;
            case "type":
                return type;
            case "mode":
                return mode;
            case "code":
                return code;
            case "cacherequestable":
                return cacheRequestable;
            default:
                Log.e("getProperty", "can not find the property : " + elementName);
        }
        return null;
    }


    /**
     * Only placeholder, bgcolor and the three flags can be written; other keys, including value
     * and title, are logged and ignored. For the flags, check turns "true" or "false" into "1" or
     * "0" before the setter sees them.
     */
    public void setProperty(String elementName, String value) {
        switch (elementName) {
            case "placeholder":
                setPlaceholder(value);
                break;
            case "bgcolor":
                setBackgroundColor(value);
                break;
            // "1"、"0"来自设计器事件赋值的处理
            case "required":
                setRequired(check(value));
                break;
            case "hidden":
                setHidden(check(value));
                break;
            case "readonly":
                setReadonly(check(value));
                break;
            default:
                Log.e("setProperty", "can not find the property : " + elementName);
        }

    }

    /**
     * Maps "true" and "1" to "1" and everything else to "0": for example "false" gives "0", and so
     * do null, "" and "yes".
     */
    protected String check(String param) {
        if ("true".equals(param)) {
            return "1";
        } else if ("false".equals(param)) {
            return "0";
        } else if ("1".equals(param)) {
            return "1";
        } else if ("0".equals(param)) {
            return "0";
        } else {
            // 非1/0的标识一律视为0
            return "0";
        }
    }


    /**
     * 首次调用时初始化视图行为并回调viewDidLoad、viewWillDisplay，返回对应的View
     */
    public View getView(Context context) {
        // The context is kept for getContext, which uses it when the callback has no activity.
        this.context = context;
        // The behavior is created only once; later calls return the same view without running the
        // callbacks again.
        if (behavior == null) {
            behavior = initView(context);

            viewDidLoad(behavior);

            viewPrepareDisplay();

            if (behavior.getView() != null) {
                // The view's content description is set to the control type from the bean.
                behavior.getView().setContentDescription(this.model.getType());
            }
        }

        return behavior != null ? behavior.getView() : null;
    }


    /**
     * 初始化View，由子类实现
     *
     * @return
     */
    protected abstract FormViewBehavior initView(Context context);

    public List<FormViewModel> getChildNodes() {
        return childNodes;
    }

    /**
     * 添加子模型
     *
     * @param childrenView
     */
    public void addChildView(FormViewModel childrenView) {
        // Null entries are skipped; the child's parent is set so that setHidden and
        // readonlyDidChange can reach this model.
        if (childrenView == null) return;
        childrenView.parentModel = this;
        childNodes.add(childrenView);

    }


    /**
     * 添加子模型 具备parentModel的绑定关系
     *
     * @param views
     */
    public void addChildViews(List<FormViewModel> views) {
        if (views == null) return;
        for (FormViewModel item : views) {
            addChildView(item);
        }

    }

    /**
     * 设置值变化监听
     *
     * @param onValueChangeListener
     */
    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }


    public OnValueChangeListener getOnValueChangeListener() {
        return onValueChangeListener;
    }

    /**
     * 设置cacheb值变化你监听，缓存数据变化时回调
     *
     * @param onPageCacheNeedChangeListener
     */
    public void setOnPageCacheNeedChangeListener(OnPageCacheNeedChangeListener onPageCacheNeedChangeListener) {
        // In the Filter style the listener is never stored, so setViewStyle must come before this
        // call for the filter check to apply.
        if (ViewStyle.Filter == this.style) return;//过滤视图的编辑视图
        this.onPageCacheNeedChangeListener = onPageCacheNeedChangeListener;
    }

    public OnPageCacheNeedChangeListener getOnPageCacheNeedChangeListener() {
        return this.onPageCacheNeedChangeListener;
    }

    @Override
    public void onViewDataChange(FormViewData formViewData) {

    }


    /**
     * 视图将要显示时回调，只回调一次
     */
    protected void viewWillDisplay() {

    }

    /**
     * 销毁回调
     */
    public void release() {
    }

    /**
     * 视图销毁，回收资源
     */
    public final void onDestroy() {
        // release runs first, while behavior and context are still set, so subclasses can still
        // clean up the view. After that the references are dropped and isDestory is set.
        release();
        isDestory = true;
        formViewModelCallback = null;

        behavior = null;
        context = null;
    }

    public boolean isDestory = false;


    /**
     * 设置ViewStyle
     *
     * @param state
     */
    public void setViewStyle(ViewStyle state) {
        this.style = state;
    }


    public ViewStyle getViewStyle() {
        return this.style;
    }

    public String getDefaultValue() {
        // Null and empty values both come back as "".
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * 获取该脚本组件绑定的模型中 全部需要处理的事件堆 可能会没有
     *
     * @return
     */
    public List<EventTriggerBean> getEventSet() {
        return eventList;
    }

    public void setEventList(List<EventTriggerBean> eventSet) {
        eventList = eventSet;
    }

    /**
     * 初始化的时候执行 onload事件
     */
    public void execOnLoad2() {
        execOnLoad2(null, null);
    }

    /**
     * 初始化的时候执行 onload事件
     */
    public void execOnLoad2(List<? extends DataVM> viewModels, EventCompletionCallback onComplete) {
        // getEvent gives null when no "onload" trigger exists, and execEvent2 then does nothing.
        EventTriggerBean onLoadEvent = getEvent("onload");
        execEvent2(onLoadEvent, viewModels, null, onComplete);
    }

    /**
     * 执行指定的事件，如果找到的话
     *
     * @param eventTriggerBean
     */
    public void execEvent(String eventTriggerBean) {
        // "onload" goes through execOnLoad2 and every other trigger name through getEvent; both
        // end in execEvent2 with no extra parameters or completion.
        if ("onload".equals(eventTriggerBean)) {
            execOnLoad2();
        } else {
            execEvent2(getEvent(eventTriggerBean));

        }
    }

    public void execEvent2(EventTriggerBean eventBean) {
        execEvent2(eventBean, null, null, null);
    }

    public void execEvent2(EventTriggerBean eventBean, EventCompletionCallback onComplete) {
        execEvent2(eventBean, null, null, onComplete);
    }

    protected void execEvent2(EventTriggerBean eventBean, List<? extends DataVM> parameter, EventCompletionCallback onComplete) {
        execEvent2(eventBean, parameter, null, onComplete);
    }

    /**
     * 另外一个viewModel 的事件  触发
     *
     * @param eventCode   另外一个viewModel 的控件id
     * @param eventBeanId 另外一个viewModel 的控件的事件id
     */
    protected void execAnotherViewModelEvent2(String eventCode, String eventBeanId) {
        // Only a handler id and the trigger control code are sent; no parameters or completion
        // callback are attached, and nothing is sent when there is no callback or no id.
        if (Objects.isNull(formViewModelCallback) || TextUtils.isEmpty(eventBeanId)) return;
        EventContext eventContext = new EventContext();
        eventContext.setHandlerID(eventBeanId);
        eventContext.setTriggerCtrlCode(eventCode);
        formViewModelCallback.execEvent(eventContext, null);
    }

    /*
     * 统一处理
     * eventBean 执行的事件
     * parameter 自己额外的参数处理，
     * userInfo 额外的用户信息参数
     */
    protected void execEvent2(EventTriggerBean eventBean, List<? extends DataVM> parameter, Map<String, Object> userInfo, EventCompletionCallback onComplete) {
        // The event runs only when a callback is set and the bean has both a trigger and a
        // handler; otherwise the method returns quietly and onComplete is never called.
        if (Objects.isNull(formViewModelCallback)) return;
        if (Objects.isNull(eventBean) || TextUtils.isEmpty(eventBean.getTrigger()) || TextUtils.isEmpty(eventBean.getHandler())) {
            return;
        }
        EventContext eventContext = new EventContext(eventBean);
        List<DataVM> viewModels = new ArrayList<>();
        //添加触发事件的控件code 和控件 name 变量
        viewModels.add(new MemoryVM("__eventTriggerControlCode", this.getCode()));
        viewModels.add(new MemoryVM("__eventTriggerControlName", this.getName()));
        eventContext.addParams(viewModels);

        //控件自己携带的参数
        if (parameter != null) {
            eventContext.addParams(parameter);
        }

        // onComplete is wrapped so that an exception it throws is printed instead of reaching the
        // callback.
        formViewModelCallback.execEvent(eventContext, new EventCompletionCallback() {
            @Override
            public void handler(boolean execSucceed) {
                if (onComplete != null) {
                    try {
                        onComplete.handler(execSucceed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Returns the first bean in list order whose trigger equals triggerID, or null for an empty
     * id, a missing list or no match.
     */
    public EventTriggerBean getEvent(String triggerID) {
        if (!TextUtils.isEmpty(triggerID) && eventList != null) {
            for (EventTriggerBean eventBean : eventList) {
                if (triggerID.equals(eventBean.getTrigger())) {
                    if (!TextUtils.isEmpty(eventBean.getTrigger())) {
                        return eventBean;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 解析逻辑表达式，例如2<3
     */
    public String parseLogicExpression(String expression) throws Exception {
        // Returns "" when there is no callback; callers that pass the result through check treat
        // it as "0".
        if (getFormViewModelCallback() != null) {
            return getFormViewModelCallback().parseLogicExpression(expression);
        } else {
            return "";
        }
    }

    /**
     * Unlike parseLogicExpression, this hands back the input unchanged when it is empty, when
     * there is no callback, or when evaluation throws.
     */
    public String parseLogicExpressionNoException(String expression) {
        if (TextUtils.isEmpty(expression)) return expression;
        try {
            if (getFormViewModelCallback() != null) {
                return getFormViewModelCallback().parseLogicExpression(expression);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expression;
    }


    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public boolean onVMBackPressed() {
        return false;
    }

    /**
     * 在表单页，根据控件code查找子控件viewModel对象
     *
     * @param ctrlCode 控件code
     * @return
     */
    public FormViewModel findViewModelByCode(String ctrlCode) {
        // Searches every descendant from getSubVMs, not only direct children, and returns the
        // first match in that list's order.
        if (TextUtils.isEmpty(ctrlCode)) return null;
        List<FormViewModel> subVms = getSubVMs();
        for (FormViewModel tempSubVm : subVms) {
            if (!TextUtils.isEmpty(tempSubVm.getCode()) && tempSubVm.getCode().equals(ctrlCode)) {
                return tempSubVm;
            }
        }
        return null;
    }


    /**
     * 在表单页，根据控件name查找子控件viewModel对象
     *
     * @param ctrlName 控件名字（在AI界面选中控件，查看右侧编辑面板的名称，不是标题）
     * @return
     */
    public FormViewModel findViewModelByName(String ctrlName) {
        if (TextUtils.isEmpty(ctrlName)) return null;
        List<FormViewModel> subVms = getSubVMs();
        for (FormViewModel tempSubVm : subVms) {
            // getName falls back to the code, so a control without a name can also be found by its
            // code here.
            if (!TextUtils.isEmpty(tempSubVm.getName()) && tempSubVm.getName().equals(ctrlName)) {
                return tempSubVm;
            }
        }
        return null;
    }

    /**
     * 获取key为控件code + value为控件viewModel对象的map对象
     *
     * @return
     */
    public Map<String, FormViewModel> getSubViewModelCodeMap() {
        // When two descendants share a code, the one later in getSubVMs order replaces the earlier
        // one in the map.
        Map<String, FormViewModel> result = new HashMap<>();
        List<FormViewModel> subVms = getSubVMs();
        for (FormViewModel tempSubVm : subVms) {
            if (!TextUtils.isEmpty(tempSubVm.getCode())) {
                result.put(tempSubVm.getCode(), tempSubVm);
            }
        }
        return result;
    }

    /**
     * 获取key为控件name + value为控件viewModel对象的map对象
     *
     * @return
     */
    public Map<String, FormViewModel> getSubViewModelNameMap() {
        Map<String, FormViewModel> result = new HashMap<>();
        List<FormViewModel> subVms = getSubVMs();
        for (FormViewModel tempSubVm : subVms) {
            if (!TextUtils.isEmpty(tempSubVm.getName())) {
                result.put(tempSubVm.getName(), tempSubVm);
            }
        }
        return result;
    }

    /**
     * Filled once by getSubVMs; children added with addChildView after that first call do not
     * appear in it.
     */
    private List<FormViewModel> subVMs = null;

    public List<FormViewModel> getSubVMs() {
        // 首次调用时递归收集全部子孙视图模型并缓存
        if (null == subVMs) {
            subVMs = recursionSubVMs(this);
        }
        return subVMs;
    }


    /**
     * Each level's direct children come first, then each child's subtree in turn. For children [A,
     * B] where A has child A1, the result is [A, B, A1].
     */
    private List<FormViewModel> recursionSubVMs(FormViewModel formViewModel) {
        List<FormViewModel> subVmList = new ArrayList<>();
        if (formViewModel.childNodes == null) return subVmList;
        subVmList.addAll(formViewModel.childNodes);
        for (FormViewModel tempSubVm : formViewModel.childNodes) {
            if (tempSubVm.childNodes != null && tempSubVm.childNodes.size() > 0) {
                subVmList.addAll(recursionSubVMs(tempSubVm));
            }
        }

        return subVmList;
    }


    public void setBehavior(FormViewBehavior behavior) {
        this.behavior = behavior;
    }

    public FormViewBehavior getBehavior() {
        return this.behavior;
    }

    public String getFlex() {
        return model.getFlex();
    }

    /**
     * 标题
     */
    public String getTitle() {
        // An empty title gives ""; any other title goes through MultiLanguageKt.translate.
        return TextUtils.isEmpty(title) ? "" : MultiLanguageKt.translate(title);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 唯一编码 设计器中的编码
     */
    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 名字，用于开发者查找指定的控件，参与表达式的，尽量少改变，为空时返回code
     *
     * @return
     */
    @Override
    public String getName() {
        // Falls back to code, which setModel always fills, so the name used in events and lookups
        // is empty only if setCode clears it.
        return TextUtils.isEmpty(this.name) ? this.code : this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWidth() {
        return model.getWidth();
    }

    public String getHeight() {
        return model.getHeight();
    }


    /**
     * 提示信息
     */
    public String getPlaceholder() {
        return TextUtils.isEmpty(placeholder) ? "" : MultiLanguageKt.translate(placeholder);
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }


    /**
     * 类型
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * 背景颜色
     */
    public String getBackGroundColor() {
        return this.bgColor;
    }


    /**
     * 设置背景颜色
     */
    public void setBackgroundColor(String bgColor) {
        // The field is updated even without a behavior. When the current background is a
        // ColorDrawable, its color is passed to ColorUtil.parseColor along with the new string; a
        // parse or view failure is printed and leaves the view as it was.
        this.bgColor = bgColor;
        if (behavior != null) {
            try {
                View view = behavior.getView();
                if (view.getBackground() instanceof ColorDrawable) {
                    ColorDrawable background = (ColorDrawable) view.getBackground();
                    int colorInt = background.getColor();
                    view.setBackgroundColor(ColorUtil.parseColor(bgColor, colorInt));
                } else {
                    view.setBackgroundColor(ColorUtil.parseColor(bgColor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 模式
     */
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }


    public String getCacheRequestable() {
        return cacheRequestable;
    }

    public void setCacheRequestable(String cacherequestable) {
        this.cacheRequestable = cacherequestable;
    }


    @Deprecated
    public Context getContext() {
        // The callback's activity comes first; the context stored by getView is only used when
        // there is none, and onDestroy clears it.
        Context context = getActivity();
        if (context != null) {
            return context;
        }
        return this.context;
    }

    public Activity getActivity() {
        if (getFormViewModelCallback() != null) {
            return getFormViewModelCallback().getActivity();
        } else {
            return null;
        }
    }

    /**
     * 返回控件模型对象
     *
     * @return
     */
    public ControlBean getControlBean() {
        return model;
    }

    /**
     * 深拷贝
     *
     * @return
     */
    public FormViewModel deepCopy() {
        try {
            // Object.clone is used, so fields are copied by reference: the copy shares the child
            // list, bean, behavior and listeners with this instance. null is returned only if
            // cloning throws.
            return (FormViewModel) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
