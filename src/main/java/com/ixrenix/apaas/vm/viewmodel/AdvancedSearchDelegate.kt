/*
 * Connects the filter view's advanced-search panel callbacks to FormFilterViewModel. Reset clears
 * every advanced item's value, and closing with a true tag runs the filter event. Showing the
 * panel inflates a dynamic form view into it and renders the view model's layoutSearchModel there.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.widget.view.filter.OnAdvanceDelegate

class AdvancedSearchDelegate(private val viewModel: FormFilterViewModel) : OnAdvanceDelegate {

    override fun onReset(contentView: LinearLayout?) {
        // Requires advancedSearch to be non-null; items that are not SimpleValueProtocol keep
        // their values.
        viewModel.advancedSearch!!.forEach {
            (it as? SimpleValueProtocol)?.emptyValue()
        }
    }

    override fun onClose(contentView: LinearLayout?, tag: Boolean) {
        if (tag) {
            viewModel.execFilterEvent()
        }
    }

    override fun onShow(contentView: LinearLayout?) {
        // Without a layout container there is nothing to render, so the panel stays as it is.
        if (viewModel.layoutSearchModel == null) {
            return
        }
        contentView?.apply {
            LayoutInflater.from(context).inflate(R.layout.layout_form_dynamicview, this, true)
            val view = contentView.findViewById<View>(R.id.form_dynamicview) as? FormDynamicView
            view?.apply {
                val activity = context as Activity
                ViewModelRenderer.render(activity, this, viewModel.layoutSearchModel!!)
            }
        }
    }
}
