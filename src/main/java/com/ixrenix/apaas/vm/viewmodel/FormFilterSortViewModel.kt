/*
 * View model of a filter bar's folded sort button. It creates a FormFilterSortView and, once that
 * view is loaded, shows the title in it.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.FormFilterSortView

/**
 * The folded sort button of a filter bar; a tap opens the sort buttons (FoldedSortClickListener).
 */
class FormFilterSortViewModel : FormControlViewModel(), FilterContentCtrl {

    override fun clone(): Any {
        return super.clone()
    }

    override var filterItemType: FilterItemType = FilterItemType.SORT_OR_ADVANCE

    override fun initView(context: Context?): FormViewBehavior<*>? {
        return FormFilterSortView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        // An empty title is turned into null before it reaches the view.
        behavior?.refresh(FormViewData(title?.takeIf { it.isNotEmpty() }))
    }
}
