/*
 * Wraps a list editor in a FrameLayout, with an empty-state placeholder stacked beneath it and
 * both filling the frame. The data source, view mode, delegate and observable are forwarded to the
 * inner list. The frame keeps its own reference to the data source only to decide, in
 * notifyDataSetChanged, whether the placeholder shows. Callers set the data source before
 * notifying, because visibility is computed from it.
 */
package com.ixrenix.apaas.widget.view.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType

/**
 * Fragment节点，相当于数组节点，封装一层外层布局，用来控制展示
 * 1、[dataSource]为空展示占位view
 * 2、[dataSource]不为空，展示表单内容
 */
class FormFragmentEditor : FrameLayout, FormViewBehavior<Any> {

    /**
     * 表单内容
     */
    private lateinit var fragmentEditor: FormFragmentEditorView
    /**
     * 占位view
     */
    private lateinit var placeholder: ArrayPlaceholderView
    /**
     * 数据源
     */
    private var dataSource: FragmentEditorDataSource? = null

    /**
     * @param context
     */
    constructor(context: Context) : super(context) {
        fragmentEditor = FormFragmentEditorView(context)
        placeholder = ArrayPlaceholderView(context)

        // The placeholder is added first, so the list is drawn on top of it; both fill the frame.
        addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(fragmentEditor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * @param context
     * @param attrs 属性设置(由布局文件描述)
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        fragmentEditor = FormFragmentEditorView(context)
        placeholder = ArrayPlaceholderView(context)

        addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(fragmentEditor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun getView(): View = this

    fun updatePlaceholder() {
        // Only sets the placeholder type; whether it is visible is still decided by
        // notifyDataSetChanged.
        placeholder.placeholderType = PlaceholderType.Empty
    }

    override fun refresh(data: FormViewData<Any>) {
    }

    fun notifyDataSetChanged() {
        // A null data source counts as zero items and shows the placeholder; for example, 3 items
        // hide it and 0 items show it.
        placeholder.visibility = if ((dataSource?.getItemCount()
                        ?: 0) > 0) View.GONE else View.VISIBLE
        // The list is refreshed whether or not the placeholder shows, and this also reports a
        // height change to the observable.
        fragmentEditor.notifyDataSetChanged()
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        fragmentEditor.viewObservable = viewObservable
    }


    fun setViewMode(viewMode: String?) {
        fragmentEditor.setViewMode(viewMode)
    }

    fun setDataSource(dataSource: FragmentEditorDataSource?) {
        // Kept here for the item count check and also handed to the list's adapter.
        this.dataSource = dataSource
        fragmentEditor.setDataSource(dataSource)
    }

    fun setDelegate(delegate: FragmentEditorDelegate?) {
        fragmentEditor.setDelegate(delegate)
    }
}
