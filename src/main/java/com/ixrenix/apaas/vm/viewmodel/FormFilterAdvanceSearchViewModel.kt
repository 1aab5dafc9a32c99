/*
 * Declares a filter-bar item of kind SORT_OR_ADVANCE whose view is a FormFilterAdvanceSearchView;
 * apart from creating that view and reporting its filter type, behavior comes from
 * FormControlViewModel.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.FormFilterAdvanceSearchView

class FormFilterAdvanceSearchViewModel : FormControlViewModel(), FilterContentCtrl {

    override fun clone(): Any {
        return super.clone()
    }

    override var filterItemType: FilterItemType = FilterItemType.SORT_OR_ADVANCE

    override fun initView(context: Context?): FormViewBehavior<*>? {
        return FormFilterAdvanceSearchView(context)
    }
}
