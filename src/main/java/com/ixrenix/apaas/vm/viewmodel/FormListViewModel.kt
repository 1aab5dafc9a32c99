/*
 * Backs a list form control: it builds one row view model per data record from the model's row
 * template, keeps them in rowVMs, and exposes them to a FormList widget through the delegate
 * object. initView must run first to create the widget, and viewDidLoad then wires the delegate
 * and the pull-refresh and load-more listeners. Loads run as "onload", "onrefresh" or "onloadmore"
 * events, with paging values passed in memory VMs, and their results come back through
 * updateValue. updateValue replaces the rows on page 0 and appends them on later pages. mIndex and
 * mSize hold the paging position, isCanLoadMore gates load-more, and refreshStatus keeps a second
 * load from starting while one is running.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.ListRow
import com.ixrenix.apaas.vm.model.widget.FormNormalListBean
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.apaas.widget.view.normallist.FormList
import com.ixrenix.apaas.widget.view.normallist.FormNormalListDelegate
import com.ixrenix.apaas.widget.view.normallist.FormNormalListViewHolder
import com.ixrenix.apaas.widget.view.normallist.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.normallist.OnPullRefreshListener
import java.util.ArrayList

class FormListViewModel : FormArrayMiddlewareViewModel() {

    init {
        // createRowVMs below keeps only row view models that are ListRow instances.
        rowClass = ListRow::class.java
    }

    /**
     * Casts on every access, so a model that is not a FormNormalListBean throws ClassCastException
     * here.
     */
    private val theModel: FormNormalListBean get() = model as FormNormalListBean
    /**
     * Assigned only in initView, so every use before that is null-safe.
     */
    private var listView: FormList? = null
    // 当前页码
    private var mIndex = 0
    // 当前页数据量
    private var mSize = 20
    // 是否可以加载更多
    private var isCanLoadMore = false
    /**
     * Set while an onclicked handler runs and cleared in its completion callback, so repeated taps
     * cannot start a second handler.
     */
    internal var isItemClick = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // The flag is true only when checkAble is exactly the string "1"; any other value,
        // including null, gives false.
        listView = FormList(context, "1" == theModel.checkAble)
        return listView!!
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        listView?.setViewObservable(this)
        listView?.setDelegate(delegate)
        listView?.setFillColor(ColorUtil.parseColor(theModel.getActualBackGroundColor()))
        // Scrolling is on only when flex or height parses to a positive int; for example flex "1"
        // scrolls, while both missing or "0" does not.
        listView?.canScroll = (SafeParser.safeToInt(flex) > 0 || SafeParser.safeToInt(height) > 0)
        getEvent("onload")
        if ("1" == theModel.refreshAble) {
            listView?.setOnPullRefreshListener(object : OnPullRefreshListener {
                override fun onRefresh() {
                    // A missing onrefresh event, or one with an empty handler, falls back to
                    // onload.
                    var event = getEvent("onrefresh")
                    if (event == null || TextUtils.isEmpty(event.handler)) {
                        event = getEvent("onload")
                    }
                    if (event == null || TextUtils.isEmpty(event.handler)) {
                        // With no usable handler the refresh indicator is closed at once so it
                        // does not stay open.
                        if (listView != null) {
                            listView!!.refreshComplete()
                        }
                        return
                    }
                    execLoadData(event)
                }
            })
        }
        if ("1" == theModel.pageAble) {
            listView?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // When everything is already loaded, the footer is still completed so the
                    // load-more spinner stops.
                    if (!isCanLoadMore) {
                        if (listView != null) {
                            listView!!.loadMoreComplete()
                        }
                        return
                    }
                    execLoadMoreData()
                }
            })
            listView?.setDivide(true)
        }
        // A value may have arrived before the view existed, so the placeholder and rows are
        // refreshed once the widget is ready.
        if (isUpdateValue) {
            listView?.updatePlaceholder()
            listView?.notifyDataSetChanged()
        }
    }
    override fun viewWillDisplay() {
        // Each display reloads from the first page.
        execLoadData(getEvent("onload"))
    }

    override fun execEvent(trigger: String?) {
        // onload is routed through execLoadData so that it gets the paging values and the
        // concurrent-load guard.
        if ("onload" == trigger) {
            execLoadData(getEvent("onload"))
            return
        }
        super.execEvent(trigger)
    }

    override fun setCacheValue(info: CacheValueInfo?) {
        if (info == null) {
            return
        }
        // The keyPath is "row;path", for example "3;listcheck" for the check state of row 3; an
        // unparsable row becomes Int.MAX_VALUE and fails the bound check below.
        val keyPath: String = info.keyPath
        val list: List<String> = keyPath.split(";")
        if (list.size != 2) {
            return
        }
        val row: Int = SafeParser.safeToInt(list[0], Int.MAX_VALUE)
        val path: String = list[1]
        val cacheValueString: String? = info.value
        if (rowVMs.size == 0 || row >= rowVMs.size) {
            return
        }
        // Only the check state is handled here; other cached paths are passed to the parent.
        if ("listcheck" == path) {
            rowVMs[row].isChecked = "1" == cacheValueString
            listView?.notifyDataSetChanged()
            return
        }
        super.setCacheValue(info)
    }


    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        return FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.MATCH_PARENT,
            0
        )
    }

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        // A null keyName reads the "" key; a null or missing value is not treated as empty here
        // and goes straight to the parent check.
        val bizData: Any? = fetchValue(context)?.bizData?.get(context?.keyName ?: "")
        if (bizData is Map<*, *> && bizData.isEmpty() ||
            (bizData is List<*> && bizData.isEmpty())
        ) {
            // Empty data is rejected only for required controls.
            if (isRequired()) {
                return ValidateResult(false, "不能提交空数据")
            }

        }
        return super.ctrlConstraintCheck(context)
    }

    override fun insertRows(
        modelValue: Array<out Map<*, *>>?,
        indexPath: Map<*, *>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        super.insertRows(modelValue, indexPath, setter)
        updateStatus()
        // "row" may be a Number or a numeric String, and anything else gives -1; index == size
        // appends, so with 5 rows row "5" inserts at the end and row 6 returns false.
        val index = (indexPath?.get("row") as? Number)?.toInt() ?: (indexPath?.get("row") as? String)?.toIntOrNull() ?: -1
        if (index < 0 || index > rowVMs.size) {
            return false
        }
        // With a null setter no rows are built, but the method still returns true.
        createRowVMs(
            if (setter != null) SetterMixture(setter) else null,
            UpdateValue(modelValue).convertToList(),
            index = index
        )
        listView?.notifyDataSetChanged()
        return true
    }

    override fun deleteRows(indexPath: List<Map<*, *>>?): Boolean {
        val needDeleteRowVMList = ArrayList<ArrayContainerRowVM>()
        if (indexPath == null || indexPath.isEmpty() || listView == null || rowVMs == null || rowVMs!!.isEmpty()) {
            return false
        }
        // Every target is looked up before anything is removed, so each index refers to the list
        // as it was before the call; return false exits deleteRows because map is inline.
        indexPath.map { map ->
            try {
                // 防御效应
                FormIndexPath(map).let {
                    needDeleteRowVMList.add(rowVMs!![it.row])
                }
            } catch (e: Exception) {
                // One bad index aborts the whole delete before any row has been removed.
                return false
            }
        }
        // Rows are removed from both showingRowVMs and rowVMs by identity.
        removeAllRowVM(showingRowVMs, needDeleteRowVMList)
        removeAllRowVM(rowVMs, needDeleteRowVMList)
        listView?.notifyDataSetChanged()
        return true
    }

    override fun moveRow(fromIndexPath: Map<*, *>?, toIndexPath: Map<*, *>?): Boolean {
        // The two rows are swapped, not shifted: moving 0 to 2 in [a, b, c] gives [c, b, a];
        // showingRowVMs is left as it is.
        val fromIndex = FormIndexPath(fromIndexPath)
        val toIndex = FormIndexPath(toIndexPath)
        val fromRowVM = rowVMs.safeGet(fromIndex.row) ?: return false
        val toRowVM = rowVMs.safeGet(toIndex.row) ?: return false
        rowVMs[fromIndex.row] = toRowVM
        rowVMs[toIndex.row] = fromRowVM
        listView?.notifyDataSetChanged()
        return true
    }

    override fun setArrayRowIsChecked(indexPath: Any?, isChecked: Boolean) {
        val formIndexPath = FormIndexPath(indexPath as Map<Any, Any>)
        if (formIndexPath.isUnKnowIndexPath()) {
            return
        }
        // fromOutSide is true, so the list redraws even in multi-select mode.
        updateCheckedStatus(formIndexPath.row, isChecked, true)
    }

    override fun updateList(rowsData: Array<out Map<*, *>>?, setter: FCArrayControlValueSetter) {
        val setterMixture = SetterMixture(setter)
        val pageIndex = SafeParser.safeToInt(setter.pageIndex)
        val pageSize = SafeParser.safeToInt(setter.pageSize)
        val total = SafeParser.safeToInt(setter.itemCount)
        var pagingModel: PagingModel? = null
        // Paging is attached only when pageSize is positive; for example pageIndex "2", pageSize
        // "20" and itemCount "55" give PagingModel(2, 20, 55), while a null paging model makes
        // updateValue replace all rows.
        if (pageSize > 0) {
            pagingModel = PagingModel(pageIndex, pageSize, total)
        }
        updateValue(UpdateValue(rowsData, pagingModel), setterMixture)
    }

    override fun fetchControlValue(getter: FCGetter?): Any? {
        if (getter is FCControlValueGetter) {
            // For control getters only the page-index component is answered, and every other
            // component returns null without reaching the parent.
            when (getter.component) {
                PagingModel.Key_index -> {
                    return when {
                        // While a refresh runs the answer is "0", during load-more it is the next
                        // page, and otherwise it is the current page, always as a string; with
                        // mIndex 2 load-more answers "3".
                        refreshStatus == RefreshStatus.REFRESH -> {
                            "0"
                        }
                        refreshStatus == RefreshStatus.LOADMORE -> {
                            "${mIndex + 1}"
                        }
                        else -> {
                            "$mIndex"
                        }
                    }
                }
                else -> {
                    return null
                }
            }
        }
        return super.fetchControlValue(getter)
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        // With a non-array setter the mixture is null, so createRowVMs adds no rows.
        val setterMixture = if (setter is FCArrayControlValueSetter) SetterMixture(setter) else null
        updateValue(UpdateValue(value), setterMixture)
    }

    override fun updateValue(setterMixture: SetterMixture?, values: List<Map<String, Any?>>, pageInfo: PagingModel?) {
        super.updateValue(setterMixture, values, pageInfo)
        if (pageInfo != null) {
            mIndex = pageInfo.pageIndex
            mSize = pageInfo.pageSize
        }
        // Page 0, or no paging, replaces the rows; a later page such as pageIndex 1 is appended
        // after the existing rows.
        if (pageInfo == null || mIndex == 0) {
            clearRowVMs(rowVMs)
        }
        updateStatus()
        // New rows are appended before the load-more check, so rowVMs.size below already counts
        // this page.
        createRowVMs(setterMixture, values, rowVMs.size)
        // This is reset on every update, view or not, then cleared below only for a pageable list
        // that has reached its total.
        isCanLoadMore = true
        if ("1" == theModel.pageAble) {
            // For a pageable list with itemCount 55, 40 rows allow more loading and 55 rows stop
            // it; with no paging info load-more stops at once.
            if (pageInfo == null || rowVMs.size >= pageInfo.itemCount) {
                isCanLoadMore = false
            }
        }
        (behavior as? FormList)?.apply {
            // Only the no-more state is pushed to the widget here.
            if (!isCanLoadMore) setNoMore(true)
            notifyDataSetChanged()
        }
    }

    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        // Both the row template's sub-models, which parseRow builds new rows from, and every
        // existing row's sub view models are updated.
        theModel.rowBean?.spreadAllSubModels?.forEach {
            it.setReadonly(readonly)
        }
        rowVMs.forEach { row ->
            row.subVMs.forEach {
                it.setReadonly(readonly)
            }
        }
        (behavior as? FormList)?.notifyDataSetChanged()
    }

    private fun createRowVMs(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>?,
        index: Int
    ) {
        // Each record gets its own view model tree; a record is skipped when the template is
        // missing, the setter is null, or createRowVM does not return a ListRow.
        val rows = mutableListOf<ListRow>()
        if (values == null || values.isEmpty()) return
        values.forEachIndexed { _, data ->
            val rowModel = parseRow()
            if (rowModel != null && setterMixture != null) {
                val rowVM = createRowVM(rowModel, data, setterMixture.properties)
                if (rowVM is ListRow) {
                    // Readonly is pushed onto a new row only when the control itself is readonly.
                    if (isReadonly()) {
                        rowVM.setRowVMReadonly(isReadonly())
                    }
                    rows.add(rowVM)
                }
            }
        }
        // The built rows are inserted as one block at index.
        rowVMs.addAll(index, rows)
    }

    private fun parseRow(): FormViewModel? {
        theModel.rowBean?.let {
            // A new tree is built on every call, so rows do not share sub view models.
            return ViewModelFactory.makeViewModelTree(it as ViewBean)
        }
        return null
    }

    private fun updateCheckedStatus(currentChecked: Int, isChecked: Boolean, fromOutSide: Boolean = false) {
        // An out-of-range index changes no row, but radio style still clears every other row
        // below.
        rowVMs.safeGet(currentChecked)?.isChecked = isChecked
        if (!theModel.isRadioStyle()) {
            // Taps from the delegate skip the redraw in multi-select mode; calls from outside
            // force it.
            if (fromOutSide) {
                listView?.notifyDataSetChanged()
            }
            return
        }
        // In radio style only the current row stays checked; for example with row 0 checked, a tap
        // on row 2 leaves only row 2 checked.
        rowVMs.forEachIndexed { index, rowVM ->
            if (index != currentChecked) {
                rowVM.isChecked = false
            }
        }
        listView?.notifyDataSetChanged()
    }

    private fun updateStatus() {
        (behavior as? FormList)?.updatePlaceholder()
    }

    private fun execLoadData(event: EventTriggerBean?) {
        if (event == null || TextUtils.isEmpty(event.handler)) {
            return
        }
        // A refresh already in progress drops the new request, while a running load-more does not
        // block it.
        if (refreshStatus == RefreshStatus.REFRESH) {
            return
        }
        refreshStatus = RefreshStatus.REFRESH
        val dvmArray = arrayListOf<DataVM>()
        // Pageable lists request page 0 with the current page size, passed both as the paging map
        // and as the bare index.
        if ("1" == theModel.pageAble) {
            dvmArray.add(
                MemoryVM(
                    PagingModel.name,
                    PagingModel(0, mSize).toHashMap()
                )
            )
            dvmArray.add(MemoryVM(PagingModel.Key_index, 0))
        }
        execEvent2(event, dvmArray, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                // The status is reset and the indicator is closed whatever the result.
                refreshStatus = RefreshStatus.NONE
                listView?.refreshComplete()
            }
        })
    }

    private fun execLoadMoreData() {
        var event = getEvent("onloadmore")
        if (event == null || TextUtils.isEmpty(event.handler)) {
            event = getEvent("onload")
        }
        // With no usable event the status is reset and the method returns without loading.
        if (event == null || TextUtils.isEmpty(event.handler)) {
            refreshStatus = RefreshStatus.NONE
            listView?.refreshComplete()
            return
        }
        if (refreshStatus == RefreshStatus.REFRESH || refreshStatus == RefreshStatus.LOADMORE) {
            return
        }
        refreshStatus = RefreshStatus.LOADMORE
        val dvmArray = arrayListOf<DataVM>()
        // The next page is requested, for example page 3 when mIndex is 2 and mSize is 20; mIndex
        // itself advances only when updateValue receives the page info.
        if ("1" == theModel.pageAble) {
            dvmArray.add(
                MemoryVM(
                    PagingModel.name,
                    PagingModel(mIndex + 1, mSize).toHashMap()
                )
            )
            dvmArray.add(MemoryVM(PagingModel.Key_index, mIndex + 1))
        }
        execEvent2(event, dvmArray, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                refreshStatus = RefreshStatus.NONE
                listView?.loadMoreComplete()
            }
        })
    }

    // 代理方法
    private val delegate = object : FormNormalListDelegate() {
        // The count comes from rowVMs, not showingRowVMs.
        override fun getItemCount(): Int = rowVMs.size

        override fun onBindItemView(holder: FormNormalListViewHolder?, position: Int) {
            holder?.layoutContainer?.let { container ->
                val item = rowVMs.safeGet(position)
                if (item == null) {
                    return
                }
                holder.itemView.contentDescription = "${theModel.type}_$position"
                // Each holder is bound to one ArrayRowReuseVM, created from the first row it
                // shows, and later rows are attached to it on every bind.
                if (holder.rowVM == null) {
                    holder.setRowVM(ArrayRowReuseVM(container, item.rowVM))
                }
                (holder.rowVM as? ArrayRowReuseVM)?.attachRowVM(item)
                // Editing a field inside the row records that row as the focused row.
                item.setOnValueChangeListener { _, _ ->
                    focusIndexPath.row = position
                }
                item.setOnPageCacheNeedChangeListener { delegate ->
                    delegate ?: return@setOnPageCacheNeedChangeListener
                    onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                        val cacheValue = delegate.getCacheValue()
                        // The key "position;ctrlCode" matches the format that setCacheValue
                        // splits.
                        CacheValueInfo(
                            formId, code, String.format("%s;%s", position, cacheValue.ctrlCode), cacheValue.value
                        )
                    }
                }
                // The container is switched to list-reuse mode and its child nodes are marked
                // dirty so layout is computed again for the attached row.
                container.layout?.apply {
                    setListResueMode()
                    markChildNodesDirty()
                }
            }
        }

        override fun isItemCheck(position: Int): Boolean {
            // Unlike safeGet, this indexing throws for an out-of-range position.
            return rowVMs[position].isChecked
        }

        override fun updateItemCheck(position: Int, checkStatus: Boolean) {
            focusIndexPath.row = position
            // The check state is updated first, then the onchecked handler, if any, runs with that
            // row's data.
            updateCheckedStatus(position, checkStatus)
            val event = getEvent("onchecked")
            if (event == null) {
                return
            }
            if (TextUtils.isEmpty(event.handler)) {
                return
            }
            val data = rowVMs[position].rowDataMap2
            execEvent2(event, data, null, null)
        }

        // Row clicks are enabled only when checkAble is "1" and the row has no onclicked handler.
        override fun isCanItemClick(): Boolean = "1" == theModel.checkAble
                && theModel.getRowEventWithTrigger("onclicked")?.handler.isNullOrEmpty()

        override fun onItemClickEvent(position: Int) {
            if (isItemClick) {
                return
            }
            focusIndexPath.row = position
            val triggerBean = theModel.getRowEventWithTrigger("onclicked") ?: return
            if (TextUtils.isEmpty(triggerBean.handler)) {
                return
            }
            // The flag set next blocks further clicks until the completion callback clears it.
            val data = rowVMs[position].rowDataMap2
            isItemClick = true
            execEvent2(triggerBean, data, null, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    isItemClick = false
                }
            })
        }

        // The arrow shows only when indicatorType is "1".
        override fun canShowArrow(): Boolean = "1" == theModel.indicatorType
    }

    /**
     * A single status is shared by refresh and load-more, so at most one load runs at a time.
     */
    private enum class RefreshStatus {
        NONE,
        REFRESH,
        LOADMORE
    }

    private var refreshStatus = RefreshStatus.NONE

}
