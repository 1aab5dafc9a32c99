/*
 * Drives a form control that edits a repeating list of fragment rows, each built from the
 * view-model tree described by the bean's contentBean, and keeps those rows in the inherited
 * rowVMs list. The dataSource object exposes rowVMs to the FormFragmentEditor view, and the
 * delegate object turns taps (append, delete, clear, row click) into changes to that list. Most
 * user-driven changes follow the same order: mutate rowVMs, redraw through updateView, then push a
 * JSON snapshot of the fetched value to the page cache listener. viewDidLoad wires the view
 * created by initView and seeds initNumber empty rows when none exist, and setCacheValue rebuilds
 * rows from a cached JSON value.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeToInt
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.FragmentEditorRow
import com.ixrenix.apaas.vm.model.widget.FormFragmentEditorBean
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.fragment.FormFragmentEditor
import com.ixrenix.apaas.widget.view.fragment.FragmentEditorDataSource
import com.ixrenix.apaas.widget.view.fragment.FragmentEditorDelegate
import com.ixrenix.apaas.widget.view.fragment.FragmentEditorHolder
import java.util.HashMap

class FormFragmentEditorViewModel : FormArrayMiddlewareViewModel() {
    /**
     * Hard cast: any other bean type in model throws ClassCastException on first access.
     */
    private val theModel: FormFragmentEditorBean
        get() {
            return model as FormFragmentEditorBean
        }
    private val viewMode: String?
        get() {
            // A mode set on the control wins over the bean's mode; the result is null when neither
            // is set.
            return mode ?: (theModel.mode ?: null)
        }
    init {
        // Rows built below are cast to FragmentEditorRow, so the row type registered here has to
        // match.
        rowClass = FragmentEditorRow::class.java
        }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
      return FormFragmentEditor(context)
    }
    /**
     * The view is wired before rows are touched, because notifyDataSetChanged and
     * updatePlaceholder read through the dataSource and delegate set here. Existing rows are only
     * redrawn; without rows, initNumber empty rows are built, and a positive initNumber sets
     * isUpdateValue so later loads with rows also refresh the placeholder.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        if (formViewBehavior is FormFragmentEditor) {
            (formViewBehavior as? FormFragmentEditor)?.setViewMode(viewMode)
            (formViewBehavior as? FormFragmentEditor)?.setViewObservable(this)
            (formViewBehavior as? FormFragmentEditor)?.setDataSource(dataSource)
            (formViewBehavior as? FormFragmentEditor)?.setDelegate(delegate)
            if (isReadonly) {
                theModel.overrideReadonly(isReadonly)
            }
            if (rowVMs.size > 0) {
                if (isUpdateValue) {
                    (formViewBehavior as? FormFragmentEditor)?.updatePlaceholder()
                }
                (formViewBehavior as? FormFragmentEditor)?.notifyDataSetChanged()
            }else {
                createInitDataSource()
                if (SafeParser.safeToInt(theModel.initNumber) > 0) {
                    isUpdateValue = true
                    (formViewBehavior as? FormFragmentEditor)?.updatePlaceholder()
                }
            }
        }
    }

    override fun viewWillDisplay() {
        // The onload handler is skipped while isViewDisplay is set.
        if (isViewDisplay) {
            return
        }
        execOnLoad2()
    }

    /**
     * Reads rowVMs live, so every change to the list must be followed by updateView for the view
     * to see it.
     */
    private val dataSource = object : FragmentEditorDataSource {
        override fun getItemCount(): Int {
            return rowVMs.size
        }

        override fun isDisplayHeader() : Boolean {
            return title.isNotEmpty()
        }

        override fun getFragmentHeaderTitle(): String? {
            return title
        }

        override fun isDisplayRowHeader() : Boolean {
            // Row headers appear only when titleKey is non-null and non-empty.
            return theModel.titleKey != null && theModel.titleKey.isNotEmpty()
        }

        override fun getFragmentRowHeaderTitle(position: Int): String? {
            if (this.isDisplayRowHeader) {
                // The header is the string value of the row's first sub view model named by
                // titleKey; a missing field or null value shows an empty header.
                val fragmentViewModel = (rowVMs[position] as FragmentEditorRow).firstMemoryVMByName(theModel.titleKey)
                return fragmentViewModel?.fetchStringValue() ?: ""
            }
            return ""
        }

        override fun isDisplayFooter() : Boolean {
            if (isReadonly) {
                return false
            }
            // A null or empty addMode hides the add footer, even though appendFragment treats
            // those modes like auto.
            return theModel.addMode == "auto" || theModel.addMode == "custom"
        }

        override fun getFragmentFooterTitle(): String? {
            // Yields addTitle when it has text, otherwise an empty string, never null.
            var footTitle = theModel.addTitle
            if (footTitle?.isNotEmpty() == true) {
                footTitle = theModel.addTitle
            } else {
                footTitle = ""
            }
            return footTitle
        }

        override fun canDeleteRow(): Boolean {
            if (isReadonly) {
                return false
            }
            return theModel.deletable()
        }

        override fun canCleanAllRows(): Boolean {
            if (isReadonly) {
                return false
            }
            // Only the exact string "1" enables clearing.
            return theModel.cleanable == "1"
        }

        override fun onBindViewHolder(holder: FragmentEditorHolder?, position: Int) {
            // Guards against positions left over from a list that has since shrunk.
            if (position >= rowVMs.size) {
                return
            }
            if (holder == null) {
                return
            }
            val container = holder.container ?: return
            // For example, position 2 gets the bean type followed by "_2".
            holder.itemView.contentDescription = theModel.type + "_" + position
            val rowViewModel = rowVMs[position]
            // A holder creates its ArrayRowReuseVM once, from the first row bound to it; later
            // binds reattach other rows to that same wrapper.
            if (holder.rowVM == null) {
                holder.rowVM = ArrayRowReuseVM(container, rowViewModel.rowVM)
            }
            (holder.rowVM as? ArrayRowReuseVM)?.attachRowVM(rowViewModel)
            // The reused container now shows a different row, so its layout children are marked
            // dirty to be measured again.
            container.layout?.markChildNodesDirty()
            // The listener is replaced on each bind; a null payload is ignored, otherwise the
            // whole control, not only this row, is snapshotted.
            rowViewModel.setOnPageCacheNeedChangeListener(OnPageCacheNeedChangeListener {
                if (it == null) {
                    return@OnPageCacheNeedChangeListener
                }
                onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                    initCacheValueInfo()
                }
            })

            // Every bind re-fires the value-change event of all rows
            rowVMs.forEach { rowViewModel ->
                rowViewModel.rowVM.getEvent("onvaluechange")?.let {
                    // Binding n visible holders therefore fires n times n events; with 4 rows on
                    // screen a full redraw runs 16 handlers.
                    execEvent2(it)
                }
            }

        }
    }

    private val delegate = object: FragmentEditorDelegate {
        override fun cleanFragment() {
            executeCleanAction()
        }

        override fun appendFragment() {
            // null, "" and "auto" share the built-in append; modes other than these and "custom"
            // do nothing.
            when(theModel.addMode) {
                null,
                "",
                "auto" -> {
                    // With upperLimit 5 and 5 rows, a toast is shown and no row is added.
                    if (rowVMs.size >= theModel.upperLimit) {
                        TipDialog.showToast(translate("无法新增，超过最大限制"), context)
                        return
                    }
                    val rowViewModel = createEmptyRowVM()
                    if (rowViewModel != null) {
                        rowVMs.add(rowViewModel)
                    }
                    // Placeholder first, then redraw, then the cache snapshot, so the snapshot
                    // includes the new row.
                    updateStatus()
                    updateView()
                    executeCacheValueAction()
                }
                "custom" -> {
                    executeCustomAppendAction()
                }
                else -> {

                }
            }
        }

        override fun deleteFragmentRowAt(position: Int) {
            executeDeleteAction(position)
        }

        override fun clickFragmentRowAt(position: Int) {
            // Stores the tapped row so event handlers can read it as the focused one.
            focusIndexPath.row = position
        }
    }

    /**
     * Replaces the whole list: all rows are cleared, then one row per map is built starting at
     * index 0.
     */
    override fun updateValue(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>,
        pageInfo: PagingModel?
    ) {
        super.updateValue(setterMixture, values, pageInfo)
        updateStatus()
        clearRowVMs(rowVMs)
        createRowVMs(setterMixture, values, 0)
        updateView()
    }

    /**
     * Checks run in order and stop at the first failure: superclass rules, then the lower limit
     * (with lowerLimit 2 and one row the message names the title and 2), then an empty list on a
     * required control.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {

        val result = super.ctrlConstraintCheck(context)
        if (!result.isTrue) {
            return result
        }

        if (rowVMs.size < theModel.lowerLimit) {
            return ValidateResult(false, title + "最少需要添加的片段数量为" + theModel.lowerLimit)
        }
        val bizValue = fetchValue(context)
        // The list is read from bizData under the context's keyName.
        val v = bizValue?.bizData?.get(context?.keyName ?: "")
        if (v is List<*> && v.isEmpty() && isRequired) {
            return ValidateResult(false, "不能提交空数据")
        }
        return result
    }

    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        // Any value other than "1" clears the readonly override.
        theModel.overrideReadonly("1" == readonly)
        // The raw readonly string is pushed to every sub view model of every row.
        rowVMs.forEach {
            it.subVMs.forEach { child ->
                child.setReadonly(readonly)
            }
        }
        updateView()
    }
    override fun onViewHeightChange() {
        // A control with positive flex gets its size from flex, so a content height change does
        // not trigger a relayout.
        if (SafeParser.safeToInt(flex) > 0) {
            return
        }
        markYogaDirty()
    }

    override fun insertRows(
        data: Array<out Map<*, *>>?,
        indexPath: Map<*, *>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        super.insertRows(data, indexPath, setter)
        updateStatus()
        val bizD = UpdateValue(data)
        if (!bizD.dataIsList()) {
            return false
        }
        val setterM = if (setter == null) null else SetterMixture(setter)
        // An index equal to rowVMs.size appends: with 3 rows, row "3" appends while "4" returns
        // false without inserting.
        val insertedIndex = ((indexPath?.get("row") as? String) ?: "").safeToInt(Int.MAX_VALUE)
        if (insertedIndex < 0 || insertedIndex > rowVMs.size) {
            return false
        }
        createRowVMs(setterM, bizD.convertToList()!!, insertedIndex)
        updateView()
        return true
    }

    /**
     * Rows are collected by index first and removed afterwards, so removing one does not shift the
     * indexes of the others: with rows a, b, c, paths for 0 and 2 remove a and c. Unlike a tap on
     * delete, there is no confirmation and no cache update.
     */
    override fun deleteRows(indexPaths: List<Map<*, *>>?): Boolean {
        if (indexPaths == null || indexPaths.isEmpty()) {
            return false
        }
        val deletedVMs = mutableListOf<ArrayContainerRowVM>()
        indexPaths.forEach {
            val formIndexPath = FormIndexPath(it)
            if (!formIndexPath.isUnKnowIndexPath) {
                // Unknown or out-of-range index paths are skipped silently.
                if (formIndexPath.row!! >=0 && formIndexPath.row!! < rowVMs.size) {
                    deletedVMs.add(rowVMs[formIndexPath.row!!])
                }
            }
        }
        // Returns false when no index path matched a row.
        if (deletedVMs.size == 0) {
            return false
        }
        removeAllRowVM(rowVMs, deletedVMs)
        updateView()
        return true
    }

    /**
     * Each value gets its own fresh template tree; values whose template fails to parse are
     * skipped, and the new rows are inserted as one block at index, keeping their order.
     */
    private fun createRowVMs(setterMixture : SetterMixture?, values: List<Map<String, Any?>>, index : Int) {
        val rVMs = mutableListOf<FragmentEditorRow>()
        for (i in 0 until values.size) {
            val parserFragment = parserFragment() ?: continue
            val map = values[i]
            val rowVM = createRowVM(parserFragment, map, setterMixture?.properties) as? FragmentEditorRow
            if (rowVM != null) {
                rVMs.add(rowVM)
            }
        }
        rowVMs.addAll(index, rVMs)
    }

    private fun updateStatus() {
        (behavior as? FormFragmentEditor)?.let {
            it.updatePlaceholder()
        }
    }

    private fun createInitDataSource() {
        val initNumber = SafeParser.safeToInt(theModel.initNumber)
        clearRowVMs(rowVMs)
        for (i in 0 until initNumber) {
            val rowViewModel = createEmptyRowVM()
            if (rowViewModel != null) {
                rowVMs.add(rowViewModel)
            }
        }
        updateView()
    }

    private fun createEmptyRowVM(): FragmentEditorRow? {
        val viewModel = parserFragment()
        // An empty row is the template tree with no data and no setter properties.
        return createRowVM(viewModel, null, null) as FragmentEditorRow
    }
    private fun parserFragment(): FormViewModel? {
        return ViewModelFactory.makeViewModelTree(theModel.contentBean)
    }



    private fun executeCustomAppendAction() {
        // Append is left to the onnew handler; with no event or an empty handler nothing happens.
        getEvent("onnew")?.let {
            if (it.handler.isNullOrEmpty()) {
                return
            }
            execEvent2(it)
        }
    }

    /**
     * Nothing happens for an invalid position or without an activity. Only the positive button
     * removes the row, redraws, updates the cache and then runs completion, so a cancelled dialog
     * skips completion too.
     */
    private fun deleteInPosition(viewModel: FormFragmentEditorViewModel, position : Int, completion: (() -> Unit)? = null) {
        if (position < 0 || position >= rowVMs.size) {
            return
        }
        viewModel.activity?.let {
            TipDialog.showTip(
                it,
                translate("提示"),
                translate("是否确定删除?"),
                translate("确定"),
                translate("取消"),
                null
            ) {
                if (it == TipDialog.ButtonType.POSITIVE) {
                    removeRowVM(rowVMs, position)
                    updateView()
                    executeCacheValueAction()
                    completion?.invoke()
                }
            }
        }
    }

    /**
     * Three cases: default mode without a handler just asks and deletes; custom mode runs the
     * handler and deletes nothing itself; default mode with a handler deletes after confirmation,
     * then runs the handler.
     */
    private fun executeDeleteAction(position: Int) {
        val event = theModel.getEventWithTrigger("ondelete")
        val exec = (theModel.deleteMode != "custom")
        if (event?.handler.isNullOrEmpty() && exec) {
            deleteInPosition(this, position)
        } else if (!exec) {
            // the handler reads the tapped row as the focused one
            focusIndexPath.row = position
            execEvent2(event)
        } else {
            deleteInPosition(this, position) {
                execEvent2(event)
            }
        }

    }

    private fun executeCleanAction() {
        // Custom mode fires onclean without clearing any rows, so the handler owns the clearing.
        if (theModel.cleanMode == "custom") {
            execEvent("onclean")
            return
        }
        activity?.let {
            TipDialog.showTip(it,
                              translate("提示"),
                              translate("是否确定清除?"),
                              translate("确定"),
                              translate("取消"),
                              null) {
                                  // onclean fires only after rows are cleared and redrawn, so its
                                  // handler sees an empty list.
                                  if (it == TipDialog.ButtonType.POSITIVE) {
                                      clearRowVMs(rowVMs)
                                      updateView()
                                      execEvent("onclean")
                                      executeCacheValueAction()
                                  }
                              }
        }
    }

    internal fun updateView() {
        (behavior as? FormFragmentEditor)?.let {
            it.notifyDataSetChanged()
        }
    }

    /**
     * The listener gets a lambda, so the snapshot is only built if and when the listener calls it;
     * passing false skips the update entirely.
     */
    private fun executeCacheValueAction(isCache: Boolean = true) {
        if (isCache) {
            onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                initCacheValueInfo()
            }
        }
    }

    /**
     * Serializes the current fetched value with Gson under the key "fragmentCacheKey"; a null
     * fetched value is serialized as an empty string, and a serialization failure is logged and
     * stores an empty value.
     */
    private fun initCacheValueInfo(): CacheValueInfo {

        val fetchedValue = fetchValue(null)
        val bizData: Any = (fetchedValue)?.bizData ?: ""

        val res = try {
            val json = Gson().toJson(bizData)
            CacheValueInfo(formId, code, "fragmentCacheKey", json)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            CacheValueInfo(formId, code, "fragmentCacheKey", "")
        }

        return res
    }

    /**
     * Parses the cached JSON into a map, takes the row list from it and rebuilds all rows through
     * updateValue with no setter and no paging.
     */
    override fun setCacheValue(cacheValue: CacheValueInfo?) {
        if (cacheValue == null) {
            return
        }
        val map = Gson().fromJson(cacheValue.value, HashMap::class.java)
        val list = map[""] as List<Map<String, Any>>
        updateValue(null, list, null)
    }
}
