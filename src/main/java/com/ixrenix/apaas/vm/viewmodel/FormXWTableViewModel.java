/*
 * Turns a table control's configuration into a FormTable view and keeps its rows, merged-cell
 * backgrounds, auto index, check state and statistics row in step with the data. setModel builds
 * the column, header and bottom view models from the bean. initView creates the FormTable, whose
 * callbacks build cell views for a row layout and then hand those views to the row models in
 * showingRowVMs. updateValue, insertRows, deleteRows and searchCache rebuild rowVMs and
 * showingRowVMs, recompute the statistics row and push a TableModelData through updateView. Cached
 * cell values that arrive before any rows exist are queued and replayed by the next updateValue.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.view.CacheValueInfo;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.base.component.view.PageCacheGetValueDelegate;
import com.ixrenix.apaas.base.component.view.ValidateResult;
import com.ixrenix.apaas.base.component.viewmodel.PagingModel;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.engine.form.model.FormIndexPath;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.TableRow;
import com.ixrenix.apaas.vm.model.widget.FormXWTableBean;
import com.ixrenix.apaas.vm.protocol.BluePrintContent;
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol;
import com.ixrenix.apaas.vm.protocol.BluePrintHelper;
import com.ixrenix.apaas.vm.protocol.BluePrintNextLine;
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent;
import com.ixrenix.apaas.vm.protocol.TextAlign;
import com.ixrenix.apaas.vm.protocol.TextContentCtrl;
import com.ixrenix.apaas.widget.bean.TableModelData;
import com.ixrenix.apaas.widget.table.callback.XWRowViewTouchCallback;
import com.ixrenix.apaas.widget.table.callback.XWTableRefreshCallback;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.model.Rules;
import com.ixrenix.apaas.widget.table.model.Statisticsrow;
import com.ixrenix.apaas.widget.table.model.XWRowModel;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.model.XWTableRowStyle;
import com.ixrenix.apaas.widget.table.util.DensityUtil;
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;
import com.ixrenix.apaas.widget.view.FormTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Inherits rowVMs (every row) and showingRowVMs (the rows the table binds by position) from the
 * array middleware model, and implements BluePrintContentProtocol so printContent can emit the
 * table as fixed-width text lines.
 */
public class FormXWTableViewModel extends FormArrayMiddlewareViewModel implements BluePrintContentProtocol {

    /**
     * Column code whose value identifies a row; when set, cache key paths take the form
     * "pk:<value>;<ctrlCode>" instead of "<row>;<ctrlCode>", and findCacheValueRow searches rows
     * by it.
     */
    private String primarykey;

    private List<ViewBean> visibleColumns;
    private Map<String, Integer> codeColumnPosMap;

    /**
     * Number of leading configured columns to freeze, kept as text; initView parses it and adds
     * one frozen column for each enabled index or check column.
     */
    @Expose
    private String freezecol;

    @Expose
    private String refreshable;

    /**
     * Row height and sheet width in dp, kept as text; initView converts both to pixels in one try
     * block, so a bad sheet width also leaves the row height at 0.
     */
    private String expectRowHeight;

    private String expectSheetWidth;

    @Expose
    private String style;
    /**
     * True when either the control or its rows are configured read-only ("1"); columns without
     * their own readonly setting inherit it, except the index and check columns.
     */
    private boolean tableReadOnly;

    // 自动索引
    private String indexable;

    // 选择框
    private String checkable;

    // 合并列
    private String mergeablecol;

    // 隐藏表头
    private String hiddenheader;
    /**
     * Event fired after each change of a row's check button, once the row's isChecked flag has
     * been updated.
     */
    private EventTriggerBean onCheckedEvent;

    // 是否存在统计行
    private boolean hasStatisticsrows = false;

    /**
     * Cache values received by setCacheValue while no rows exist; the next updateValue applies
     * each one to its row once rows have been built.
     */
    private List<CacheValueInfo> cacheValueInfos = new ArrayList<>();

    /**
     * Sets the row class to TableRow; the many casts to TableRow in this class expect every row to
     * be of that type.
     */
    public FormXWTableViewModel() {
        this.rowClass = TableRow.class;
    }

    /**
     * Set when setCacheValue queues a value because there are no rows yet; updateValue clears it
     * after replaying cacheValueInfos.
     */
    private boolean hasCacheValueAndNotUpdate;

