/*
 * Accordion form control whose rows are shown by an expandable list, each row an AccordionRow with
 * a header tree and a content tree built from the bean's header and content beans. updateValue
 * clears rowVMs and showingRowVMs and rebuilds them from the data list. updateView passes only the
 * count of showingRowVMs to the FormAccordion behavior, which then calls back through the
 * ExpandableListCallback to inflate and bind headers and contents by position. Each holder keeps
 * one ArrayRowReuseVM and reattaches it to the row at its position, and touch, expand and collapse
 * events update focusIndexPath. Rows are deleted by their index in showingRowVMs and removed from
 * both lists.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.example.expandablelist.ExpandableListCallback
import com.example.expandablelist.holder.ConcreteChildViewHolder
import com.example.expandablelist.holder.ConcreteParentViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.vm.common.ArrayRowReuseVM
import com.ixrenix.apaas.vm.model.AccordionRow
import com.ixrenix.apaas.vm.model.widget.FormAccordionBean
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormAccordion

class FormAccordionExViewModel : FormArrayMiddlewareViewModel() {
    /**
     * Handed to FormAccordion in initView; inflation uses this view model's context.
     */
    private val callback = object : ExpandableListCallback {
        override fun createHeaderView(viewGroup: ViewGroup): View {
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.layout_foldlist_parent_item,
                    viewGroup,
                    false
                )

            return view
        }

        override fun createContentView(viewGroup: ViewGroup): View {
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.layout_foldlist_child_item,
                    viewGroup,
                    false
                )
            return view
        }

        override fun onBindItemParentViewHolder(
            parentViewHolder: ConcreteParentViewHolder,
            parentPosition: Int,
            parentData: HashMap<String, String>?
        ) {
            // A position past the current showing list is left unbound, which can happen when the
            // list binds before a refresh catches up.
            if (parentPosition >= showingRowVMs.size) return
            parentViewHolder.apply {
                // For example, the third header gets "<type>_header_2".
                itemView.contentDescription = "${theModel.type}_header_$parentPosition"
                val view = itemView.findViewById<FormDynamicView>(R.id.form_dynamicview)
                val row = showingRowVMs[parentPosition] as AccordionRow
                // The reuse wrapper is made once per holder around that holder's view; later binds
                // only reattach it to the row now at this position.
                if (rowVM == null)
                    rowVM = ArrayRowReuseVM(view,row.headerVM)
                (rowVM as? ArrayRowReuseVM)?.attachRowVM(row, row.headerVM)
            }

        }

        override fun onBindItemChildViewHolder(
            childViewHolder: ConcreteChildViewHolder,
            parentPosition: Int,
            childPosition: Int,
            childData: HashMap<String, String>?
        ) {

            if(parentPosition >= showingRowVMs.size) return
            childViewHolder.apply {
                itemView.contentDescription = "${theModel.type}_row_$parentPosition"
                val view = contentView as FormDynamicView
                val row = showingRowVMs[parentPosition] as AccordionRow
                if (rowVM == null) {
                    rowVM = ArrayRowReuseVM(view ,row.rowVM)
                    println("parentPosition: $parentPosition------address ${System.identityHashCode(rowVM)}")
                }
                (rowVM as? ArrayRowReuseVM)?.attachRowVM(row,row.rowVM)

                // Marks the content layout dirty so it is measured again for the newly attached
                // row.
                view.layout?.markChildNodesDirty()

                // Page cache keys of a row are prefixed with the row's position
                row.setOnPageCacheNeedChangeListener { pageCacheDelegate ->
                    onPageCacheNeedChangeListener?.onPageCacheNeedChange {
                        // For example, a row at position 2 whose control code is "amount" reports
                        // the key "2;amount" under this accordion's formId and code.
                        val cacheValue = pageCacheDelegate.cacheValue
                        CacheValueInfo(
                            formId,
                            code,
                            String.format("%s;%s", parentPosition, cacheValue.ctrlCode),
                            cacheValue.value
                        )
                    }
                }

            }
        }

        // The plain View overloads do no binding; all binding happens in the holder-based
        // overloads above.
        override fun onBindItemChildViewHolder(
            childViewHolder: View,
            parentPosition: Int,
            childPosition: Int,
            childData: HashMap<String, String>
        ) {
        }

        override fun onBindItemParentViewHolder(
            parentViewHolder: View,
            parentPosition: Int,
            parentData: HashMap<String, String>
        ) {
        }

        override fun onGroupTouch(parentPosition: Int, headView: ViewGroup, ev: MotionEvent) {
            focusIndexPath.row = parentPosition
        }

        override fun onChildTouch(parentPosition: Int, childPosition: Int) {
            focusIndexPath.row = parentPosition
            // A child touch focuses both the group row and the child position as section.
            focusIndexPath.section = childPosition
        }

        override fun onParentViewExpanded(parentPosition: Int) {
            focusIndexPath.row = parentPosition
        }

        override fun onParentViewCollapsed(parentPosition: Int) {
            focusIndexPath.row = parentPosition
        }
    }

    init {
        // Rows must be AccordionRow: createRowVMs keeps only AccordionRow results and the binders
        // cast showingRowVMs entries to it.
        rowClass = AccordionRow::class.java
    }

    @Throws(java.lang.CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    private val theModel: FormAccordionBean
        /**
         * Throws ClassCastException if the model set is not a FormAccordionBean.
         */
        private get() {
            return model as FormAccordionBean
        }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // A bean with a null or empty required value leaves required as "1".
        if (TextUtils.isEmpty(model?.required)) {
            required = "1"
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormAccordion<Any>(context,
            theModel.spread,
            callback)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // The placeholder is refreshed only after a value update; the row count is always pushed.
        if (isUpdateValue) {
            (behavior as? FormAccordion<*>)?.updatePlaceholder()
        }
        execOnLoad2()
        updateView()
    }

    override fun updateValue(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>,
        pageInfo: PagingModel?
    ) {
        super.updateValue(setterMixture, values, pageInfo)
        (behavior as? FormAccordion<*>)?.updatePlaceholder()
        // Both lists are cleared first because createRowVMs inserts at index 0; without this, new
        // rows would land in front of the old ones.
        clearRowVMs(rowVMs)
        clearRowVMs(showingRowVMs)
        createRowVMs(setterMixture, values)
        updateView()
    }

    override fun searchCache(properties: List<MutableList<CacheConditionProperty>>) {
        super.searchCache(properties)
        updateView()
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
            return FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }

    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        // "1" means readonly. The flag reaches every sub view model of every row in rowVMs,
        // including rows not in showingRowVMs.
        theModel.overrideReadonly("1" == readonly)
        for (vm in rowVMs) {
            for (vm2 in vm.subVMs) {
                vm2.setReadonly(readonly)
            }
        }
        updateView()
    }

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val fetchedValue = fetchValue(context)
        val finalData = context?.keyName ?: ""
        val value = fetchedValue?.bizData?.get(finalData)
        // The check fails only for an empty list under keyName on a required control. A null or
        // non-list value goes to the base check, and a null context looks up the key "".
        return if (value is List<*> && value.isEmpty() && isRequired) {
            val result = ValidateResult(false, "不能提交空数据")
            result
        } else {
            super.ctrlConstraintCheck(context)
        }
    }

    override fun deleteRows(indexPaths: List<MutableMap<Any?, Any?>?>?): Boolean {
        // Null or empty input deletes nothing and returns false.
        if (indexPaths.isNullOrEmpty()) return false
        val deleteRows = mutableListOf<ArrayContainerRowVM>()
        for (indexPath in indexPaths) {
            val toBeDelete = FormIndexPath(indexPath)
            // Unknown, negative or out-of-range paths are skipped. With 3 rows showing, paths for
            // rows 1 and 5 delete only row 1.
            if (toBeDelete.isUnKnowIndexPath) continue
            if (toBeDelete.row < 0) continue
            if (toBeDelete.row >= showingRowVMs.size) continue

            deleteRows.add(showingRowVMs[toBeDelete.row])
        }
        if (deleteRows.size == 0) return false
        // Rows are collected first and removed afterwards, so indexes do not shift while the loop
        // reads them.
        showingRowVMs.removeAll(deleteRows)
        rowVMs.removeAll(deleteRows)
        updateView()
        return true

    }

    /**
     * Builds one AccordionRow per data entry and inserts them at index; the default 0 puts them at
     * the front.
     */
    private fun createRowVMs(
        properties: SetterMixture?,
        dataList: List<Map<String, Any?>>,
        index: Int = 0
    ) {
        val insertedVMs = mutableListOf<AccordionRow>()
        for (j in 0 until dataList.size) {
            // Both trees are parsed again for every entry, so each row gets its own view model
            // instances.
            val rowModel = parseContentView()
            val headModel = parseHeadView()
            // An entry is dropped when the content bean yields no tree, so there can be fewer rows
            // than data entries.
            if (rowModel == null) continue
            val headVMs = headModel?.let {
                ViewModelFactory.Util.flatViewModel(
                    it
                )
            } ?: emptyList()
            rowModel.let {
                val rowVM = createRowVM(it, headVMs, dataList[j], properties?.properties)
                (rowVM as? AccordionRow)?.let {
                    // The header tree root is what the header binder attaches for this row.
                    it.headerVM = headModel
                    if (this.isReadonly) {
                        it.setRowVMReadonly(isReadonly)
                    }
                    insertedVMs += it
                }
            }
        }
        // Both lists receive the same rows in the same order at the same index.
        rowVMs.addAll(index,insertedVMs)
        showingRowVMs.addAll(index, insertedVMs)
    }

    private fun parseHeadView(): FormViewModel? {
        return parseViewByKey(theModel.headerBean)
    }

    private fun parseContentView(): FormViewModel? {
        return parseViewByKey(theModel.contentBean)
    }

    private fun parseViewByKey(model: ViewBean): FormViewModel? {

        return ViewModelFactory.makeViewModelTree(model)
    }

    private fun updateView() {
        // Only the count is passed; the list asks the callback for each row by position.
        behavior?.refresh(FormViewData(showingRowVMs.size))

    }


}
