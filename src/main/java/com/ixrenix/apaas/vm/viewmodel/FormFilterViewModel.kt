/*
 * Builds and owns the child view models of a filter bar from a FormFilterBean. setModel turns the
 * basic, advanced, sort, scan and advance-search beans into view models, indexes most of them by
 * code in filterViewModels and adds them as children. initView then lays out the visible ones in a
 * FormFilterScanView and wires value-change listeners so that edits run execFilterEvent. Values
 * are read back per control code through fetchValue, and as code/value pairs of the basic items
 * for reports. setModel must run before initView, because renderFilter only reads the lists it
 * fills.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.SortValue
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ReportFilterItemProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormFilterBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.protocol.adjust
import com.ixrenix.apaas.widget.view.filter.FilterItemContainer
import com.ixrenix.apaas.widget.view.filter.FormFilterScanView

class FormFilterViewModel : FormControlViewModel(),
    SimpleValueProtocol, ComplexValueProtocol, ReportFilterItemProtocol {

    private val theModel: FormFilterBean
        get() = model as FormFilterBean

    /**
     * Keyed by each child's code; a later child with the same code replaces the earlier entry, so
     * lookups reach only the last one.
     */
    private val filterViewModels = mutableMapOf<String, FormViewModel>()
    /**
     * Null when the condition has no basic list; an empty basic list gives an empty, non-null
     * list.
     */
    private var basicSearch: MutableList<FormViewModel>? = null
    /**
     * Only set when the advanced list is non-empty, so otherwise it is null rather than empty.
     */
    internal var advancedSearch: MutableList<FormViewModel>? = null
    internal var sortVMs: MutableList<FormViewModel>? = null
    private var scanVM: FormViewModel? = null
    private var advanceSearchVM: FormViewModel? = null
    /**
     * Folded sort button built from the whole sort bean; only present when hasFoldedSortButton is
     * true.
     */
    private var sortVM: FormViewModel? = null

    private var bindingCtrl: FormFilterBean.BindingCtrl? = null
    private var searchCondition: FormFilterBean.SearchCondition? = null

    /**
     * Container that receives the advanced items in bindAdvancedSearch and is rendered by
     * AdvancedSearchDelegate.onShow.
     */
    internal var layoutSearchModel: FormViewModel? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun layoutParamConfig(context: Context): YogaLayoutS.LayoutParams {
        val params = super.layoutParamConfig(context)
        // In advance mode the control is positioned with position type "1", a right offset of "10"
        // and the model's bottom margin.
        if (theModel.isAdvanceMode()) {
            val setting = FormLayoutSetting(params, context)
            setting.setYogaPositionType("1")
            setting.setYogaPositionRight("10")
            setting.setYogaPositionBottom(theModel.marginBottomInFloat())
        }
        return params
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)

        // The binding and condition are copied before makeViewModel, which reads searchCondition.
        model as FormFilterBean
        this@FormFilterViewModel.bindingCtrl = model.bindingCtrl
        this@FormFilterViewModel.searchCondition = model.searchCondition
        makeViewModel()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // renderFilter builds and binds the children before the onload event runs and before the
        // view observes this model.
        val view = FormFilterScanView(context, theModel.isAdvanceMode())
        renderFilter(view)
        execOnLoad2()
        view.setViewObservable(this)
        return view
    }

    override fun readonlyDidChange() {
        return
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        return
    }

    /**
     * Delegates to the child whose code matches ctrlCode; a null mixture, an empty code, an
     * unknown code or a child that is not SimpleValueProtocol all give "".
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        if (propertyMixture == null) {
            return ""
        }
        val code = propertyMixture.ctrlCode
        if (!TextUtils.isEmpty(code)) {
            val viewModel = filterViewModels[code]
            if (viewModel is SimpleValueProtocol) {
                return viewModel.fetchValue(propertyMixture)
            }
        }
        return ""
    }

    /**
     * Returns one entry keyed by the getter's keyName ("" when the getter is null) whose value
     * maps each property keyName to a string. Example: property a with ctrlCode c1 whose child
     * holds "x", and property b with no code whose default parses to null, give {key: {a: "x", b:
     * ""}}.
     */
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val simple = mutableMapOf<String, Any>()
        val map = mutableMapOf<String?, String>()
        simple[getterMixture?.keyName ?: ""] = map
        getterMixture?.properties?.forEach { propertyMixture ->
            map[propertyMixture.keyName] = ""
            propertyMixture.apply {
                if (!TextUtils.isEmpty(ctrlCode)) {
                    val viewModel = filterViewModels[ctrlCode]
                    if (viewModel != null && viewModel is SimpleValueProtocol) {
                        // Fallback order is the child's value, then the parsed defaultValue, then
                        // "".
                        map[propertyMixture.keyName] =
                            viewModel.fetchValue(this) ?: parseLogicExpressionNoException(defaultValue) ?: ""
                    }
                } else {
                    map[propertyMixture.keyName] = parseLogicExpressionNoException(defaultValue) ?: ""
                }
            }
        }
        return FetchedValue(simple)
    }

    override fun isResponsible(ctrlCode: String, context: EventContext): Boolean {
        // Only codes of children created through makeViewModel(list) count; the layout container
        // is not indexed.
        return filterViewModels.containsKey(ctrlCode)
    }

    override fun acceptInnerCtrl(
        ctrlCode: String,
        os: SetterMixture,
        values: Map<String, Any?>
    ): Boolean {
        val viewModel = filterViewModels[ctrlCode]
        // Only picker children accept option updates; unknown codes and other children return
        // false.
        return if (viewModel is PickerProtocol) {
            viewModel.updateOption2(os, UpdateValue(values))
            true
        } else {
            false
        }
    }

    /**
     * One {code, value} object per basic item in list order, with "" for non-simple items or null
     * values; the array is empty when basicSearch is null.
     */
    override fun fetchReportFilterItemValue(): JsonArray {
        val results = JsonArray()
        this.basicSearch?.let {
            it.forEach { viewModel ->
                val value = if (viewModel is SimpleValueProtocol) {
                    viewModel.fetchValue(null)
                } else {
                    null
                }
                val result = JsonObject()
                result.addProperty("code", viewModel.code)
                result.addProperty("value", value ?: "")
                results.add(result)
            }
        }
        return results
    }

    /**
     * 生成并保持 viewModel
     */
    private fun makeViewModel() {
        searchCondition?.let {
            //获取basic
            it.basic?.let { basicCondition ->
                    val basicSearch = makeViewModel(basicCondition)
                    // Only basic items get the Filter style and the "basic" mode.
                    basicSearch.forEach { model ->
                            model.viewStyle = ViewStyle.Filter
                            model.mode = "basic"
                        }
                    this@FormFilterViewModel.basicSearch = mutableListOf()
                    this@FormFilterViewModel.basicSearch!!.addAll(basicSearch)
            }
            //获取advanced
            it.advanced?.let { advancedCondition ->
                if (advancedCondition.isNotEmpty()) {
                    // The advanced items are built and indexed like the others but are later moved
                    // into layoutSearchModel by bindAdvancedSearch.
                    val advancedSearch = makeViewModel(advancedCondition)
                    this@FormFilterViewModel.advancedSearch = mutableListOf()
                    this@FormFilterViewModel.advancedSearch!!.addAll(advancedSearch)
                }
            }
        }
        //获取排序组
        theModel.sortBean?.subViewModels?.let {
            // Sort items exist only for a non-empty sub list, and the folded button only alongside
            // them.
            if (it.isNotEmpty()) {
                val sortVMS = makeViewModel(it)
                sortVMs = mutableListOf()
                sortVMs!!.addAll(sortVMS)
                if (theModel.hasFoldedSortButton()) {
                    // If the factory returns nothing or throws for the sort bean, sortVM stays
                    // null and no folded button is shown.
                    sortVM = makeViewModel(listOf(theModel.sortBean!!)).firstOrNull()
                }
            }
        }
        //获取扫码
        theModel.scanBean?.let {
            scanVM = makeViewModel(listOf(it)).firstOrNull()
        }
        //获取高级搜索按钮
        theModel.advanceSearchBean?.let {
            advanceSearchVM = makeViewModel(listOf(it)).firstOrNull()
        }
        //获取不定高容器
        theModel.layoutAdvancedSearchBean?.let {
            // Built directly by the factory, so it is neither indexed in filterViewModels nor
            // added as a child here.
            layoutSearchModel = ViewModelFactory.makeViewModel(it)
        }
        //添加所有viewModel
        basicSearch?.let { addChildViews(it) }
        advancedSearch?.let { addChildViews(it) }
        sortVMs?.let { addChildViews(it) }
        scanVM?.let { addChildView(it) }
    }

    /**
     * Beans for which the factory returns null or throws are skipped (the exception is printed and
     * the loop goes on); each created model is indexed by code, added as a child and returned in
     * input order. Null or empty input gives an empty list.
     */
    private fun makeViewModel(viewBeans: List<ViewBean>?): MutableList<FormViewModel> {
        val viewModels = mutableListOf<FormViewModel>()
        if (viewBeans?.isNotEmpty() == true) {
            viewBeans.forEach { bean ->
                try {
                    ViewModelFactory.makeViewModel(bean)?.let { viewModel ->
                        filterViewModels[viewModel.code] = viewModel
                        addChildView(viewModel)
                        viewModels.add(viewModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return viewModels
    }

    /**
     * 筛选渲染
     */
    private fun renderFilter(filterView: FormFilterScanView) {
        // Display order: scan, basic items, folded sort button, inline sort items, advance-search
        // button.
        val viewModels = mutableListOf<FormViewModel>()
        scanVM?.let {
            viewModels.add(it)
        }
        basicSearch?.let { viewModels.addAll(it) }
        sortVM?.let {
            viewModels.add(it)
        }
        // With a folded button the sort items are left out of the bar and reached through that
        // button instead.
        if (!theModel.hasFoldedSortButton()) {
            sortVMs?.let { viewModels.addAll(it) }
        }
        advanceSearchVM?.let {
            viewModels.add(it)
        }

        // Hidden items are dropped before adjust, so they get no view and no node.
        val visibleViewModels = viewModels.filter { !it.isHidden }.toMutableList()
        visibleViewModels.adjust()

        visibleViewModels.forEach { viewModel ->
            val view = viewModel.getView(filterView.context)
            // Content controls are wrapped in a FilterItemContainer whose yoga node is set from
            // the item's own filterItemType; every other view gets a MIN_NORMAL node directly.
            if (viewModel is FilterContentCtrl) {
                val container = FilterItemContainer(filterView.context)
                val yogaWrapper = filterView.addChildView(container)
                yogaWrapper?.apply {
                    FilterItemType.configYogaNode(viewModel.filterItemType, this)
                    if (viewModel.isSelfAdaption()) {
                        // Set after configYogaNode so that, for self-adapting items, it takes
                        // precedence over any width that call set.
                        this.setWidth(1E21f)
                    }
                }
                container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            } else {
                val node = filterView.addChildView(view)
                node?.apply {
                    FilterItemType.configYogaNode(FilterItemType.MIN_NORMAL, this)
                }
            }
        }
        // Listeners are bound only after every visible child has been laid out.
        filterView.invalidate()
        markYogaDirty()
        bindScan(filterView)
        bindFoldedSort(filterView)
        bindBasicSearch()
        bindUnFoldedSort()
        bindAdvancedSearch(filterView)
    }

    /**
     * 配置扫码
     */
    private fun bindScan(filterView: FormFilterScanView) {
        // A new scan value is shown in the bar and immediately triggers filtering.
        scanVM?.setOnValueChangeListener { value, _ ->
            filterView.showScanContentView(value as? String)
            execFilterEvent()
        }
        // Close and reopen handlers are installed only when none is set, so later renders keep the
        // first ones.
        if (filterView.onScanIconClosed == null) {
            filterView.setOnScanIconClose { _ ->
                (scanVM as? SimpleValueProtocol)?.updateValue("", null)
                execFilterEvent()
            }
        }
        if (filterView.onScanIconReopen == null) {
            filterView.setOnScanIconReopened { _ ->
                (scanVM as? FormScanViewModel)?.onClick()
            }
        }
    }

    /**
     * 内联搜索
     */
    private fun bindBasicSearch() {
        // Only changes with an empty key or the "value" key trigger filtering; changes to other
        // properties do not.
        basicSearch?.let { viewModels ->
            viewModels.forEach { model ->
                model.setOnValueChangeListener { _, key ->
                    if (TextUtils.isEmpty(key) || TextUtils.equals("value", key)) {
                        execFilterEvent()
                    }
                }
            }
        }
    }

    /**
     * 折叠排序
     */
    private fun bindFoldedSort(filterView: FormFilterScanView) {
        // Applies only with a folded sort button; bindUnFoldedSort covers the other case.
        if (!theModel.hasFoldedSortButton()) {
            return
        }
        sortVMs?.let {viewModels ->
            viewModels.forEach { model ->
                model.setOnValueChangeListener { _, key ->
                    if (TextUtils.equals(theModel.sortBean?.relation, "or")) {
                        updateVMData(model, sortVMs!!)
                    }
                    if (TextUtils.isEmpty(key) || TextUtils.equals("value", key)) {
                        execFilterEvent()
                    }
                }
            }
        }
        sortVM?.getView(context)?.apply {
            // The folded button's click opens FoldedSortClickListener, which gets the filter view,
            // the button and this model.
            this.setOnClickListener(FoldedSortClickListener(filterView, this, this@FormFilterViewModel))
        }
    }

    /**
     * 非折叠排序
     */
    private fun bindUnFoldedSort() {
        if (theModel.hasFoldedSortButton()) {
            return
        }
        // Unlike the folded case, siblings are reset on every change, whatever the relation.
        sortVMs?.let { viewModels ->
            viewModels.forEach { model ->
                model.setOnValueChangeListener { _, key ->
                    // Siblings are reset before the filter event fires, so it sees one sort.
                    updateVMData(model, sortVMs!!)
                    if (TextUtils.isEmpty(key) || TextUtils.equals("value", key)) {
                        execFilterEvent()
                    }
                }
            }
        }
    }

    /**
     * 高级搜索
     */
    private fun bindAdvancedSearch(filterView: FormFilterScanView) {
        // Nothing is bound when advancedSearch is null; items are moved into layoutSearchModel
        // only when that container exists.
        advancedSearch?.let { viewModels ->
            viewModels.forEach { viewModel ->
                layoutSearchModel?.let {
                    it.addChildView(viewModel)
                }
            }
            advanceSearchVM?.getView(context)?.apply {
                val clickListener = AdvancedSearchClickListener(filterView, this@FormFilterViewModel)
                this.setOnClickListener(clickListener)
                // In advance mode a click anywhere on the filter view also opens the advanced
                // search.
                if (theModel.isAdvanceMode()) {
                    filterView.setOnClickListener(clickListener)
                }
            }
        }
    }

    /**
     * 触发筛选事件
     */
    internal fun execFilterEvent() {
        // The bound control's trigger runs before this control's own onvaluechange event; a
        // missing binding or event is skipped.
        val event = getEvent("onvaluechange")
        this@FormFilterViewModel.bindingCtrl?.let {
            execAnotherViewModelEvent2(it.code, it.trigger)
        }
        event?.let { this.execEvent2(it) }
    }

    /**
     * 刷新viewModel数据
     */
    private fun updateVMData(viewModel: FormViewModel, viewModels: List<FormViewModel>) {
        // Every simple sort item except the one that changed is set to SortValue.getName(1); items
        // that are not SimpleValueProtocol are untouched.
        viewModels.forEach { model ->
            if (model != viewModel && model is SimpleValueProtocol) {
                (model as SimpleValueProtocol).updateValue(SortValue.getName(1), null)
            }
        }
    }

    /**
     * 获取所有条件值
     */
    fun allConditionValues(): List<Map<String, String>>? {
        // Same order as fetchReportFilterItemValue but skips non-simple items instead of reporting
        // them; it never returns null.
        val results = mutableListOf<Map<String, String>>()
        basicSearch?.let { viewModels ->
            if (viewModels.isNotEmpty()) {
                viewModels.forEach {
                    if (it is SimpleValueProtocol) {
                        val value = it.fetchValue(null)
                        val valueMap = mutableMapOf<String, String>()
                        valueMap["code"] = it.code
                        valueMap["value"] = value ?: ""
                        results.add(valueMap)
                    }
                }
            }
        }
        return results
    }

    /**
     * 清空或者重置内联搜索条件
     */
    fun resetReportConditionValue(posList: List<Int>, valueList: List<String>): JsonArray {
        // For each basic item, if its index appears in posList, the value at the same position in
        // valueList is used; otherwise its current value or "" is used. Example: three items,
        // posList [1], valueList ["x"] give item 1 the value "x" and items 0 and 2 their current
        // values. valueList must be at least as long as posList.
        val results = JsonArray()
        basicSearch?.let { viewModels ->
            for (index in viewModels.indices) {
                val value = if (viewModels[index] is SimpleValueProtocol) {
                    (viewModels[index] as SimpleValueProtocol)?.fetchValue(null)
                } else {
                    null
                }
                val conditionValue = JsonObject()
                conditionValue.addProperty("code", viewModels[index].code)
                var isNeedReset = false
                for (i in posList.indices) {
                    if (posList[i] == index) {
                        isNeedReset = true
                        // If an index appears more than once in posList, the last matching value
                        // replaces the earlier ones.
                        conditionValue.addProperty("value", valueList[i])
                    }
                }
                if (!isNeedReset) {
                    conditionValue.addProperty("value", value ?: "")
                }
                results.add(conditionValue)
            }
        }
        return results
    }
}
