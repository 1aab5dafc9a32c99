/*
 * Drives a reorderable list control. It builds one row view model per data map from a row
 * template, keeps each row's autoindex child numbered from 1, and serves those rows to a
 * FormReorderListView through a delegate. updateValue replaces every row, while insertRows splices
 * new rows in at a requested index and renumbers the rows after them. The view calls back into the
 * delegate to count and bind rows, to move rows while dragging, and to fire the "onclicked" and
 * "onreordered" events. Data updates and the delegate share the rowVMs list, so each data change
 * ends with notifyDataSetChanged.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.ReorderListRow
import com.ixrenix.apaas.vm.model.widget.FormReorderListBean
import com.ixrenix.apaas.widget.view.reorderlist.FormReorderListDelegate
import com.ixrenix.apaas.widget.view.reorderlist.FormReorderListView
import com.ixrenix.apaas.widget.view.reorderlist.FormReorderListViewHolder
import java.util.Collections

class FormReorderListViewModel : FormArrayMiddlewareViewModel() {

    init {
        // createRowVMs stops when createRowVM returns anything other than ReorderListRow, so this
        // class must match that check.
        rowClass = ReorderListRow::class.java
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Casts on every access and throws ClassCastException if the model is not a
     * FormReorderListBean.
     */
    private val mModel: FormReorderListBean
        get() = model as FormReorderListBean

    // Guards against starting a second click event while one is running
    internal var isItemClick = false
    /**
     * Set by initView or viewDidLoad. createRowVMs checks isInitialized because data can arrive
     * before any view exists.
     */
    private lateinit var reorderListView: FormReorderListView

    /**
     * Indexing is on only when indexAble is exactly "1". The sort button shows only when there is
     * no "onclicked" handler. Reorder events are enabled only when "onreordered" has a non-empty
     * handler.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        reorderListView =
            FormReorderListView.ReorderListBuilder(context).setTitle(getTitle())
                .setIndexAble_2("1" == mModel.indexAble).setBackgroundColor(getBackGroundColor())
                .setDisplaySortBtn_2(isDisplaySortBtn())
                .setExeReorderClickEvent_2(isExeReorderClickEvent())
                .create()
        return reorderListView
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        if (formViewBehavior !is FormReorderListView) {
            return
        }
        val context = context
        // Applies the same builder settings to the reused view instead of creating a new one. The
        // delegate is attached afterwards so the view reads its rows and row count from this
        // model.
        reorderListView = FormReorderListView.ReorderListBuilder(context).setTitle(getTitle()).setIndexAble_2("1" == mModel.indexAble).setBackgroundColor(
            getBackGroundColor()
        ).setDisplaySortBtn_2(isDisplaySortBtn()).setExeReorderClickEvent_2(isExeReorderClickEvent()).viewReuse(formViewBehavior)
        reorderListView.setFormReorderListDelegate(delegate)
        // If data arrived before the view was attached, this refreshes the reused view so it shows
        // the current rows.
        if (isUpdateValue) {
            reorderListView.updatePlaceholder()
            reorderListView.notifyDataSetChanged()
        }
    }

    override fun viewWillDisplay() {
        execOnLoad2()
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams = FlexboxLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    override fun updateValue(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>,
        pageInfo: PagingModel?
    ) {
        super.updateValue(setterMixture, values, pageInfo)
        // All old rows are cleared before creating from offset 0, so numbering restarts at 1.
        clearRowVMs(super.rowVMs)
        createRowVMs(setterMixture, values, 0)
        updateReorderListView()
    }

    override fun insertRows(
        modelValue: Array<out Map<*, *>>?,
        indexPath: Map<*, *>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {

        super.insertRows(modelValue, indexPath, setter)
        // The index may be a Number or a numeric String, and anything else becomes -1. The valid
        // range is 0 to rowVMs.size inclusive, where size appends: with 3 rows, "3" appends and
        // "4" returns false.
        val rowIndex = (indexPath?.get("row") as? Number)?.toInt() ?: (indexPath?.get("row") as? String)?.toIntOrNull() ?: -1
        if (rowIndex < 0 || rowIndex > rowVMs.size) {
            return false
        }

        // The setter is wrapped only when present, so rows get null properties otherwise.
        createRowVMs(
            setter?.let {
                SetterMixture(it)
            },
            UpdateValue(modelValue).convertToList(),
            rowIndex
        )
        updateReorderListView()
        return true
    }

    private fun createRowVMs(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>?,
        offset: Int
    ) {
        // The placeholder is refreshed before the empty check, so it updates even when no rows are
        // added.
        if (::reorderListView.isInitialized) reorderListView.updatePlaceholder()
        val rowVMList = ArrayList<ArrayContainerRowVM>()
        // Null or empty values add nothing.
        if (values?.isEmpty() != false) {
            return
        }

        val size = values.size
        var i = 0
        while (i < size) {
            // A fresh view model tree is built from rowBean for each row. If rowBean is null, no
            // row is created for that value, but i still advances.
            val parsereorderListRowsView = parseReorderListRowsView()
            parsereorderListRowsView?.also {
                val rowVM = createRowVM(
                    it,
                    values[i],
                    setterMixture?.properties
                )
                // This ends the whole call, and rows collected so far are not added to rowVMs.
                if (rowVM !is ReorderListRow) {
                    return
                }
                val autoIndexVM: FormViewModel? = rowVM.firstVMByName(AUTOINDEX)
                // The autoindex is the 1-based position within the whole list, counting the
                // offset.
                val autoIndexStr = (offset + i + 1).toString()
                if (autoIndexVM is SimpleValueProtocol) {
                    autoIndexVM.updateValue(autoIndexStr, null)
                }
                // Readonly is passed down only when set, and rows otherwise keep their own state.
                if (isReadonly) {
                    rowVM.setRowVMReadonly(isReadonly)
                }
                rowVMList.add(rowVM)
            }
            ++i
        }
        // Rows after the inserted block are renumbered to their new positions. With 4 rows,
        // inserting 2 at offset 1 gives the new rows 2 and 3, and the three old rows at indices
        // 3..5 become 4, 5 and 6.
        rowVMs.addAll(offset, rowVMList)
        for (j in offset + rowVMList.size until rowVMs.size) {
            (rowVMs[j].firstVMByName(AUTOINDEX) as? SimpleValueProtocol)?.updateValue((j + 1).toString(), null)
        }
    }


    private fun updateReorderListView() {
        // Nothing is refreshed until a view is attached.
        behavior ?: return
        if (behavior is FormReorderListView) {
            (behavior as FormReorderListView).notifyDataSetChanged()
        }
    }

    private fun parseReorderListRowsView(): FormViewModel? {
        return mModel.rowBean?.let {
            ViewModelFactory.makeViewModelTree(it)
        }
    }

    /**
     * The sort button and a click handler exclude each other: it is shown only when "onclicked" is
     * absent or has an empty handler.
     */
    private fun isDisplaySortBtn(): Boolean {
        val eventWithTrigger = mModel.getEventWithTrigger("onclicked")
        return eventWithTrigger == null || TextUtils.isEmpty(eventWithTrigger.handler)
    }

    private fun isExeReorderClickEvent(): Boolean {
        val reorderEventWithTrigger: EventTriggerBean? =
            mModel.getReorderEventWithTrigger("onreordered")
        return (reorderEventWithTrigger != null) && !TextUtils.isEmpty(reorderEventWithTrigger.handler)
    }

    private val delegate: FormReorderListDelegate = object : FormReorderListDelegate {
        // Moves the row one step at a time, swapping neighbours and shifting both autoindex values
        // by one. Moving 0 to 2 with rows A1, B2, C3 gives B1, A2, C3 and then B1, C2, A3. Values
        // are parsed with toInt, so a non-numeric autoindex throws.
        override fun onMoveData(fromPosition: Int, toPosition: Int) {
            var index = 0
            var firstVMByName: FormViewModel?
            var currentValue: String?
            var autoIndex: String?
            if (fromPosition < toPosition) {
                var i = fromPosition
                while (i < toPosition) {
                    firstVMByName = rowVMs[i].firstVMByName(AUTOINDEX)
                    if (firstVMByName is SimpleValueProtocol) {
                        currentValue = firstVMByName.fetchValue(null)
                        val setValue = currentValue?.let { (it.toInt() + 1).toString() }
                        firstVMByName.updateValue(setValue, null)
                    }
                    index = i + 1
                    firstVMByName = rowVMs[index].firstVMByName(AUTOINDEX)
                    if (firstVMByName is SimpleValueProtocol) {
                        currentValue = firstVMByName.fetchValue(null)
                        autoIndex = currentValue?.let { (it.toInt() - 1).toString() }
                        firstVMByName.updateValue(autoIndex, null)
                    }
                    Collections.swap(rowVMs, i, index)
                    ++i
                }
            } else if (toPosition <= fromPosition) {
                var i = fromPosition
                // The loop stops once the row reaches toPosition, and i != 0 keeps index from
                // going below 0. When both positions are equal, nothing moves.
                while (i != 0 && i - 1 >= toPosition) {
                    firstVMByName = rowVMs[i].firstVMByName(AUTOINDEX)
                    if (firstVMByName is SimpleValueProtocol) {
                        currentValue = firstVMByName.fetchValue(null)
                        val setValue = currentValue?.let { (it.toInt() - 1).toString() }
                        firstVMByName.updateValue(setValue, null)
                    }
                    index = i - 1
                    firstVMByName = rowVMs[index].firstVMByName(AUTOINDEX)
                    if (firstVMByName is SimpleValueProtocol) {
                        currentValue = firstVMByName.fetchValue(null)
                        autoIndex = currentValue?.let { (it.toInt() + 1).toString() }
                        firstVMByName.updateValue(autoIndex, null)
                    }
                    Collections.swap(rowVMs, i, index)
                    --i
                }
            }
        }

        override fun getRowAutoIndex(holder: FormReorderListViewHolder?, position: Int): String {
            // Rows without an autoindex child report "0".
            return (rowVMs[position].firstVMByName(AUTOINDEX) as? SimpleValueProtocol)?.fetchValue(null) ?: "0"
        }

        override fun onBindItemView(holder: FormReorderListViewHolder?, position: Int) {
            holder?.layoutContainer?.also { layoutContainer ->
                holder.itemView.contentDescription = "${mModel.type}_$position"
                var rowVM: ArrayContainerRowVM = rowVMs[position]
                if (position > rowVMs.size) {
                    return
                }
                layoutContainer.layout?.let {
                    it.setListResueMode()
                    it.markChildNodesDirty()
                }
                // A holder creates its ArrayRowReuseVM once, and later binds attach whichever row
                // now sits at that position.
                if (holder.rowVM == null) {
                    holder.rowVM = ArrayRowReuseVM(layoutContainer, rowVM.rowVM)
                }

                val arrayRowReuseVM: ArrayRowReuseVM? = holder.rowVM as? ArrayRowReuseVM
                arrayRowReuseVM?.attachRowVM(rowVM)

                // Captures the bound position, so edits in this row record it in focusIndexPath.
                rowVM.setOnValueChangeListener { _, _ ->
                    focusIndexPath.row = position
                }

                rowVM.setOnPageCacheNeedChangeListener { arrayResueRowVM ->
                    arrayResueRowVM ?: return@setOnPageCacheNeedChangeListener
                    // Cache entries are keyed by position and control code, for example row 2 with
                    // control "name" gives "2;name".
                    onPageCacheNeedChangeListener.onPageCacheNeedChange {
                        val cacheValueInfo = arrayResueRowVM.cacheValue
                        return@onPageCacheNeedChange CacheValueInfo(
                            formId,
                            code,
                            String.format("%s;%s", position, cacheValueInfo.ctrlCode),
                            cacheValueInfo.value,
                        )
                    }
                }
            }
        }

        override fun onItemClickEvent(position: Int) {
            // isItemClick stays true until execEvent2 reports completion, so taps in the meantime
            // are ignored.
            if (this@FormReorderListViewModel.isItemClick) {
                return
            }
            // Focus moves to the tapped row even when there is no handler to run.
            focusIndexPath.row = position
            val eventWithTrigger = mModel.getEventWithTrigger("onclicked")
            if (eventWithTrigger == null) {
                return
            }
            if (TextUtils.isEmpty(eventWithTrigger.handler)) {
                return
            }
            // The tapped row's data map becomes the evaluation context for the event.
            val rowEvalContext = rowVMs[position].rowDataMap2
            this@FormReorderListViewModel.isItemClick = true
            execEvent2(
                eventWithTrigger,
                rowEvalContext,
                null,
                object : EventCompletionCallback {
                    override fun handler(result: Boolean) {
                        this@FormReorderListViewModel.isItemClick = false
                    }
                }
            )
        }

        override fun onReorderedEvent() {
            val reorderEventWithTrigger = mModel.getReorderEventWithTrigger("onreordered")
            if (reorderEventWithTrigger == null) {
                return
            }
            if (TextUtils.isEmpty(reorderEventWithTrigger.handler)) {
                return
            }
            // Runs with no row context, because the event covers the whole reordered list.
            execEvent2(reorderEventWithTrigger)
        }

        override fun getItemCount(): Int = rowVMs.size
    }

    companion object {
        /**
         * Name of the child control in each row that holds its 1-based position.
         */
        private const val AUTOINDEX = "__autoindex"
    }
}
