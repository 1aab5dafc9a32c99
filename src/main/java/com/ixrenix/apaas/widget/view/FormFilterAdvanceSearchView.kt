/*
 * Shows one title row for an advanced-search filter entry in a form. It inflates its own layout
 * and returns itself as the form view.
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

class FormFilterAdvanceSearchView (context: Context?) : LinearLayout(context), FormViewBehavior<String> {
    private lateinit var titleView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_advance_search,this,true)
        titleView = findViewById(R.id.form_filter_advance_search_title)
    }

    override fun refresh(data: FormViewData<String>?) {
        // A null data object or a null value falls back to a fixed default key. Both paths go
        // through translate before the text is shown.
        titleView.text = data?.value?.let { translate(it) } ?: translate("筛选")
    }

    override fun getView(): View {
        return this
    }
}
