/*
 * A click opens the filter bar's sort window at the anchor view and fills it with the views of the
 * view model's sort controls. Closing the window empties it again.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixrenix.apaas.widget.view.filter.FormFilterScanView
import com.ixrenix.apaas.widget.view.filter.OnAdvanceDelegate

/**
 * Opens the filter bar's folded sort buttons below the sort button.
 */
class FoldedSortClickListener(
    private val filterView: FormFilterScanView,
    private val anchorView: View,
    private val viewModel: FormFilterViewModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        filterView.showSortWindow(object : OnAdvanceDelegate {
            override fun onReset(contentView: LinearLayout?) {
            }

            override fun onClose(contentView: LinearLayout?, tag: Boolean) {
                contentView?.removeAllViews()
            }

            override fun onShow(contentView: LinearLayout?) {
                contentView ?: return
                // Sort controls whose getView returns null are skipped. Each view is detached from
                // its current parent before it is added, because a view that still has a parent
                // cannot be added again.
                viewModel.sortVMs?.forEach { sortVM ->
                    val view = sortVM.getView(contentView.context) ?: return@forEach
                    (view.parent as? ViewGroup)?.removeView(view)
                    contentView.addView(view)
                }
            }
        }, anchorView)
    }
}
