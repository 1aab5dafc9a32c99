/*
 * A click opens the filter bar's advanced-search window, driven by a delegate built from the
 * filter view model.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.view.View
import com.ixrenix.apaas.widget.view.filter.FormFilterScanView

/**
 * Opens the filter bar's advanced-search panel.
 */
class AdvancedSearchClickListener(
    private val filterView: FormFilterScanView,
    private val viewModel: FormFilterViewModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        filterView.showSearchWindow(AdvancedSearchDelegate(viewModel))
    }
}