    /**
     * Copies table settings from the bean and builds the column models. The header models must
     * exist before initView, because getColumns attaches header views through extraSetting; bottom
     * column models are built only when the bean reports statistics rows.
     */
    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        this.onCheckedEvent = this.getEvent("onchecked");
        FormXWTableBean bean = (FormXWTableBean) model;
        this.visibleColumns = bean.visibleColumns;
        this.freezecol = bean.freezeCol; //冻结列
        this.refreshable = bean.refreshable;
        this.style = bean.style; //表格风格样式
        this.primarykey = bean.primaryKey;
        this.hasStatisticsrows = bean.hasStatisticsRows;
        this.statisticsrows = bean.statisticsRows;
        this.indexable = bean.indexable;
        this.checkable = bean.checkable;
        this.mergeablecol = bean.mergeablecol;
        this.hiddenheader = bean.hiddenheader;
        // Either the control's readonly or the bean's rowReadOnly being "1" makes the whole table
        // read-only; any other value, including null, leaves it editable.
        this.tableReadOnly = "1".equals(bean.getReadonly()) || "1".equals(bean.rowReadOnly);
        this.expectRowHeight = getModel().expectRowHeight;
        // parseColumn also fills expectSheetWidth, codeColumnPosMap and modelWithoutEventArray,
        // which initView and onCreateView read later.
        this.columnVMs = parseColumn();
        this.headerColumnVMs = parseHeaderColumn();
        if (hasStatisticsrows) {
            this.bottomColumnVMs = parseBottomColumn();
        }
    }

    FormXWTableBean getModel() {
        return (FormXWTableBean) this.model;
    }

    /**
     * The view built in initView; it stays null until then, which is why the notify and refresh
     * paths check it first.
     */
    private FormTable formTable;

    /**
     * Models for every column in totalColumns; setStatistisrow matches statistics rules against
     * this list by code or by position.
     */
    private List<FormViewModel> columnVMs;

    /**
     * Header cell models; extraSetting hands their views to the columns with the same code, and
     * printContent reads their alignment by position.
     */
    private List<FormViewModel> headerColumnVMs;

    /**
     * Footer cell models, built only when statistics rows are configured; extraSetting places
     * their views under the matching columns.
     */
    private List<FormViewModel> bottomColumnVMs;

    /**
     * Column descriptors built from visibleColumns in initView; printContent uses their widths and
     * titles, so it prints nothing before initView.
     */
    private List<XWTableColumn> tableColumns;

    /**
     * Statistics row configurations from the bean; only the first entry is ever used, through
     * statisticsrow.
     */
    private List<Statisticsrow> statisticsrows;

    /**
     * The first statistics row configuration, refilled by setStatistisrow with per-column rules
     * and starting values and then updated by calculateStaticrow.
     */
    private Statisticsrow statisticsrow;

    /**
     * Visible column beans without events; onCreateView builds one cell model per entry for every
     * new row layout.
     */
    private List<ViewBean> modelWithoutEventArray;

    /**
     * Builds one XWTableColumn per visible column, with the bean order as the column index. Empty
     * flex and size fields become 0; non-empty sizes are parsed as integers and converted from dp
     * to pixels, while flex is used as given. extraSetting then adds the header and bottom views.
     */
    private List<XWTableColumn> getColumns(Context context) {
        List<XWTableColumn> columns = new ArrayList<>();
        int index = 0;
        for (ViewBean columnBean : getModel().visibleColumns) {
            XWTableColumn column = new XWTableColumn();
            column.setFlex(TextUtils.isEmpty(columnBean.getFlex()) ? 0 : Integer.valueOf(columnBean.getFlex()));
            column.setConfigHeight(TextUtils.isEmpty(columnBean.getHeight()) ? 0 : DensityUtil.dip2px(context, Integer.valueOf(columnBean.getHeight()))); //单位：dp
            column.setConfigWidth(TextUtils.isEmpty(columnBean.getWidth()) ? 0 : DensityUtil.dip2px(context, Integer.valueOf(columnBean.getWidth()))); //单位：dp
            column.setMinWidth(TextUtils.isEmpty(columnBean.getMinWidth()) ? 0 : DensityUtil.dip2px(context, Integer.valueOf(columnBean.getMinWidth()))); //单位：dp
            column.setMaxWidth(TextUtils.isEmpty(columnBean.getMaxWidth()) ? 0 : DensityUtil.dip2px(context, Integer.valueOf(columnBean.getMaxWidth()))); //单位：dp
            column.setTitle(columnBean.getTitle());
            column.setCode(columnBean.getCode());
            column.setIndex(index);
            extraSetting(column);
            columns.add(column);
            index++;
        }
        return columns;
    }

    /**
     * Attaches to this column the header view and, when statistics rows exist, the bottom view
     * whose model has the same code; only the first match in each list is used, and a column with
     * no code gets neither.
     */
    private void extraSetting(XWTableColumn tableColumn) {
        String tableColumnCode = tableColumn.getCode();
        if (TextUtils.isEmpty(tableColumnCode)) {
            return;
        }

        if (headerColumnVMs != null && headerColumnVMs.size() > 0) {
            for (FormViewModel headerVM : headerColumnVMs) {
                String headerVMCode = headerVM.getCode();
                if (tableColumnCode.equals(headerVMCode)) {
                    YogaLayoutS.LayoutParams config = headerVM.layoutParamConfig(getContext());
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.height, 1E21F);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minHeight, (int) getContext().getResources().getDimension(com.ixrenix.apaas.widget.R.dimen.table_min_row_height));

                    // Every margin key is zeroed so the header cell adds no spacing of its own;
                    // its minimum height comes from the table_min_row_height dimension.
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop, 0);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom, 0);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginVertical, 0);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginHorizontal, 0);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, 0);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, 0);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginStart, 0);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginEnd, 0);
                    config.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginAll, 0);
                    // The header view is built with the application context; the model's title is
                    // then pushed as its value so the header cell shows the column title.
                    View headView = headerVM.getView(ApplicationContext.context);
                    if (headView != null) {
                        String value = headerVM.getTitle();
                        if (headerVM instanceof SimpleValueProtocol) {
                            ((SimpleValueProtocol) headerVM).updateValue(value, null);
                        }
                        tableColumn.setHeadView(headView);
                        tableColumn.setLayoutParams(config);
                    }
                    break;
                }
            }
        }

        if (bottomColumnVMs != null && bottomColumnVMs.size() > 0) {
            for (FormViewModel bottomVM : bottomColumnVMs) {
                String bottomVMCode = bottomVM.getCode();
                if (tableColumnCode.equals(bottomVMCode)) {
                    // Bottom cells start with an empty value; their numbers arrive later through
                    // the statistics row passed to the FormTable.
                    View bottomView = bottomVM.getView(ApplicationContext.context);
                    if (bottomVM instanceof SimpleValueProtocol) {
                        ((SimpleValueProtocol) bottomVM).updateValue("", null);
                    }
                    if (bottomView != null) {
                        tableColumn.setBottomView(bottomView);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Maps each on-screen cell behavior to the model currently bound to it, so that when a
     * recycled cell is rebound the previous owner can be detached first.
     */
    private Map<FormViewBehavior, FormViewModel> reUseViewMap = new HashMap<FormViewBehavior, FormViewModel>();

    /**
     * Moves the cell behavior held by originalVM (a model made when the row layout was created) to
     * wantReuseVM (the row's own model) when their codes match, then reruns loading and display
     * steps so the view shows that model's state. The model previously recorded for the behavior
     * loses it first, even when the codes differ, so one view is not driven by two row models.
     */
    public void viewReuse(FormViewModel originalVM, FormViewModel wantReuseVM) {
        if (originalVM == null || originalVM.getBehavior() == null) {
            return;
        }
        if (wantReuseVM == null) {
            return;
        }
        FormViewBehavior behavior = originalVM.getBehavior();
        if (reUseViewMap.containsKey(behavior)) {
            FormViewModel preReuseVM = reUseViewMap.get(behavior);
            preReuseVM.setBehavior(null);
        }
        if (!TextUtils.isEmpty(originalVM.getCode())
                && !TextUtils.isEmpty(wantReuseVM.getCode())
                && originalVM.getCode().equals(wantReuseVM.getCode())) { //判断code是否相同
            wantReuseVM.setBehavior(behavior);
            wantReuseVM.viewDidLoad(behavior);
            wantReuseVM.viewPrepareDisplay();
            // Setting hidden to its current value reapplies visibility to the newly attached view,
            // and the second viewPrepareDisplay follows that update.
            wantReuseVM.setHidden(wantReuseVM.isHidden() ? "1" : "0");
            wantReuseVM.viewPrepareDisplay();
            // Validation results are reset so the reused view does not show the previous row's
            // check outcome.
            if (wantReuseVM instanceof ConstraintCheckProtocol) {
                ((ConstraintCheckProtocol) wantReuseVM).resetCheckResult();
            }
            reUseViewMap.put(behavior, wantReuseVM);
        }

        //如果behavior为容器时
        Map<String, FormViewModel> originalVMMap = originalVM.getSubViewModelCodeMap();
        Map<String, FormViewModel> reUseVMMap = wantReuseVM.getSubViewModelCodeMap();
        // For container cells the nested views are handed over as well; if either model has no
        // sub-models, the handover stops after the top level.
        if (originalVMMap == null || originalVMMap.size() <= 0) {
            return;
        }
        if (reUseVMMap == null || reUseVMMap.size() <= 0) {
            return;
        }
        // Sub VMs are paired by code. Each code in originalVM's code map that also exists in
        // wantReuseVM's map hands its current behavior to the matching VM.
        for (Map.Entry<String, FormViewModel> entry : originalVMMap.entrySet()) {
            //查询子集中是否有该code的子集
            FormViewModel preVM = reUseVMMap.get(entry.getKey());
            if (preVM != null) {
                FormViewModel nowVM = entry.getValue();
                FormViewBehavior nowBehavior = nowVM.getBehavior();
                if (nowBehavior != null) {
                    preVM.setBehavior(nowBehavior);
                    preVM.viewDidLoad(nowBehavior);
                    preVM.viewPrepareDisplay();
                    preVM.setHidden(preVM.isHidden() ? "1" : "0");
                    preVM.viewPrepareDisplay();
                    if (preVM instanceof ConstraintCheckProtocol) {
                        ((ConstraintCheckProtocol) preVM).resetCheckResult();
                    }
                    reUseViewMap.put(nowBehavior, preVM);
                }
            }
        }
    }

    /**
     * FormTable calls onCreateView once per new row layout and onBindView each time a layout shows
     * a row; the models made in onCreateView only own the views until onBindView moves those views
     * to the row models in showingRowVMs.
     */
    XWTableViewCallback xwTableViewCallback = new XWTableViewCallback() {
        @Override
        public XWRowModel onCreateView(XWTableRowLayout rowLayout) {
            XWRowModel rowModel = new XWRowModel();
            List viewModels = new ArrayList<>();
            List<View> views = new ArrayList<>();
            // One cell model is built per event-free visible column; a bean that yields no model
            // leaves no cell, so the views and models lists stay aligned with each other but can
            // be shorter than the column list.
            for (int i = 0; i < modelWithoutEventArray.size(); i++) {
                ViewBean columnBean = modelWithoutEventArray.get(i);
                FormViewModel columnViewModel = parseTable(columnBean);
                if (columnViewModel == null) {
                    continue;
                }
                View columnView = columnViewModel.getView(getContext());
                views.add(columnView);
                viewModels.add(columnViewModel);
            }
            rowModel.setColumnViews(views);
            rowModel.setColumnViewModels(viewModels);
            rowModel.setRowLayout(rowLayout);
            return rowModel;
        }

        @Override
        public void onBindView(XWRowModel rowModel, final int rowPosition) {
            XWTableRowLayout rowLayout = rowModel.getRowLayout(); //一行外层容器
            // The content description is the control type followed by the row position, so the
            // fourth row gets "<type>_3".
            rowLayout.setContentDescription(getModel().getType() + "_" + rowPosition);
            if (rowLayout != null) {
                rowLayout.setXwRowViewTouchCallback(new XWRowViewTouchCallback() {
                    @Override
                    public void onRowTouchEvent() {
                        // Touching any part of the row records its position as the focused row in
                        // focusIndexPath.
                        focusIndexPath.row = rowPosition;
                    }
                });
            }

            List<FormViewModel> formViewModels = (List) rowModel.getColumnViewModels();

            // Positions outside showingRowVMs bind nothing, so the row keeps whatever models its
            // views were last attached to.
            if (showingRowVMs.size() > 0 && rowPosition < showingRowVMs.size()) {
                final ArrayContainerRowVM rowVM = showingRowVMs.get(rowPosition);
                if (rowVM != null) {
                    TableRow tableRow = (TableRow) rowVM; //获取每列样式存储数据结构Map
                    XWTableRowStyle tableRowStyle = tableRow.getTableRowStyle();
                    Map<String, FormViewModel> viewModelMap = rowVM.getRowVM().getSubViewModelCodeMap();
                    if (formViewModels != null && formViewModels.size() > 0) {
                        for (final FormViewModel subVM : formViewModels) {
                            //取得当前的控件VM，同时与此行原有的VM比较，
                            // 如果一致，你可以再次使用，如果不一致，则不可以再次使用
                            final FormViewModel nowVM = viewModelMap.get(subVM.getCode());
                            if (nowVM != null) {

                                //合并列,设置合并后的背景
                                viewReuse(subVM, nowVM);
                                if (!TextUtils.isEmpty(mergeablecol)) {
                                    String bgType = tableRowStyle.getColumnViewBgStyleMap().get(subVM.getCode());
                                    rowModel.getCellBgStyleMap().put(nowVM.getBehavior().getView(), bgType);
                                }

                                // Hidden cells become INVISIBLE rather than GONE, so the column
                                // keeps its width and the row stays aligned with the header.
                                if (nowVM.isHidden()) {
                                    nowVM.getBehavior().getView().setVisibility(View.INVISIBLE);
                                }

                                //存在选择框
                                if ("_checkbutton".equals(nowVM.getName()) && nowVM instanceof FormCheckButtonViewModel) {
                                    // The check button is refreshed from the row's isChecked flag,
                                    // so a recycled view shows the bound row's selection.
                                    boolean isChecked = rowVM.isChecked;
                                    FormCheckButtonViewModel checkButtonVM = (FormCheckButtonViewModel) nowVM;
                                    checkButtonVM.updateValue(isChecked ? "1" : "0", null); //更新选择框显示
                                }

                                // Listeners are replaced on every bind and capture rowPosition, so
                                // a later value change updates the row that was bound at that
                                // position.
                                nowVM.setOnValueChangeListener(new OnValueChangeListener() {
                                    @Override
                                    public void onValueChange(Object value, String cacheKey) {
                                        //存在多选框
                                        if ("_checkbutton".equals(nowVM.getName())) {
                                            // Only the value "1" counts as checked; any other
                                            // value clears the flag before the onchecked event
                                            // runs.
                                            if ("1".equals(value)) {
                                                showingRowVMs.get(rowPosition).isChecked = true;
                                            } else {
                                                showingRowVMs.get(rowPosition).isChecked = false;
                                            }
                                            execEvent2(onCheckedEvent);
                                        }

                                        // A model whose behavior has been taken by a later reuse
                                        // stops here; otherwise each value change recomputes the
                                        // statistics row over showingRowVMs and refreshes the
                                        // footer.
                                        if (nowVM.getBehavior() == null) {
                                            return;
                                        }
                                        calculateStaticrow(showingRowVMs);
                                        formTable.refreshStaticsData(statisticsrow);
                                    }
                                });


                                // Wraps the cell's cache request so the stored key path also
                                // identifies the row, letting setCacheValue put the value back
                                // into the right row later.
                                nowVM.setOnPageCacheNeedChangeListener(new OnPageCacheNeedChangeListener() {
                                    @Override
                                    public void onPageCacheNeedChange(final PageCacheGetValueDelegate callback) {

                                        if (nowVM.getBehavior() == null) {
                                            return;
                                        }

                                        if (getOnPageCacheNeedChangeListener() != null) {
                                            getOnPageCacheNeedChangeListener().onPageCacheNeedChange(new PageCacheGetValueDelegate() {
                                                @Override
                                                public CacheValueInfo getCacheValue() {
                                                    CacheValueInfo valueInfo = callback.getCacheValue();
                                                    CacheValueInfo resultValueInfo = null;
                                                    // Without a primary key the key path is the position
                                                    // and control code, such as "2;price"; with one it
                                                    // is "pk:<key value>;price", and a non-String key
                                                    // value yields a null result.
                                                    if (TextUtils.isEmpty(primarykey)) {
                                                        resultValueInfo = new CacheValueInfo(formId, code, String.format("%s;%s", rowPosition, valueInfo.getCtrlCode()), valueInfo.getValue());
                                                    } else {
                                                        Object keyValue = rowVM.fetchValue(primarykey);
                                                        if (keyValue instanceof String) {
                                                            resultValueInfo = new CacheValueInfo(formId, code, String.format("pk:%s;%s", keyValue, valueInfo.getCtrlCode()), valueInfo.getValue());
                                                        }
                                                    }
                                                    return resultValueInfo;
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds one TableRow per data map from rowBean, in data order. Merge styles are computed as
     * each row is built, against the rows already collected, and when indexable is "1" the index
     * cell gets its position plus one, so the first row shows "1".
     */
    private List<ArrayContainerRowVM> createRowVMs(SetterMixture mixture, List<? extends Map<String, ? extends Object>> datas) {
        List<ArrayContainerRowVM> rowVMs = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            FormViewModel vm = parseTable(getModel().rowBean);
            if (vm != null) {
                TableRow tableRow = (TableRow) createRowVM(vm, datas.get(i), mixture.getProperties());
                // 设置合并列样式Map
                if (tableRow != null && !TextUtils.isEmpty(mergeablecol)) {
                    // The last row must close any open merge run, because no later row will come
                    // back to correct its style.
                    boolean isLastRow = (i == (datas.size() - 1));
                    setMergeCellBg(rowVMs, tableRow, i, isLastRow, mergeablecol);
                }

                if (tableRow != null) {
                    if ("1".equals(indexable)) {
                        FormViewModel indexVM = tableRow.firstVMByName("_autoindex");
                        String index = Integer.toString(i + 1);
                        if (indexVM instanceof SimpleValueProtocol) {
                            ((SimpleValueProtocol) indexVM).updateValue(index, null);
                        }
                    }
                }
                if (tableRow != null) {
                    rowVMs.add(tableRow);
                }
            }
        }
        return rowVMs;
    }


    private TableModelData tableModelData;

    /**
     * Runs the onload event before the view exists, then builds the FormTable with pixel sizes,
     * the freeze count, both callbacks and the feature flags. An unparsable freezecol freezes no
     * columns.
     */
    @Override
    protected FormViewBehavior initView(Context context) {
        EventTriggerBean onloadEvent = this.getEvent("onload");
        if (onloadEvent != null) {
            execEvent2(onloadEvent);
        }

        int freezePosition = 0;
        int sheetWidth = 0;
        int rowHeight = 0;
        try {
            // freezecol parses on its own, so a missing freeze column leaves width and height
            // parsed.
            freezePosition = Integer.parseInt(freezecol);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            sheetWidth = DensityUtil.dip2px(context, Integer.parseInt(expectSheetWidth));
            rowHeight = DensityUtil.dip2px(context, Integer.parseInt(expectRowHeight));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The index and check columns come before the configured ones, so each enabled one adds a
        // frozen column: freezecol "2" with both enabled freezes four columns. A freeze count of 0
        // stays 0.
        if ("1".equals(indexable) && freezePosition > 0) {
            freezePosition += 1;
        }

        if ("1".equals(checkable) && freezePosition > 0) {
            freezePosition += 1;
        }

        tableColumns = getColumns(context);
        FormTable formTable = new FormTable.Builder(context)
                .setExpectRowHeight(rowHeight)
                .setExpectTableWidth(sheetWidth)
                .setFreezeColumns(freezePosition)
                .setXwTableColumns(tableColumns)
                .setXwTableViewCallback(xwTableViewCallback)
                .setXwTableRefreshCallback(xwTableRefreshCallback)
                .setHasStatisticsrows(hasStatisticsrows)
                .setRefreshable("1".equals(refreshable))
                .setFlex(Integer.parseInt(getFlex()))
                .setTableStyle(style)
                .setIndexable("1".equals(indexable))
                .setCheckable("1".equals(checkable))
                .setMergeablecol(mergeablecol)
                .setHiddenheader("1".equals(hiddenheader))
                .create();
        this.formTable = formTable;
        return formTable;
    }

    /**
     * A refresh request runs the onrefresh event when configured and falls back to onload
     * otherwise; with neither, nothing runs.
     */
    XWTableRefreshCallback xwTableRefreshCallback = new XWTableRefreshCallback() {
        @Override
        public void onRefresh() {
            EventTriggerBean onrefresh = FormXWTableViewModel.this.getEvent("onrefresh");
            EventTriggerBean onload = FormXWTableViewModel.this.getEvent("onload");
            if (onrefresh != null) {
                FormXWTableViewModel.this.execEvent2(onrefresh);
            } else if (onload != null) {
                FormXWTableViewModel.this.execEvent2(onload);
            }
        }
    };

    /**
     * Resends the data stored by the last update: updateView skips the refresh while behavior is
     * null, so rows set before the view loaded appear here.
     */
    @Override
    public void viewDidLoad(FormViewBehavior view) {
        super.viewDidLoad(view);
        updateView(tableModelData);
    }

    /**
     * Records the override on the bean, then pushes the same flag to every model returned by
     * getRowVMs for every row in rowVMs.
     */
    @Override
    public void setReadonly(String readonly) {
        super.setReadonly(readonly);
        getModel().overrideReadonly("1".equals(readonly));
        Iterator<ArrayContainerRowVM> iterator = rowVMs.iterator();
        while (iterator.hasNext()) {
            ArrayContainerRowVM rowVM = iterator.next();
            for (FormViewModel vm : rowVM.getRowVMs()) {
                vm.setReadonly(readonly);
            }
        }
    }

    /**
     * Builds the column models used for statistics lookups, and caches the sheet width, position
     * map and event-free columns from the bean. Each model gets sheet style, grid mode and this
     * form's callback; a bean that yields no model is skipped.
     */
    private List<FormViewModel> parseColumn() {
        List<FormViewModel> columnVMs = new ArrayList<>();
        this.expectSheetWidth = getModel().expectSheetWidth;
        this.codeColumnPosMap = getModel().codeColumnPosMap;
        this.modelWithoutEventArray = getModel().noEventVisibleColumns;

        for (ViewBean columnBean : getModel().totalColumns) {
            FormViewModel columnViewModel = ViewModelFactory.INSTANCE.makeViewModelTree(columnBean);
            if (columnViewModel == null) {
                continue;
            }
            //默认表格子项为分格样式
            columnViewModel.setViewStyle(ViewStyle.Sheet);
            columnViewModel.setMode("grid");
            columnViewModel.setFormViewModelCallback(getFormViewModelCallback());
            //若列配置只读， 则按照列配置为准，否则按照表格是否只读的配置设置此列只读
            if (TextUtils.isEmpty(columnBean.getReadonly())) {
                setColumnVMReadonly(tableReadOnly, columnViewModel);
            }
            if (columnViewModel != null) {
                columnVMs.add(columnViewModel);
            }
        }
        return columnVMs;
    }

    /**
     * Builds header cell models with the same style, mode and read-only handling as parseColumn; a
     * null model is skipped, so the list can be shorter than headerColumns.
     */
    private List<FormViewModel> parseHeaderColumn() {
        List<FormViewModel> columnVMs = new ArrayList<>();
        for (ViewBean columnBean : getModel().headerColumns) {
            FormViewModel columnViewModel = ViewModelFactory.INSTANCE.makeViewModelTree(columnBean);
            if (columnViewModel == null) {
                continue;
            }
            //默认表格子项为分格样式
            columnViewModel.setViewStyle(ViewStyle.Sheet);
            columnViewModel.setMode("grid");
            columnViewModel.setFormViewModelCallback(getFormViewModelCallback());
            //若列配置只读， 则按照列配置为准，否则按照表格是否只读的配置设置此列只读
            if (TextUtils.isEmpty(columnBean.getReadonly())) {
                setColumnVMReadonly(tableReadOnly, columnViewModel);
            }

            if (columnViewModel != null && !columnViewModel.isHidden() && columnViewModel.getName() != null) {
                // Visible index and check headers are kept editable and not required, matching how
                // parseTable treats their cells.
                if (columnViewModel.getName().contains("_autoindex")) {
                    columnViewModel.setReadonly(false);
                    columnViewModel.setRequired("0");
                }
                if (columnViewModel.getName().contains("_checkbutton") && columnViewModel instanceof FormTableTitleViewModel) {
                    ((FormTableTitleViewModel) columnViewModel).setRequireContentInVisible(true);
                }
            }
            columnVMs.add(columnViewModel);
        }
        return columnVMs;
    }

    /**
     * Builds footer models from bottomColumns with the same sheet style, grid mode and callback as
     * the other columns.
     */
    private List<FormViewModel> parseBottomColumn() {
        List<FormViewModel> columnVMs = new ArrayList<>();
        for (ViewBean columnBean : getModel().bottomColumns) {
            FormViewModel columnViewModel = ViewModelFactory.INSTANCE.makeViewModelTree(columnBean);

            if (TextUtils.isEmpty(columnBean.getReadonly())) {
                setColumnVMReadonly(tableReadOnly, columnViewModel);
            }
            if (columnViewModel == null) {
                continue;
            }
            //默认表格子项为分格样式
            columnViewModel.setViewStyle(ViewStyle.Sheet);
            columnViewModel.setMode("grid");
            columnViewModel.setFormViewModelCallback(getFormViewModelCallback());
            columnVMs.add(columnViewModel);
        }
        return columnVMs;
    }

    /**
     * Does nothing for an editable table. For a read-only table the column becomes read-only,
     * except a visible index or check column, which is set back to editable and not required so
     * numbering and row selection keep working.
     */
    private void setColumnVMReadonly(boolean tableReadOnly, FormViewModel columnViewModel) {
        if (tableReadOnly) {
            columnViewModel.setReadonly("1");
            if (columnViewModel != null && !columnViewModel.isHidden()
                    && columnViewModel.getName() != null
                    && (columnViewModel.getName().contains("_autoindex")
                    || columnViewModel.getName().contains("_checkbutton"))) {
                columnViewModel.setReadonly("0");
                columnViewModel.setRequired("0");
            }
        }
    }


    /**
     * Replaces all rows with new ones built from datas, replays any queued cache values, then
     * recomputes the statistics row and refreshes the view. The row count sent to the view is
     * datas.size(), not the number of rows actually built.
     */
    @Override
    public void updateValue(SetterMixture mixture, List<? extends Map<String, ? extends Object>> datas, PagingModel paging) {
        FormArrayMiddlewareViewModelKt.clearRowVMs(rowVMs);
        FormArrayMiddlewareViewModelKt.clearRowVMs(showingRowVMs);
        List<ArrayContainerRowVM> tempRowVMs = createRowVMs(mixture, datas);
        rowVMs.addAll(tempRowVMs);
        showingRowVMs.addAll(tempRowVMs);
        //有缓存数据未更新，则统一更新缓存值
        if (hasCacheValueAndNotUpdate && cacheValueInfos.size() > 0) {
            for (CacheValueInfo valueInfo : cacheValueInfos) {
                // Key paths have the form "<row or pk:value>;<ctrlCode>", for example "3;amount"
                // targets row 3; anything that does not split into exactly two parts, or whose row
                // cannot be found, is skipped.
                String[] keyPathAndCtrlCode = valueInfo.getKeyPath().split(";");
                if (keyPathAndCtrlCode.length != 2) {
                    continue;
                }
                int rowIndex = findCacheValueRow(keyPathAndCtrlCode[0]);
                if (rowIndex <= -1) {
                    continue;
                }
                String ctrlCode = keyPathAndCtrlCode[1];
                updateRowVMCacheValue(rowVMs, rowIndex, ctrlCode, valueInfo);
                updateRowVMCacheValue(showingRowVMs, rowIndex, ctrlCode, valueInfo);
            }
            hasCacheValueAndNotUpdate = false;
        }
        setStatistisrow(columnVMs, datas.size());
        calculateStaticrow(showingRowVMs);
        tableModelData = new TableModelData();
        tableModelData.setStatisticsrow(statisticsrow);
        tableModelData.setDataCount(datas.size());
        updateView(tableModelData);
    }

    /**
     * Applies one cached cell value. With no rows yet it is queued for updateValue; otherwise it
     * is written to the same index in rowVMs and showingRowVMs, the table redraws and the footer
     * is refreshed. When rows exist and the row cannot be found, nothing happens.
     */
    @Override
    public void setCacheValue(CacheValueInfo valueInfo) {
        if (valueInfo == null) {
            return;
        }
        int rowIndex = 0;
        String[] keyPathAndCtrlCode = valueInfo.getKeyPath().split(";");
        if (keyPathAndCtrlCode.length != 2) {
            return;
        }
        rowIndex = findCacheValueRow(keyPathAndCtrlCode[0]);
        if (rowIndex <= -1 && rowVMs.size() > 0) {
            return;
        }
        String ctrlCode = keyPathAndCtrlCode[1];
        if (rowVMs.size() == 0) {
            hasCacheValueAndNotUpdate = true;
            cacheValueInfos.add(valueInfo);
        } else {
            updateRowVMCacheValue(rowVMs, rowIndex, ctrlCode, valueInfo);
            updateRowVMCacheValue(showingRowVMs, rowIndex, ctrlCode, valueInfo);
            notifyMainDataItemChanged(rowIndex, ctrlCode, valueInfo.getValue());
            calculateStaticrow(showingRowVMs);
            if (formTable != null) {
                formTable.refreshStaticsData(statisticsrow);
            }
        }
    }

    /**
     * Resolves the row part of a key path. With a primary key, "pk:A17" returns the index in
     * rowVMs of the first row whose key value is the String "A17", or -1 when none matches; any
     * other text is parsed as a row number, so "4" returns 4.
     */
    private int findCacheValueRow(String rowIndexOrPK) {
        int rowIndex;
        if (rowIndexOrPK.contains("pk:") && !TextUtils.isEmpty(primarykey)) {
            String keyValue = rowIndexOrPK.substring(3);
            for (int i = 0; i < rowVMs.size(); i++) {
                Object value = rowVMs.get(i).fetchValue(primarykey);
                if (value instanceof String && value.equals(keyValue)) {
                    return i;
                }
            }
            return -1;
        } else {
            rowIndex = Integer.valueOf(rowIndexOrPK);
            return rowIndex;
        }
    }

    /**
     * Renders the table as text lines for an output limitCharNumber characters wide: header,
     * separator, one block per row in rowVMs, then the first statistics row after another
     * separator. Column widths are shares of the on-screen widths, so columns of 300 and 100
     * pixels with 40 characters start at 30 and 10. Returns an empty list before initView or when
     * all widths are zero.
     */
    @Override
    public List<BluePrintContent> printContent(int limitCharNumber) {
        if (tableColumns == null || tableColumns.size() == 0) {
            return new ArrayList<>();
        }
        int allColumnWidth = getTableRealWidth();
        if (allColumnWidth <= 0) {
            return new ArrayList<>();
        }

        //表头处理
        List<String> ans = new ArrayList<>();
        List<Integer> eachColumnExpectLength = new ArrayList<>();
        List<BluePrintTextContent> blue_conttent_list = new ArrayList<>();
        List<TextAlign> textAligns = new ArrayList<>();
        for (int i = 0; i < tableColumns.size(); i++) {
            TextAlign textAlign = TextAlign.Left;
            // Alignment comes from the header model at the same position; a missing or non-text
            // header model leaves it Left.
            if (i < headerColumnVMs.size() && headerColumnVMs.get(i) instanceof TextContentCtrl) {
                TextContentCtrl contentCtrl = (TextContentCtrl) headerColumnVMs.get(i);
                textAlign = contentCtrl.getAlignment();
            }
            textAligns.add(textAlign);
            XWTableColumn column = tableColumns.get(i);
            int percentLength = (int) (((float) column.getWidth() / (float) allColumnWidth) * (float) limitCharNumber);
            BluePrintTextContent content = new BluePrintTextContent(column.getTitle(), percentLength);
            content.setTextAlign(textAlign);
            blue_conttent_list.add(content);
        }
        // The widths after adjustment are reused for every data row and for the statistics line,
        // so all cells stay under their header columns.
        BluePrintHelper.adjustTableColumnWidth(blue_conttent_list, limitCharNumber);
        for (BluePrintTextContent c : blue_conttent_list) {
            eachColumnExpectLength.add(c.getExpectCharNumber());
        }
        // A hidden header prints no title line, but the separator below it is still added.
        if (!"1".equals(getModel().hiddenheader)) {
            ans.addAll(BluePrintHelper.arrangeTexts(blue_conttent_list, limitCharNumber));
        }
        ans.add(BluePrintHelper.sepLineString(limitCharNumber));

        //遍历表格内容
        for (final ArrayContainerRowVM rowVM : rowVMs) {
            blue_conttent_list.clear();
            for (int index = 0; index < tableColumns.size(); index++) {
                XWTableColumn column = tableColumns.get(index);
                // Each cell uses the first model with the column's code; a non-text model or null
                // text prints as empty.
                FormViewModel vm = rowVM.firstVMByCode(column.getCode());
                String value = "";
                if (vm instanceof TextContentCtrl) {
                    value = ((TextContentCtrl) vm).getTextValue();
                }
                if (value == null) value = "";
                BluePrintTextContent content = new BluePrintTextContent(value, eachColumnExpectLength.get(index));
                content.setTextAlign(textAligns.get(index));
                blue_conttent_list.add(content);
            }
            ans.addAll(BluePrintHelper.arrangeTexts(blue_conttent_list, limitCharNumber));
        }

        //统计行处理
        if (statisticsrows != null && statisticsrows.size() != 0) {
            ans.add(BluePrintHelper.sepLineString(limitCharNumber));
            blue_conttent_list.clear();
            Statisticsrow content_row = statisticsrows.get(0);
            for (int i = 0; i < tableColumns.size(); i++) {
                String title = "";
                XWTableColumn column = tableColumns.get(i);
                // The first column shows the statistics title; every other column shows the
                // computed value for its code, or empty when that column has no rule.
                if (i == 0) {
                    title = statisticsrow.getTitle();
                } else {
                    String columnCode = column.getCode();
                    title = content_row.getKeyStaticsValueMap().get(columnCode);
                }
                if (title == null) title = "";
                BluePrintTextContent content = new BluePrintTextContent(title, eachColumnExpectLength.get(i));
                content.setTextAlign(textAligns.get(i));
                blue_conttent_list.add(content);
            }
            ans.addAll(BluePrintHelper.arrangeTexts(blue_conttent_list, limitCharNumber));
        }


        // Each arranged line becomes its own text item with expected width 1, and a line break is
        // appended only when something was printed.
        List<BluePrintContent> data = new ArrayList<>();
        for (final String tex : ans) {
            data.add(new BluePrintTextContent(tex, 1));
        }
        if (data.size() > 0) {
            data.add(new BluePrintNextLine());
        }
        return data;
    }

    /**
     * Sums the current widths of the built columns; printContent divides each column's width by
     * this total.
     */
    private int getTableRealWidth() {
        int allColumnWidth = 0;
        for (XWTableColumn column : tableColumns) {
            allColumnWidth += column.getWidth();
        }
        return allColumnWidth;
    }

    /**
     * Writes a cached value into the control with ctrlCode in the given row; an index out of
     * range, a null row or an unknown code is ignored.
     */
    private void updateRowVMCacheValue(List<ArrayContainerRowVM> vms, int rowIndex, String ctrlCode, CacheValueInfo info) {
        if (rowIndex >= 0 && rowIndex < vms.size()) {
            ArrayContainerRowVM rowVM = vms.get(rowIndex);
            if (rowVM != null) {
                FormViewModel controlVM = rowVM.getRowVM().getSubViewModelCodeMap().get(ctrlCode);
                if (controlVM != null) {
                    controlVM.setCacheValue(info);
                }
            }
        }
    }


    /**
     * Redraws all data rows, whichever cell changed; does nothing before initView.
     */
    private void notifyMainDataItemChanged(int rowIndex, String codeKey, Object value) {
        if (this.formTable == null) {
            return;
        }
        formTable.notifyMainDataChanged();
    }


    /**
     * Redraws only the row at position; does nothing before initView.
     */
    public void notifyMainDataItemChanged(int position) {
        if (this.formTable == null) {
            return;
        }
        formTable.notifyMainDataItemChanged(position);
    }

    /**
     * Creates a fresh model tree from a bean, used both for a whole row (rowBean) and for single
     * cells. The root and its children get grid mode and sheet style; in a read-only table any
     * without their own readonly setting become read-only, while index and check children stay
     * editable and not required when those features are on.
     */
    private FormViewModel parseTable(ViewBean columnBean) {
        FormViewModel tableColumnVM = ViewModelFactory.INSTANCE.makeViewModelTree(columnBean);
        if (tableColumnVM == null) {
            return null;
        }
        if (tableColumnVM.getChildNodes() != null && !tableColumnVM.getChildNodes().isEmpty()) {
            for (FormViewModel vm : tableColumnVM.getChildNodes()) {
                vm.setMode("grid");
                vm.setViewStyle(ViewStyle.Sheet);
                if (tableReadOnly) {
                    if (TextUtils.isEmpty(vm.getControlBean().getReadonly())) {
                        vm.setReadonly(true);
                    }
                }
                if ("1".equals(indexable) && vm.getName().contains("_autoindex")) {
                    vm.setReadonly(false);
                    vm.setRequired("0");
                }
                if ("1".equals(checkable) && vm.getName().contains("_checkbutton")) {
                    vm.setReadonly(false);
                    vm.setRequired("0");
                }
            }
        }
        if (tableReadOnly) {
            if (TextUtils.isEmpty(columnBean.getReadonly())) {
                tableColumnVM.setReadonly(true);
            }
        }
        tableColumnVM.setMode("grid");
        tableColumnVM.setViewStyle(ViewStyle.Sheet);
        tableColumnVM.setFormViewModelCallback(getFormViewModelCallback());
        return tableColumnVM;
    }

    /**
     * Gives the first mergeablecol data columns background styles that make equal vertically
     * adjacent cells look merged: "top" starts a run, "middle" continues it, "bottom" ends it, and
     * "default" stands alone. The previous row's style is corrected when a run starts or ends. A
     * column merges only when the column to its left merged on this row, so merges nest left to
     * right. When the check column exists, it copies the first merge column's style.
     */
    private void setMergeCellBg(List<ArrayContainerRowVM> rowVMs, TableRow rowVM, int rowIndex, boolean lastRow, String mergeablecol) {

        rowVM.getTableRowStyle().setRowPosition(rowIndex);
        int mergeableColIndex = Integer.valueOf(mergeablecol);
        int startIndex = 0, endIndex = 0;
        String canCheckColumnVMCode = "";
        // A mergeablecol of 0 or less only records the row position. The index and check columns
        // are skipped, so with both on and mergeablecol "2" the merged columns are visible
        // positions 2 and 3.
        if (mergeableColIndex > 0) { //过滤掉无效值
            if ("1".equals(indexable)) {
                ++startIndex;
                ++endIndex;
            }
            if ("1".equals(checkable)) {
                // The check column is taken as the column at the current start position, that is,
                // right after the index column when one exists.
                canCheckColumnVMCode = visibleColumns.get(startIndex).getCode(); //存在多选框
                ++startIndex;
                ++endIndex;
            }
            endIndex = mergeableColIndex + endIndex; //合并列

            Map<Integer, Boolean> enableEqualMap = new HashMap<>();
            for (int i = startIndex; i < endIndex; i++) {
                boolean isStartIndex, enableMerge = false;
                // The first merge column may always merge; each later column only if the column to
                // its left matched the previous row, as recorded in enableEqualMap for this row.
                if (i == startIndex) {
                    isStartIndex = true;
                    enableMerge = true;
                } else {
                    isStartIndex = false;
                    if (enableEqualMap.containsKey((i - 1))) {
                        enableMerge = enableEqualMap.get(i - 1);
                    }
                }
                String columnCode = visibleColumns.get(i).getCode();
                FormViewModel columnVM = rowVM.firstVMByCode(columnCode);
                TableRow lastTableRow = null;
                if (rowIndex > 0) {
                    lastTableRow = (TableRow) rowVMs.get(rowIndex - 1);
                }
                if (lastTableRow != null) {
                    if (enableMerge) { // 该列可能进行合并
                        // 判断修改列位置的样式
                        // default代表未合并到前一行。
                        boolean isEqual = isColumnValueEqual(columnVM, lastTableRow.firstVMByCode(columnCode));
                        enableEqualMap.put(i, isEqual); //保存是否可继续合并
                        String columnStatus = lastTableRow.getTableRowStyle().getColumnViewBgStyleMap().get(columnCode);
                        if (TextUtils.isEmpty(columnStatus)) {
                            columnStatus = "default";
                        }
                        //后续合并
                        if (isEqual) {
                            if (isStartIndex) {
                                lastTableRow.setNextMergeRow(rowVM);
                            }
                            switch (columnStatus) {
                                case "top":
                                case "middle":
                                    if (lastRow) {
                                        rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "bottom"); //最后一行合并，设置为bottom
                                        if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                                            rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "bottom");
                                        }
                                    } else {
                                        rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "middle"); //中间行合并，设置为middle
                                        if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                                            rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "middle");
                                        }
                                    }
                                    break;
                                case "default":
                                    lastTableRow.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "top"); //后面一行合并，前一行应该由default() 变为 top
                                    if (lastRow) {
                                        rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "bottom");
                                        if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                                            rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "bottom");
                                        }
                                    } else {
                                        rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "middle");
                                        if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                                            rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "middle");
                                        }
                                    }
                                    break;
                            }
                        } else {
                            //由合并到前一行，变为不合并。
                            String lastRowColumnVMStatus = lastTableRow.getTableRowStyle().getColumnViewBgStyleMap().get(columnVM.getCode());
                            // A value that differs ends any run above: "top" or "default" above
                            // becomes "default", while "middle" or "bottom" above becomes
                            // "bottom".
                            if (TextUtils.isEmpty(lastRowColumnVMStatus)) {
                                lastRowColumnVMStatus = "default";
                            }
                            switch (lastRowColumnVMStatus) {
                                case "top": //前一行由top() 变为 default
                                case "default":
                                    lastTableRow.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "default");
                                    if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                                        lastTableRow.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "default");
                                    }
                                    break;
                                case "middle": //前一行由middle() 变为 bottom
                                case "bottom":
                                    lastTableRow.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "bottom");
                                    if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                                        lastTableRow.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "bottom");
                                    }
                                    break;
                            }
                            //在不与前一行合并的情况下,进行的列样式。最后一行不合并，设置为默认样式。
                            if (lastRow) {
                                rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "default"); //最后一行直接设置为default样式
                                if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                                    rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "default");
                                }
                            } else {
                                rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "top"); //非最后一行设置为top样式
                                if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                                    rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "top");
                                }
                            }
                        }
                    } else {
                        // When the column to the left did not merge, this cell is not compared
                        // with the row above and stays "default"; the row above keeps its style.
                        rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "default"); //前一列不可继续合并时，该列样式保持为default
                        if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                            rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "default");
                        }
                    }
                } else {
                    // First row: "top" when more rows follow, so an equal next row can extend the
                    // run, or "default" when it is the only row.
                    if (!lastRow) {
                        rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "top"); //第一行设置为top样式
                        if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                            rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "top");
                        }
                    } else {
                        rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnVM.getCode(), "default"); //仅有一行时设置为default样式
                        if (isStartIndex && !TextUtils.isEmpty(canCheckColumnVMCode)) {
                            rowVM.getTableRowStyle().getColumnViewBgStyleMap().put(canCheckColumnVMCode, "default");
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the two cells' simple values as strings; a null model, a model without
     * SimpleValueProtocol, or a null value counts as "", so two empty cells are equal and merge.
     */
    private boolean isColumnValueEqual(FormViewModel currentSheetRowColumnVM, FormViewModel lastSheetRowColumnVM) {
        String curColumnValue = "";
        String lastColumnValue = "";
        if (currentSheetRowColumnVM != null && currentSheetRowColumnVM instanceof SimpleValueProtocol) {
            SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) currentSheetRowColumnVM;
            if (simpleValueProtocol.fetchValue(null) != null) {
                curColumnValue = simpleValueProtocol.fetchValue(null);
            }
        }
        if (lastSheetRowColumnVM != null && lastSheetRowColumnVM instanceof SimpleValueProtocol) {
            SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) lastSheetRowColumnVM;
            if (simpleValueProtocol.fetchValue(null) != null) {
                lastColumnValue = simpleValueProtocol.fetchValue(null);
            }
        }
        return curColumnValue.equals(lastColumnValue);
    }


    /**
     * 设置统计行
     *
     * @param columnVMs
     * @param rowCount
     */
    private void setStatistisrow(List<FormViewModel> columnVMs, int rowCount) {
        // Prepares the first statistics row for rowCount rows and maps each rule to a column code,
        // with a starting value of "0". A rule names its column by code, matched in columnVMs, or
        // by index, which is shifted past the index and check columns: index "1" with both enabled
        // targets columnVMs position 3. Only index-based rules fill indexValueMap.
        if (statisticsrows == null || statisticsrows.size() <= 0) {
            return;
        }
        statisticsrow = statisticsrows.get(0);
        statisticsrow.setRowSize(rowCount);
        if (statisticsrow != null && statisticsrow.getRules() != null) {
            Map<String, Rules> rulesMap = new HashMap<>();
            Map<String, String> staticsValueMap = new HashMap<>();
            Map<String, String> indexValueMap = new HashMap<>();
            int indexVMs = 0;
            if ("1".equals(indexable)) {
                indexVMs += 1;  //存在自动索引
            }
            if ("1".equals(checkable)) {
                indexVMs += 1; //存在多选框
            }
            for (Rules rules : statisticsrow.getRules()) {
                String indexKey = rules.getColumnitemcode();
                String index = rules.getIndex();
                if (!TextUtils.isEmpty(indexKey)) {
                    for (int i = 0; i < columnVMs.size(); i++) {
                        String key = columnVMs.get(i).getCode();
                        if (indexKey.equals(key)) {
                            rulesMap.put(key, rules);
                            staticsValueMap.put(key, "0");
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(index)) {
                        for (int i = 0; i < columnVMs.size(); i++) {
                            if ((Integer.valueOf(index)) + indexVMs == i) {
                                String key = columnVMs.get(i).getCode();
                                rulesMap.put(key, rules);
                                staticsValueMap.put(key, "0");
                                indexValueMap.put(index, "0");
                            }
                        }
                    }
                }
            }
            // Replacing the maps resets every computed value to "0" until calculateStaticrow runs,
            // which is why each caller runs both methods in that order.
            statisticsrow.setKeyRulesMap(rulesMap);
            statisticsrow.setKeyStaticsValueMap(staticsValueMap);
            statisticsrow.setIndexValueMap(indexValueMap);
        }

    }

    /**
     * 计算统计行
     *
     * @param rowVMs
     */
    private void calculateStaticrow(List<ArrayContainerRowVM> rowVMs) {
        // Recomputes every rule's value from the given rows and writes it into statisticsrow,
        // keyed both by column code and by the rule's index. Only cells whose model passes
        // isStatistViewModel and exposes a simple value contribute. It depends on keyRulesMap from
        // setStatistisrow; with no rules it does nothing.
        if (statisticsrows == null || statisticsrows.size() <= 0) {
            return;
        }
        //根据rule key找到列索引
        Map<String, Rules> keyRulesMap = statisticsrow.getKeyRulesMap();
        if (keyRulesMap == null || keyRulesMap.size() <= 0) {
            return;
        }
        //筛选出需要进行统计的列
        Map<String, List<String>> calculateMap = new HashMap<>();
        for (Map.Entry<String, Rules> rulesEntry : keyRulesMap.entrySet()) {
            String code = rulesEntry.getKey();
            Rules rules = rulesEntry.getValue();
            if (rules == null || TextUtils.isEmpty(rules.getRule())) {
                continue;
            }
            // With no rows, nothing is collected for the rule, so it keeps the starting value of
            // "0" set by setStatistisrow.
            if (rowVMs != null && rowVMs.size() > 0) {
                List<String> values = new ArrayList<>();
                //计算该列的值
                for (ArrayContainerRowVM rowVM : rowVMs) {
                    FormViewModel viewModel = rowVM.firstVMByCode(code);
                    boolean staticView = isStatistViewModel(viewModel);
                    if (!staticView) {
                        continue;
                    }
                    if (viewModel == null || !(viewModel instanceof SimpleValueProtocol)) {
                        continue;
                    }
                    SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) viewModel;
                    values.add(simpleValueProtocol.fetchValue(null));
                }
                calculateMap.put(code, values);
            }
        }
        if (calculateMap.size() <= 0) {
            return;
        }
        //按照规则计算统计数据
        for (Map.Entry<String, List<String>> calculate : calculateMap.entrySet()) {
            String key = calculate.getKey();
            Rules rules = keyRulesMap.get(key);
            if (rules == null) {
                continue;
            }

            //获取精度
            int jinDu = -1;
            if (!TextUtils.isEmpty(rules.getDecimaldigits())) {
                try {
                    jinDu = (Integer.valueOf(rules.getDecimaldigits()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //计算
            List<String> calculateValues = calculate.getValue();
            String rule = rules.getRule();
            if (TextUtils.isEmpty(rule)) {
                continue;
            }
            if (calculateValues == null || calculateValues.size() <= 0) {
                continue;
            }
            if (statisticsrow.getKeyStaticsValueMap() == null) {
                continue;
            }
            // Any parse failure ends only this rule, and the rule keeps its earlier value; an
            // empty cell in max or min, or a non-numeric cell, is one such case. With 2 decimals, the
            // values "1" and "2" give a sum of "3.00" and an average of "1.50".
            try {
                switch (rule) {
                    case "sum":
                        // sum skips empty cells, while average counts them as 0 and divides by all
                        // collected values, so 4 and an empty cell average to 2.0.
                        String sum = "0";
                        for (String sumValue : calculateValues) {
                            if (TextUtils.isEmpty(sumValue)) {
                                continue;
                            }
                            sum = String.valueOf(Double.valueOf(sum) + Double.valueOf(sumValue));
                        }
                        if (jinDu != -1) {
                            sum = String.format("%." + jinDu + "f", Double.valueOf(sum));
                        }
                        statisticsrow.getKeyStaticsValueMap().put(key, sum);
                        statisticsrow.getIndexValueMap().put(rules.getIndex(), sum);
                        break;
                    case "average":
                        double averageSum = 0;
                        for (String averageValue : calculateValues) {
                            if (TextUtils.isEmpty(averageValue)) {
                                averageValue = "0";
                            }
                            averageSum += Double.valueOf(averageValue);
                        }
                        String average = String.valueOf(averageSum / (double) calculateValues.size());
                        if (jinDu != -1) {
                            average = String.format("%." + jinDu + "f", Double.valueOf(average));
                        }
                        statisticsrow.getKeyStaticsValueMap().put(key, average);
                        statisticsrow.getIndexValueMap().put(rules.getIndex(), average);
                        break;
                    case "max":
                        // max and min start from the first collected value and compare as doubles,
                        // so a single value is returned as its own text unless decimals are set.
                        String max = null;
                        for (String maxValue : calculateValues) {
                            if (max == null) {
                                max = maxValue;
                                continue;
                            }
                            max = String.valueOf(Math.max(Double.valueOf(max), Double.valueOf(maxValue)));
                        }
                        if (jinDu != -1) {
                            max = String.format("%." + jinDu + "f", Double.valueOf(max));
                        }
                        statisticsrow.getKeyStaticsValueMap().put(key, max);
                        statisticsrow.getIndexValueMap().put(rules.getIndex(), max);
                        break;
                    case "min":
                        String min = null;
                        for (String minValue : calculateValues) {
                            if (min == null) {
                                min = minValue;
                                continue;
                            }
                            min = String.valueOf(Math.min(Double.valueOf(min), Double.valueOf(minValue)));
                        }
                        if (jinDu != -1) {
                            min = String.format("%." + jinDu + "f", Double.valueOf(min));
                        }
                        statisticsrow.getKeyStaticsValueMap().put(key, min);
                        statisticsrow.getIndexValueMap().put(rules.getIndex(), min);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否为可统计ViewModel
     *
     * @param viewModel ViewModel
     */
    private boolean isStatistViewModel(FormViewModel viewModel) {
        // Counts models whose class name contains "NumberViewModel", plus text, currency, text
        // input and button models; other controls never contribute to statistics.
        boolean valueResult = false;
        if (viewModel == null) {
            return false;
        }
        String calculateModel = viewModel.getClass().getName();
        if (calculateModel.contains("NumberViewModel")
                || viewModel instanceof FormTextViewModel       //文本
                || viewModel instanceof FormCurrencyViewModel   //货币
                || viewModel instanceof FormTextInputViewModel  //编辑框
                || viewModel instanceof FormButtonViewModel) {  //按钮
            valueResult = true;
        }
        return valueResult;
    }

    /**
     * A table with positive flex does not ask for relayout when its content height changes;
     * otherwise it marks the Yoga node dirty, either its FormFilterViewModel parent's or its own.
     */
    @Override
    public void onViewHeightChange() {
        if (Integer.parseInt(getFlex()) > 0) {
            return;
        }
        FormViewModel parent = getParentModel();
        if (parent instanceof FormFilterViewModel) {
            parent.markYogaDirty();
            return;
        }
        markYogaDirty();
    }

    /**
     * Builds rows from data with the setter's properties. A target row of 0 inserts them at the
     * top and any other row appends them at the end; Integer.MAX_VALUE means no valid position, so
     * nothing is inserted. refreshView then restyles merges, renumbers the index and recomputes
     * statistics.
     */
    @Override
    public boolean insertRows(Map[] data, Map position, FCArrayControlValueSetter setter) {
        //1.数据转换
        FormIndexPath indexPath = new FormIndexPath(position);
        if (indexPath.row == Integer.MAX_VALUE) {
            return false;
        }
        int row = indexPath.row;
        List<TableRow> targetRows = genTableRow(setter, data);
        //2.满足条件，插入行。
        if (row == 0) {
            rowVMs.addAll(0, targetRows);
            showingRowVMs.addAll(0, targetRows);
        } else {
            rowVMs.addAll(targetRows);
            showingRowVMs.addAll(targetRows);
        }
        //3.刷新界面
        refreshView(showingRowVMs);
        return true;
    }

    /**
     * 删除行
     *
     * @param positions
     */
    @Override
    public boolean deleteRows(List<Map> positions) {
        //1.显示集合中的数据为空或者无，则直接返回。
        boolean success = true;
        // Positions are row indexes into showingRowVMs; the matching rows are removed from both
        // lists, and indexes outside the shown rows are ignored. Returns false only when nothing
        // is shown or no position is given.
        if (showingRowVMs == null || showingRowVMs.size() == 0 || positions == null || positions.size() <= 0) {
            return false;
        }
        List<Integer> removeRowPosList = new ArrayList<>();
        List<ArrayContainerRowVM> removeRowVMs = new ArrayList<>();
        for (Map position : positions) {
            // Each position map must carry a "row" entry; SafeParser turns its text into an int.
            removeRowPosList.add(SafeParser.safeToInt(position.get("row").toString()));
        }
        //2.找出要删除的行，同时在原始rowVMs, 与显示用的showingRowVMs集合中删除。
        for (int i = 0; i < showingRowVMs.size(); i++) {
            if (removeRowPosList.contains(i)) {
                removeRowVMs.add(showingRowVMs.get(i));
            }
        }
        //原始集合中删除要删除的行项
        FormArrayMiddlewareViewModelKt.removeAllRowVM(rowVMs, removeRowVMs);
        //显示集合中删除要删除的行项
        FormArrayMiddlewareViewModelKt.removeAllRowVM(showingRowVMs, removeRowVMs);
        //3.刷新表
        refreshView(showingRowVMs);
        return success;
    }

    @Override
    public void searchCache(List<? extends List<CacheConditionProperty>> cacheLogicList) {
        // After the base class applies the cache conditions, the statistics row and the data count
        // sent to the view follow the rows in showingRowVMs.
        super.searchCache(cacheLogicList);
        if (showingRowVMs == null) {
            return;
        }
        setStatistisrow(columnVMs, showingRowVMs.size());
        calculateStaticrow(showingRowVMs);
        tableModelData = new TableModelData();
        tableModelData.setStatisticsrow(statisticsrow);
        tableModelData.setDataCount(showingRowVMs.size());
        updateView(tableModelData);
    }

    /**
     * For the CHECKED scope, returns the data of checked rows in rowVMs as a list under the
     * mixture's key name, with their file infos merged. A row's isChecked flag is synced from its
     * check button when not already set, and with merging on, a checked row also marks its next
     * merged row, which comes later in the loop and is therefore included. Other scopes go to the
     * base class.
     */
    @Override
    public FetchedValue fetchValue(GetterMixture mixture) {
        if (mixture != null && GetterMixture.ScopeType.CHECKED == mixture.getScope()) {
            List<FetchedValue> values = new ArrayList<>();
            for (ArrayContainerRowVM arrayRowVM : rowVMs) {
                FormViewModel checkViewModel = arrayRowVM.firstVMByName("_checkbutton");
                //存在选择框
                if (checkViewModel != null && checkViewModel instanceof FormCheckButtonViewModel) {
                    FormCheckButtonViewModel buttonViewModel = (FormCheckButtonViewModel) checkViewModel;
                    //选中行的合并行同样选中
                    if (!arrayRowVM.isChecked) {
                        SimpleValueProtocol simpleValueProtocol = buttonViewModel;
                        if ("1".equals(simpleValueProtocol.fetchValue(null))) {
                            arrayRowVM.isChecked = true;
                            TableRow nextMergeRow;
                            if (!TextUtils.isEmpty(mergeablecol) && ((nextMergeRow = ((TableRow) arrayRowVM).getNextMergeRow()) != null)) {
                                nextMergeRow.isChecked = true;
                            }
                        } else {
                            arrayRowVM.isChecked = false;
                        }
                    } else {
                        TableRow nextMergeRow;
                        if (!TextUtils.isEmpty(mergeablecol) && ((nextMergeRow = ((TableRow) arrayRowVM).getNextMergeRow()) != null)) {
                            nextMergeRow.isChecked = true;
                        }
                    }
                }
                if (arrayRowVM.isChecked) {
                    FetchedValue value = arrayRowVM.fetchValue2(mixture.getProperties());
                    values.add(value);
                }
            }
            FetchedValue result = new FetchedValue();
            List<Object> bizDatas = new ArrayList<>();
            for (FetchedValue value : values) {
                bizDatas.add(value.getBizData());
                result.appendFileInfos(value.getFileInfo());
            }
            Map<String, Object> bizData = new HashMap<>();
            String keyName = mixture.getKeyName();
            bizData.put(keyName, bizDatas);
            result.appendBizData(bizData);
            return result;
        }
        return super.fetchValue(mixture);
    }

    /**
     * 生成表格行
     *
     * @param rowSetter
     * @param data
     */
    private List<TableRow> genTableRow(FCArrayControlValueSetter rowSetter, Map[] data) {
        // Builds rows like createRowVMs but without merge styles or index numbers; insertRows
        // relies on refreshView to add those afterwards. Null or empty data gives an empty list.
        List<TableRow> targetRows = new ArrayList<>();
        SetterMixture mixture = new SetterMixture(rowSetter);
        if (data != null && data.length > 0) {
            for (Map map : data) {
                FormViewModel vm = parseTable(getModel().rowBean);
                if (vm != null) {
                    TableRow tableRow = (TableRow) createRowVM(vm, map, mixture.getProperties());
                    if (tableRow != null) {
                        targetRows.add(tableRow);
                    }
                }
            }
        }
        return targetRows;
    }

    /**
     * 将原始行列表合并
     *
     * @param originalRows 原始行列表
     */
    private void mergeTable(List<ArrayContainerRowVM> originalRows) {
        // Recomputes merge styles for all rows in order, so each row is compared with a
        // predecessor that has already been styled; without mergeablecol it does nothing.
        if (originalRows == null || originalRows.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(mergeablecol)) {
            return;
        }
        //遍历表格内容
        for (int i = 0; i < originalRows.size(); i++) {
            ArrayContainerRowVM rowVM = originalRows.get(i);
            TableRow currentSheetRow = (TableRow) rowVM;
            boolean lastRow = (i == originalRows.size() - 1);
            if (rowVM != null) {
                setMergeCellBg(originalRows, currentSheetRow, i, lastRow, mergeablecol);
            }
        }
    }


    /**
     * 对某列进行自动索引
     *
     * @param originalRows
     */
    private void genTableAutoIndex(List<ArrayContainerRowVM> originalRows) {
        // Renumbers the index column from 1 in list order, so the numbers stay consecutive after
        // rows are inserted or deleted.
        if (originalRows == null || originalRows.size() == 0) {
            return;
        }
        if (!"1".equals(indexable)) {
            return;
        }
        //遍历表格内容
        for (int i = 0; i < originalRows.size(); i++) {
            ArrayContainerRowVM rowVM = originalRows.get(i);
            TableRow currentSheetRow = (TableRow) rowVM;
            if (rowVM != null) {
                FormViewModel indexVM = currentSheetRow.firstVMByName("_autoindex");
                String index = Integer.toString(i + 1);
                if (indexVM instanceof SimpleValueProtocol) {
                    ((SimpleValueProtocol) indexVM).updateValue(index, null);
                }
            }
        }
    }

    /**
     * 刷新表格
     *
     * @param originalRows
     */
    private void refreshView(List<ArrayContainerRowVM> originalRows) {
        // step1.根据合并列配置结果展示
        mergeTable(originalRows);
        // step2.若需要根据自动索引配置刷新索引列数据
        genTableAutoIndex(originalRows);
        // step3.根据统计行配置刷新表格统计行
        setStatistisrow(columnVMs, originalRows.size());
        calculateStaticrow(originalRows);
        // A new TableModelData carries the statistics row and the row count to the behavior
        // through updateView.
        tableModelData = new TableModelData();
        tableModelData.setStatisticsrow(statisticsrow);
        tableModelData.setDataCount(originalRows.size());
        updateView(tableModelData);
    }

    /**
     * 刷新表格
     *
     * @param tableModelData
     */
    private void updateView(TableModelData tableModelData) {
        // Sends the table data to the view and then rechecks its height; without a behavior or
        // data nothing is sent, and viewDidLoad resends the stored data later.
        if (behavior != null && tableModelData != null) {
            behavior.refresh(new FormViewData<TableModelData>(tableModelData));
            onViewHeightChange();
        }
    }

    @Override
    public void setArrayRowControlValueByName(Map indexPath, String ctrlName, Object value) {
        super.setArrayRowControlValueByName(indexPath, ctrlName, value);
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) {
            return;
        }
        // A hidden control on a known row skips the redraw, since its cell shows nothing.
        if (formIndexPath.row < rowVMs.size()
                && rowVMs.get(formIndexPath.row).firstVMByName(ctrlName).isHidden()) {
            return;
        }
        // Only a table with flex 0 redraws the row here; flex must be an integer string for
        // parseInt.
        if (Integer.parseInt(getFlex()) == 0) {
            notifyMainDataItemChanged(formIndexPath.row);
        }

    }

    /**
     * Fails with the message "不能提交空数据" when the table is required and the fetched list under the
     * key name is empty, for example a CHECKED scope with no checked rows; otherwise the base
     * check decides.
     */
    @Override
    public ValidateResult ctrlConstraintCheck(GetterMixture mixture) {
        FetchedValue fetchedValue = this.fetchValue(mixture);
        String key = "";
        if (mixture != null && !TextUtils.isEmpty(mixture.getKeyName())) {
            key = mixture.getKeyName();
        }
        Object tableRows = null;
        if (fetchedValue != null) {
            tableRows = fetchedValue.getBizData().get(key);
        }
        if (tableRows instanceof List) {
            if (((List) tableRows).isEmpty() && isRequired()) {
                return new ValidateResult(false, "不能提交空数据");
            }
        }
        return super.ctrlConstraintCheck(mixture);
    }

    /**
     * Redraws all rows after the base class changes a row's checked flag, so check buttons rebind
     * to the new isChecked values.
     */
    @Override
    public void setArrayRowIsChecked(Object path, boolean checked) {
        super.setArrayRowIsChecked(path, checked);
        if (this.formTable == null) {
            return;
        }
        formTable.notifyMainDataChanged();

    }

    /**
     * Redraws the affected row when its index lies within rowVMs; an unknown index path redraws
     * nothing.
     */
    @Override
    public void setArrayRowsCtrlHidden(Boolean hidden, String ctrlName, Object rowsIndexPath) {
        super.setArrayRowsCtrlHidden(hidden, ctrlName, rowsIndexPath);
        Map rowIndexPath = (Map) rowsIndexPath;
        FormIndexPath formIndexPath = new FormIndexPath(rowIndexPath);
        if (formIndexPath.isUnKnowIndexPath()) {
            return;
        }
        if (formIndexPath.row < rowVMs.size()) {
            notifyMainDataItemChanged(formIndexPath.row);
        }
    }

}
