/*
 * Shows one title row for a sort entry in a form. It inflates its own layout and hands itself back
 * from getView.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R

class FormFilterSortView(context: Context?) : LinearLayout(context), FormViewBehavior<String> {
    private lateinit var titleView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_advance_sort, this, true)
        titleView = findViewById(R.id.form_filter_sort_title)
    }

    override fun refresh(data: FormViewData<String>?) {
        // With no data or no value, a fixed default key is shown. Either way the text is passed
        // through translate.
        titleView.text = data?.value?.let { translate(it) } ?: translate("排序")
    }

    override fun getView(): View {
        return this
    }
}
