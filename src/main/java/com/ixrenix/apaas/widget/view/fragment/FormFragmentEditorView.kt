/*
 * A vertical list with pull-to-refresh and load-more turned off. Its adapter is created once in
 * init, and the data source, view mode and delegate are then forwarded to it. notifyDataSetChanged
 * refreshes the adapter first and then tells the observable that the height changed, so a parent
 * sized around this list can measure again.
 */
package com.ixrenix.apaas.widget.view.fragment

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.MyDecoration

class FormFragmentEditorView : XRecyclerView {

    /**
     * 数组列表布局适配器
     */
    private var adapter: FragmentEditorAdapter? = null
    var decoration: MyDecoration? = null

    /**
     * 通知holder目标View要重新检测大小开始
     */
    var viewObservable: ViewObservable? = null

    /**
     * Returns the typed adapter stored in this class rather than the one held by the base list.
     */
    override fun getAdapter(): FragmentEditorAdapter? {
        return adapter
    }

    /**
     * 只更新适配器引用，不绑定到列表
     */
    fun setAdapter(adapter: FragmentEditorAdapter?) {
        // Later forwarding calls go to whichever adapter was stored last, even if the list still
        // shows another.
        this.adapter = adapter
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        //基础配置
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        // Auto-measure lets the list size itself to its items when a parent wraps its height.
        linearLayoutManager.isAutoMeasureEnabled = true
        layoutManager = linearLayoutManager

        setLoadingMoreEnabled(false)
        setPullRefreshEnabled(false)

        adapter = FragmentEditorAdapter(context)
        adapter?.apply {
            // The cast selects the base class setAdapter overload, which binds the adapter to the
            // list; the typed overload declared here would only store it.
            this@FormFragmentEditorView.setAdapter(this as RecyclerView.Adapter<*>)
        }
    }

    /**
     * 设置是否显示分割线
     */
    fun setDivide(divide: Boolean) {
        // Any earlier divider is removed first so repeated calls never add two, and passing false
        // leaves no divider attached.
        if(decoration != null)removeItemDecoration(decoration!!)
        if(divide) {
            decoration = MyDecoration(context, 1, R.drawable.form_fragment_editor_divider, false)
            decoration?.let { addItemDecoration(it) }
        }
    }

    /**
     * 通知视图刷新，注意：高度发生变化时，需要调用 回调刷新高度使用
     */
    fun notifyDataSetChanged() {
        // The adapter refreshes before the height callback, so the observer measures the updated
        // content.
        adapter?.notifyDataSetChanged()
        viewObservable?.onViewHeightChange()
    }

    /**
     * 设置模式
     */
    fun setViewMode(viewMode: String?) {
        adapter?.setViewMode(viewMode)
    }

    /**
     * 设置数据源
     */
    fun setDataSource(dataSource: FragmentEditorDataSource?) {
        adapter?.setDataSource(dataSource)
    }

    fun setDelegate(delegate: FragmentEditorDelegate?) {
        adapter?.setDelegate(delegate)
    }
}
