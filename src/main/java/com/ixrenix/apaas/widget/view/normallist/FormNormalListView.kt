/*
 * Builds the vertical XRecyclerView that FormList hosts, installing a ListLayoutManager, an
 * optional divider decoration and a FormNormalListAdapter. Pull-refresh and load-more stay off
 * until listeners are set. XRecyclerView's callbacks go to one fixed wrapper that forwards to
 * whichever listener is current, so swapping listeners never re-registers it. After data changes
 * it notifies the adapter first and then calls the view observable's onViewHeightChange.
 */
package com.ixrenix.apaas.widget.view.normallist

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jcodecraeer.xrecyclerview.LoadingMoreFooter
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.MyDecoration

internal class FormNormalListView constructor(context: Context, private val checkAble: Boolean) :
    XRecyclerView(context), FormViewBehavior<Any?> {

    private lateinit var adapter: FormNormalListAdapter
    private var viewObservable: ViewObservable? = null

    private var divide = true //是否添加分割线
    private var decoration: MyDecoration? = null

    var onLoadMoreListener: OnLoadMoreListener? = null   //加载更多
        set(value) {
            // Setting null disables load-more and setting any listener enables it; reset() is
            // called after the new value is stored.
            setLoadingMoreEnabled(value != null)
            field = value
            reset()
        }

    var onPullRefreshListener: OnPullRefreshListener? = null //下拉刷新
        set(value) {
            setPullRefreshEnabled(value != null)
            field = value
        }

    var canScroll: Boolean = true
        set(value) {
            field = value
            (layoutManager as? ListLayoutManager)?.setCanScroll(value)
        }

    override fun refresh(data: FormViewData<Any?>) {

    }

    override fun getView(): View {
        return this
    }

    /**
     * This must stay above the init block, because property initializers and init blocks run in
     * source order; placed below init, it would still be null when setLoadingListener is called.
     */
    private val wrapperListener: LoadingListener = object : LoadingListener {
        override fun onRefresh() {
            onPullRefreshListener?.onRefresh()
        }

        override fun onLoadMore() {
            onLoadMoreListener?.onLoadMore()
        }
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        setDivide(true)
        layoutManager = createLayoutManager(context)
        setBackgroundColor(Color.WHITE)
        setLoadingMoreEnabled(false)
        setPullRefreshEnabled(false)
        setLoadingListener(wrapperListener)
        adapter = FormNormalListAdapter(context, checkAble)

        setAdapter(adapter)
        (footView as? LoadingMoreFooter)?.setNoMoreHint(" ")
    }

    /**
     * Removes any previous decoration before adding a new one, so repeated calls don't stack
     * dividers. The load-more flag passed to MyDecoration is read at call time, so a listener set
     * later leaves the existing decoration unchanged; during initView the flag is always false.
     */
    fun setDivide(divide: Boolean) {
        decoration?.run {
            removeItemDecoration(this)
        }
        this.divide = divide
        if (divide) {
            decoration = MyDecoration(context, 1, R.drawable.formlistview_divider, onLoadMoreListener != null)
            addItemDecoration(decoration!!)
        }
    }

    /**
     * 创建布局管理器
     */
    private fun createLayoutManager(context: Context): LinearLayoutManager {
        val linearLayoutManager =  ListLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        linearLayoutManager.isAutoMeasureEnabled = true
        return linearLayoutManager
    }

    fun notifyDataSetChanged(){
        adapter.notifyDataSetChanged()
        viewObservable?.onViewHeightChange()
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    fun setDelegate(delegate: FormNormalListDelegate) {
        adapter.setDelegate(delegate)
    }

    override fun setBackgroundColor(backgroundColor: Int) {}
}
