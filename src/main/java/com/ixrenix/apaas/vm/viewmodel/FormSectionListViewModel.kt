/*
 * Backs a form control that shows a grouped list: each section has an optional header row and a
 * list of rows, and each row is rendered from a row template looked up in the model's rowsBeanMap.
 * Data enters as a list of section maps through updateControlValue or updateList. It becomes row
 * view models in sections, and is then flattened into flatSections, holding each section's header
 * followed by its rows. The adapter callback reads flatSections to count items, choose view types
 * and map adapter positions back to section and row. Clicks, touches and row events record
 * focusedIndexPath, which fetchValue reads for the focused scope. Values come back out in the same
 * section-map shape, and page-cache entries are keyed by section, row and control code.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.PageCacheSetValueDelegate
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.section.holder.SectionViewHolder
import com.ixrenix.apaas.section.listener.SectionCallBack
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.vm.model.SectionRowVM
import com.ixrenix.apaas.vm.model.widget.FormRowBean
import com.ixrenix.apaas.vm.model.widget.FormSectionListBean
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormSectionListView

/**
 * Every protocol implemented here reads or rebuilds the same sections list, so value updates,
 * constraint checks, cache restores and focused fetches all see one shared state.
 */
class FormSectionListViewModel : FormViewModel(), FCControlProtocol, SectionListFCProtocol,
    SectionRowControlFCProtocol, ConstraintCheckProtocol, PageCacheSetValueDelegate,
    ComplexValueProtocol {

    /**
     * Reserved keys: the header and rows entries inside each section map, the template entry
     * inside each row map that names a key of rowsBeanMap, and the marker that takes the row slot
     * in a header's page-cache key.
     */
    companion object {
        const val SectionListHeaderCacheKey: String= "__header_cache_key"
        const val SectionListHeaderDataKey: String = "__sectionlist_header"
        const val SectionListRowDataKey: String = "__sectionlist_rows"
        const val SectionListRowTemplateName: String = "__row_template"
    }

    /**
     * The cast is unchecked, so this throws if the assigned model is not a FormSectionListBean.
     */
    private val theModel: FormSectionListBean
        get() = model as FormSectionListBean

    /**
     * One entry per section, each holding an optional header VM and its row VMs; after
     * refreshSectionsVMPosition, the list index equals the sectionPosition stored on those VMs.
     */
    private val sections: MutableList<SectionListRow> = mutableListOf()

    override val sectionsVM: MutableList<SectionListRow>
        get() = sections

    /**
     * Flat adapter order, built by refreshSectionsVMPosition. For sections A (header, 2 rows) and
     * B (header, 1 row) it is [hA, a0, a1, hB, b0], so getItemCount is 5 and position 3 maps to
     * section 1.
     */
    private val flatSections = mutableListOf<SectionRowVM>()

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormSectionListView<Any>(context, false, false)
    }

    /**
     * Hooks the list view to this model's adapter callback and to this model as its observable,
     * then redraws it with the current flatSections.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        (formViewBehavior as? FormSectionListView<*>)?.apply {
            setSectionCallBack(callBack)
            setViewObservable(this@FormSectionListViewModel)
            (behavior as? FormSectionListView<*>)?.notifyDataSetChanged()
        }
    }

    /**
     * Adapter bridge: every position argument is a flat index into flatSections, while
     * sectionPosition and rowPosition index into sections and its rowsVM.
     */
    private val callBack = object : SectionCallBack {
        override fun getSectionPosition(positon: Int): Int {
            // An out-of-range position falls back to section 0 rather than failing.
            return safeGet(flatSections, positon)?.sectionPosition ?: 0
        }

        override fun getRowPosition(position: Int): Int {
            return  safeGet(flatSections, position)?.rowPosition ?: 0
        }

        override fun getChildView(parent: ViewGroup?): View {
            // Child rows inflate the same layout as headers but get 3dp padding on all four sides.
            val view = LayoutInflater.from(context).inflate(
                R.layout.selection_item_layout, parent, false
            )
            val padding = DisplayUtil.dp2px(3f)
            view.setPadding(
                padding, padding, padding,
                padding
            )
            return view
        }

        override fun getGroupView(parent: ViewGroup?): View {
            return LayoutInflater.from(context).inflate(
                R.layout.selection_item_layout, parent, false
            )
        }

        override fun onLoadMore(pageIndex: Int) {
            if ("1" != theModel.refreshable) {
            }
        }

        override fun onRefresh() {
            if ("1" != theModel.pageable) {
            }
        }

        override fun onGroupItemClick(position: Int, sectionPosition: Int, view: View?) {
            // Header clicks record only the focused section and leave focusedIndexPath.row
            // unchanged; the header bean's onclick event then runs with the header's row data.
            if (sections.size <= sectionPosition) {
                return
            }
            focusedIndexPath.section = sectionPosition
            val eventTriggerBean = (theModel.headerBean as? ControlBean)?.getEventWithTrigger("onclick") ?: return
            val rowData =  sections[sectionPosition].headerVM?.rowDataMap2
            execEvent2(eventTriggerBean, rowData, null, null)
        }

        override fun onChildItemClick(
            postion: Int,
            sectionPosition: Int,
            rowPosition: Int,
            view: View?
        ) {
            if (sections.size <= sectionPosition) {
                return
            }
            // The bounds checks guard against positions that outlived a rebuild of sections.
            val rowsVM = sections[sectionPosition].rowsVM ?: return
            if (rowsVM.size <= rowPosition) {
                return
            }

            focusedIndexPath.section = sectionPosition
            focusedIndexPath.row = rowPosition

            val rowData =  rowsVM[rowPosition]?.rowDataMap2
            // The row's template name is taken from the row's data VMs: the MemoryVM named
            // __row_template holds the rowsBeanMap key of the template.
            val rowTemplate = rowData?.first { it is MemoryVM && it.name == SectionListRowTemplateName } as? MemoryVM ?: return
            val viewId = rowTemplate.fetchStringValue()

            // filterEventSet strips onclicked from each row's own view model tree in createRowVM,
            // so the click event fires only here, with the row's data.
            val eventTriggerBean = (theModel.rowsBeanMap[viewId] as? ControlBean)?.getEventWithTrigger("onclicked") ?: return
            execEvent2(eventTriggerBean, rowData, null, null)
        }

        // Touches only move the focus, so fetchValue with FOCUSED scope follows what the user last
        // touched.
        override fun onGroupTouch(position: Int, sectionPosition: Int) {
            if (sections.size <= sectionPosition) {
                return
            }
            focusedIndexPath.section = sectionPosition
        }

        override fun onChildTouch(position: Int, sectionPosition: Int, rowPosition: Int) {
            if (sections.size <= sectionPosition) {
                return
            }
            val rowsVM = sections[sectionPosition].rowsVM ?: return
            if (rowsVM.size <= rowPosition) {
                return
            }

            focusedIndexPath.section = sectionPosition
            focusedIndexPath.row = rowPosition
        }

        override fun onGroupItemLongClick(position: Int, sectionPosition: Int, view: View?) {
            if (sections.size <= sectionPosition) {
                return
            }
            focusedIndexPath.section = sectionPosition
        }

        override fun onChildItemLongClick(
            position: Int,
            sectionPosition: Int,
            rowPosition: Int,
            view: View?
        ) {
            if (sections.size <= sectionPosition) {
                return
            }
            val rowsVM = sections[sectionPosition].rowsVM ?: return
            if (rowsVM.size <= rowPosition) {
                return
            }

            focusedIndexPath.section = sectionPosition
            focusedIndexPath.row = rowPosition

            // 行模板允许删除时弹出删除确认框
            sections[sectionPosition].rowsVM?.get(rowPosition)?.rowDataMap?.get(SectionListRowTemplateName)?.let {
                // This reads the plain rowDataMap, not the VM list used by the click handler; only
                // a template whose deletable is exactly "1" opens the confirmation.
                val rowBean = theModel.rowsBeanMap[it] as? FormRowBean ?: return
                if ("1" != rowBean.deletable) {
                    return
                }
                showDeleteDialog(sectionPosition, rowPosition)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // 有 rowPosition 的为行（2），否则为 section 头（1）
            return if (safeGet(flatSections, position)?.rowPosition != null) {
                2
            } else {
                1
            }
        }

        // Renders the section's header row VM into the header view and registers a cache listener
        // for it.
        override fun onBindGroupHolder(holder: SectionViewHolder?, sectionPosition: Int, position: Int) {

            val section = safeGet(sections, sectionPosition) ?: return
            section.headerVM ?: return

            val sectionView = holder?.getHeadView() as? FormDynamicView ?: return
            val sectionRowVM = section.headerVM?.rowVM ?: return

            // A hidden header returns before rendering and before its cache listener is
            // registered, so its edits are not cached.
            if (sectionRowVM.isHidden) {
                return
            }

            // For example, a control of type "list" at section 2 gets "list_section_2", which
            // gives tests and accessibility a stable handle.
            holder.itemView.contentDescription = "${theModel.type}_section_${sectionPosition}"

            val activity = sectionView.context as Activity
            ViewModelRenderer.render(activity, sectionView, sectionRowVM)
            sectionView.layout?.markChildNodesDirty()

            // 缓存 key 由 sectionPosition、SectionListHeaderCacheKey 和控件 code 组成，见 setCacheValue 方法
            section.headerVM?.setOnPageCacheNeedChangeListener { delegate ->  // header
                onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                    // For section 2 and control code "name", the key is
                    // "2;__header_cache_key;name", which setCacheValue recognises as a header
                    // entry.
                    val cacheValue = delegate.getCacheValue()
                    CacheValueInfo(
                        formId, code, String.format("%s;%s;%s", sectionPosition, SectionListHeaderCacheKey, cacheValue.ctrlCode), cacheValue.value
                    )
                }
            }
        }

        // Mirrors header binding for a single row; the row VM is rebound on each bind, and each
        // bind installs its cache listener again.
        override fun onBindChildHolder(holder: SectionViewHolder?, sectionPosition: Int, rowPosition: Int, position: Int) {

            val section = safeGet(sections, sectionPosition) ?: return
            val rowsVM = section.rowsVM ?: return
            val rowVM = safeGet(rowsVM, rowPosition) ?: return

            val rowView = holder?.getRowView() as? FormDynamicView ?: return
            val rowRowVM = rowVM.rowVM ?: return

            holder.itemView.contentDescription =
                "${theModel.type}_section_${sectionPosition}_row_${rowPosition}"

            val activity = rowView.context as Activity
            ViewModelRenderer.render(activity, rowView, rowRowVM)
            rowView.layout?.markChildNodesDirty()

            // 缓存 key 由 sectionPosition、rowPosition 和控件 code 组成，见 setCacheValue 方法
            rowVM.setOnPageCacheNeedChangeListener { delegate ->  // 行
                onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                    // For section 1, row 0 and control "qty", the key is "1;0;qty".
                    val cacheValue = delegate.getCacheValue()
                    CacheValueInfo(
                        formId, code, String.format("%s;%s;%s", sectionPosition, rowPosition, cacheValue.ctrlCode), cacheValue.value
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            // Counts flat entries, so it stays stale until refreshSectionsVMPosition rebuilds
            // flatSections.
            return flatSections.size
        }

    }

    /**
     * The onload event runs only while isViewDisplay is false, so redisplaying an already shown
     * view does not fire it again.
     */
    override fun viewWillDisplay() {
        if (isViewDisplay) {
            return
        }
        execOnLoad2()
    }

    /**
     * Builds one map per section, in the same shape updateControlValue accepts. A section with a
     * header and two rows yields {"__sectionlist_header": headerData, "__sectionlist_rows": [row0,
     * row1]}; without a header VM, the header key is absent.
     */
    override fun fetchControlValue(getter: FCGetter?): Any {
        val values: MutableList<Any> = ArrayList()
        sections.forEach { section -> // 容器 map
            val containerData: MutableMap<String, Any?> = mutableMapOf()
            section.headerVM?.let {
                containerData[SectionListHeaderDataKey] = it.fetchValue2(null).bizData
            }
            val rows: MutableList<Any?> = mutableListOf()
            section.rowsVM?.forEach {
                rows.add(it.fetchValue2(null).bizData)
            }
            containerData[SectionListRowDataKey] = rows
            values.add(containerData)
        }
        return values
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        // Only an array-style setter carries per-row property settings; any other setter is
        // treated as none.
        val setterMix = if (setter != null && setter is FCArrayControlValueSetter) SetterMixture(setter) else null
        val updateValue = UpdateValue(value)
        // A non-list value is ignored and leaves the current sections in place.
        if (!updateValue.dataIsList()) {
            return
        }
        sections.clear()
        // Clearing flatSections first stops createSectionVM from appending after stale entries;
        // the second refresh renumbers positions and rebuilds flatSections in section order before
        // the view reloads.
        refreshSectionsVMPosition()
        createSectionVM(setterMix, updateValue.convertToList() ?: listOf(), 0)
        refreshSectionsVMPosition()
        reloadView()
    }

    override fun updateControlProperty(property: String, value: Any?) {
        // Values are stringified before being stored; null stays null.
        setProperty(property, value?.toString())
    }

    override fun fetchControlPropertyValue(property: String): Any? {
        return getProperty(property)
    }

    override fun callControlTriggerEvent(trigger: String) {
        execEvent(trigger)
    }


    /**
     * Checks each section's header sub-VMs and then each row's sub-VMs in order. Every VM is still
     * checked after a failure, but only the first failure is returned; if none fails, the result
     * is right().
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        var result: ValidateResult? = null
        this.sections.forEach { sectionRowVM ->
            sectionRowVM.headerVM?.let {
                val checkResult = checkVMs(it.subVMs)
                if (result == null && !checkResult.isTrue) {
                    result = checkResult
                }
            }
            sectionRowVM.rowsVM?.forEach { rowVM ->
                val checkResult = checkVMs(rowVM.subVMs)
                if (result == null && !checkResult.isTrue) {
                    result = checkResult
                }
            }
        }
        return result ?: ValidateResult.right()
    }

    /**
     * Sub-VMs that do not implement ConstraintCheckProtocol are skipped, and each check gets a
     * null getter.
     */
    private fun checkVMs(subVMs: List<DataVM>): ValidateResult {
        var resultTemp: ValidateResult? = null
        subVMs.forEach {
            val protocol = it
            if (protocol !is ConstraintCheckProtocol) {
                return@forEach
            }
            val result = protocol.constraintCheck(null)
            if (resultTemp == null && !result.isTrue) {
                resultTemp = result
            }
        }
        return resultTemp ?: ValidateResult.right()
    }

    /**
     * For FOCUSED scope, returns the value of the row at focusedIndexPath. If that section or row
     * does not exist, it falls back to the ComplexValueProtocol default.
     */
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue? {
        if (getterMixture?.scope == GetterMixture.ScopeType.FOCUSED) {
            val rowVMS = safeGet(sections, focusedIndexPath.section)?.rowsVM
            if (rowVMS != null) {
                val rowVM = safeGet(rowVMS, focusedIndexPath.row)
                if (rowVM != null) {
                    return rowVM.fetchValue2(getterMixture.properties)
                }
            }
        }
        return super<ComplexValueProtocol>.fetchValue(getterMixture)
    }

    /**
     * Shared focus state: the adapter callback and ArrayControlCallbackImp write it, and
     * fetchValue and getFocusFormIndexPath read it.
     */
    private val focusedIndexPath = FormIndexPath()
    override fun getFocusFormIndexPath(): FormIndexPath? {
        return focusedIndexPath
    }

    /**
     * Renumbers every VM from its place in sections and rebuilds flatSections as header then rows,
     * section by section.
     */
    override fun refreshSectionsVMPosition() {
        flatSections.clear()
        for (i in 0 until sectionsVM.size) {
            val section = sectionsVM[i]
            section.headerVM?.sectionPosition = i
            // A section's header joins flatSections only when its rowsVM list exists;
            // createSectionVM always sets that list, even when empty.
            if (section.rowsVM != null) {
                for (j in 0 until section.rowsVM!!.size) {
                    section.rowsVM!![j].rowPosition = j
                    section.rowsVM!![j].sectionPosition = i
                }
                section.headerVM?.let { flatSections.add(it) }
                section.rowsVM?.let { flatSections.addAll(it) }
            }
        }
    }

    /**
     * Every list update is a full rebuild through updateControlValue; nothing is merged into the
     * existing sections.
     */
    override fun updateList(rowsData: Array<out Map<*, *>>, setter: FCArrayControlValueSetter) {
        updateControlValue(rowsData, setter)
    }

    override fun reloadView() {
        (behavior as? FormSectionListView<*>)?.notifyDataSetChanged()
    }

    /**
     * Builds SectionListRow entries for each section map and inserts them into sections at the
     * given index.
     */
    override fun createSectionVM(
        setter: SetterMixture?,
        values: List<Map<String, Any?>>,
        index: Int
    ) {
        val sectionVMs = mutableListOf<SectionListRow>()
        // The lambda's index shadows the parameter: sectionPosition is the offset within values,
        // and the parameter is used only for the final insert.
        values.forEachIndexed { index, sectionRow ->
            val updatevalue = UpdateValue(sectionRow[SectionListRowDataKey])
            if (!updatevalue.dataIsList()) {
                // A section map whose rows entry is not a list is skipped entirely, header
                // included.
                return@forEachIndexed
            }
            val rows = updatevalue.convertToList() ?: return@forEachIndexed
            val sectionListRow = SectionListRow()
            theModel.headerBean?.let { headerBean ->
                var headerRowData = sectionRow[SectionListHeaderDataKey] as? Map<String, Any?>
                // For example, a section sent with only rows [r0, r1] builds its header from r0's
                // data.
                if (headerRowData.isNullOrEmpty() && rows.isNotEmpty()) { // 如果header row data 无值，取首行的值
                    headerRowData = rows.first()
                }
                val model = parseView(headerBean)
                model?.let {
                    // The header is built from the shared headerBean with the setter's properties,
                    // and is kept only if the result is a SectionRowVM.
                    val sectionRowHeaderVM = createRowVM(it, headerRowData, setter?.properties)
                    if (sectionRowHeaderVM is SectionRowVM) {
                        sectionRowHeaderVM.sectionPosition = index
                        sectionListRow.headerVM = sectionRowHeaderVM
                    }
                }
            }
            val rowvms = mutableListOf<SectionRowVM>()
            rows.forEach {
                // Rows without a string template, or with an unknown template, yield null and are
                // dropped. indexOf gives two equal row maps the index of the first, and
                // refreshSectionsVMPosition later renumbers rows densely.
                val vm = createRowVM(setter, it) ?: return@forEach
                vm.rowPosition = rows.indexOf(it)
                vm.sectionPosition = index
                rowvms.add(vm)
            }
            sectionListRow.rowsVM = rowvms
            sectionVMs.add(sectionListRow)
            // flatSections gets this section's header and then its rows, always appended at its
            // end, whatever index is; insertSections then rebuilds it in order (refreshSectionsVMPosition).
            sectionListRow.headerVM?.let { flatSections.add(it) }
            sectionListRow.rowsVM?.let { flatSections.addAll(it) }
        }
        // Inserting at index shifts any existing sections after it, so the stored positions are
        // stale until refreshSectionsVMPosition runs.
        sections.addAll(index, sectionVMs)
    }

    /**
     * The row's template name must be a string key of rowsBeanMap. Its bean is parsed into a fresh
     * view model tree for this row, so rows do not share VMs.
     */
    override fun createRowVM(setter: SetterMixture?, data: Map<String, Any?>): SectionRowVM? {
        val rowTemplate = data[SectionListRowTemplateName]
        if (rowTemplate !is String) {
            return null
        }
        val rowBean = theModel.rowsBeanMap[rowTemplate] ?: return null
        val model = parseView(rowBean) ?: return null
        var sectionRowVM: SectionRowVM? = null
        model.setEventList(filterEventSet(model.eventSet))
        val vm = createRowVM(model, data, setter?.properties)
        if (vm is SectionRowVM) {
            sectionRowVM = vm
        }
        return sectionRowVM
    }

    /**
     * Restores a cached value by routing it to the control with the matching code inside the
     * addressed header or row.
     */
    override fun setCacheValue(info: CacheValueInfo?) {
        if (info == null) {
            return
        }
        val keyPath = info.keyPath
        if (keyPath == null) {
            return
        }

        /** 缓存 key 为 sectionPosition;rowPosition;ctrlCode 的形式进行缓存 */
        val keys = keyPath.split(";").toTypedArray()
        // A control code that contains ';' splits into more than three parts, so that entry is
        // ignored.
        if (keys.size != 3) {
            return
        }
        // An unparseable index becomes Int.MAX_VALUE, beyond any section or row count. For header
        // keys the row part is the marker, so its parse result is unused.
        val sectionPosition = SafeParser.safeToInt(keys[0], Int.MAX_VALUE)
        val rowPosition = SafeParser.safeToInt(keys[1], Int.MAX_VALUE)
        val code = keys[2]
        val isheader = keys[1] == SectionListHeaderCacheKey
        var vm: FormViewModel? = null
        if (isheader) {
            vm = safeGet(sections, sectionPosition)?.headerVM?.firstVMByCode(code)
        } else {
            // A section without a rowsVM list returns here; a code that matches no control leaves
            // vm null, and nothing is set.
            vm = safeGet(safeGet(sections, sectionPosition)?.rowsVM ?: return, rowPosition)?.firstVMByCode(code)
        }
        (vm as PageCacheSetValueDelegate?)?.setCacheValue(info) // 下发该逻辑
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        // Full width, with a zero base height.
        return FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    }


    /**
     * Builds a new view model tree from the bean through the factory on each call.
     */
    private fun parseView(model: ViewBean): FormViewModel? {
        return this@FormSectionListViewModel.let {
            ViewModelFactory.makeViewModelTree(model)
        }
    }

    /**
     * Drops onclicked triggers, because the list dispatches row clicks itself in onChildItemClick.
     */
    private fun filterEventSet(eventSet: List<EventTriggerBean>?): List<EventTriggerBean> {
        if (eventSet.isNullOrEmpty()) {
            return emptyList()
        }
        // 列表中，移除onclicked事件
        val eventTypes = eventSet.filterNot { it.trigger == "onclicked" }
        return eventTypes
    }

    /**
     * Confirming fires the template's ondelete event with the row's data; the row is not removed
     * from sections here, and the dialog title and message are shown as written.
     */
    private fun showDeleteDialog(sectionPosition: Int, rowPosition: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("提示!")
        builder.setMessage("您确定要删除此条数据")
        builder.setPositiveButton("确定") { dialog, which ->
            sections[sectionPosition].rowsVM?.get(rowPosition)?.rowDataMap2?.let {rowData ->
                val rowTemplate = rowData.first { it is MemoryVM && it.name == SectionListRowTemplateName } as? MemoryVM ?: return@setPositiveButton
                val viewId = rowTemplate.fetchStringValue()

                val eventTriggerBean = (theModel.rowsBeanMap[viewId] as? ControlBean)?.getEventWithTrigger("ondelete") ?: return@setPositiveButton
                execEvent2(eventTriggerBean, rowData, null, null)
            }
        }
        builder.setNegativeButton("取消"
        ) { dialog, which -> dialog.dismiss() }
        builder.show()
    }


    /**
     * Linear search over headers and then rows, returning the first VM whose identifier matches.
     */
    private fun findRowVM(identifier: String): SectionRowVM? {
        if (sections.isEmpty()) {
            return null
        }
        sections.forEach {
            if (it.headerVM?.identifier == identifier) {
                return it.headerVM
            }
            it.rowsVM?.forEach { row ->
                if (row.identifier == identifier) {
                    return row
                }
            }
        }
        return null
    }

    /**
     * Wraps a parsed view model tree in a SectionRowVM, fills it with the row's values and
     * property settings, and routes its events through this list.
     */
    private fun createRowVM(
        containerVM: FormViewModel,
        values: Map<String, Any?>?,
        properties: List<SetterPropertyMixture>?
    ): ArrayContainerRowVM? {
        return try {
            // 通过反射以容器 VM 创建行 VM
            val constructor = SectionRowVM::class.java.getDeclaredConstructor(FormViewModel::class.java)
            constructor.isAccessible = true
            val rowVM = constructor.newInstance(containerVM) as ArrayContainerRowVM
            rowVM.updateValues2(properties, values)
            // The default callback is replaced so events from this row pass through
            // ArrayControlCallbackImp, which carries the row's identifier.
            rowVM.resetCallback(ArrayControlCallbackImp(rowVM.identifier))
            rowVM
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Forwards each member to this list's formViewModelCallback, so row VMs act within the page
     * that holds the list; with no outer callback, getters return null.
     */
    inner class ArrayControlCallbackImp(private val identifier: String) :
        FormViewModelCallback {
        override val activity: Activity?
            get() = this@FormSectionListViewModel.formViewModelCallback?.activity

        override val pageBean: PageBean?
            get() = this@FormSectionListViewModel.formViewModelCallback?.pageBean

        override val navigationParam: Map<String, Any>?
            get() = this@FormSectionListViewModel.formViewModelCallback?.navigationParam

        /**
         * Before forwarding, tags the event with the row's identifier, moves the focus to that row
         * and adds its data as params. Without an outer callback, the event is dropped.
         */
        override fun execEvent(eventContext: EventContext, completionCallback: EventCompletionCallback?) {
            this@FormSectionListViewModel.formViewModelCallback?.let {
                val extra: MutableMap<String, Any?> = HashMap()
                extra["ARRAY_ROW_IDENTIFIER_KEY"] = identifier
                eventContext.appendUserInfo(extra)
                val rowVM = findRowVM(identifier)
                if (rowVM != null) {
                    focusedIndexPath.row = rowVM.rowPosition
                    focusedIndexPath.section = rowVM.sectionPosition
                    eventContext.addParams(rowVM.rowDataMap2)
                }
                this@FormSectionListViewModel.formViewModelCallback?.execEvent(eventContext, completionCallback)
            }
        }

        override fun setPageCache(key: String, value: Any) {
            this@FormSectionListViewModel.formViewModelCallback?.setPageCache(key, value)
        }

        override fun getPageCache(key: String): Any? {
            return this@FormSectionListViewModel.formViewModelCallback?.getPageCache(key)
        }

        override val pageDataVMSet: Any?
            get() = this@FormSectionListViewModel.formViewModelCallback?.pageDataVMSet

        @Throws(Exception::class)
        override fun parseLogicExpression(expression: String): String {
            // With no outer callback this returns an empty string instead of failing.
            return this@FormSectionListViewModel.formViewModelCallback?.parseLogicExpression(expression) ?: ""
        }

        override val pageCacheOperation: Any?
            get() = this@FormSectionListViewModel.formViewModelCallback?.pageCacheOperation

    }


}
