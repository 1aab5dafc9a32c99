/*
 * Wraps a FormNormalListView in a frame, with an empty-state placeholder underneath, and passes
 * configuration calls on to it. The same delegate is kept here to count items and is also handed
 * to the list view, which gives it to its adapter. Call setDelegate before notifyDataSetChanged;
 * otherwise the count reads as zero and the placeholder shows. Listeners are stored here for the
 * getters and also set on the list view, which turns pull-refresh and load-more on or off by
 * whether a listener is present.
 */
package com.ixrenix.apaas.widget.view.normallist

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType

class FormList constructor(
    context: Context,
    checkAble: Boolean
) : FrameLayout(context), FormViewBehavior<Any?> {
    private var delegate: FormNormalListDelegate? = null
    private lateinit var listView: FormNormalListView
    private lateinit var placeholder: ArrayPlaceholderView
    private var onLoadMoreListener: OnLoadMoreListener? = null   //加载更多
    private var onPullRefreshListener: OnPullRefreshListener? = null //下拉刷新

    /**
     * The initializer writes the field directly, so the setter, which needs listView, runs only on
     * later assignments, after init has created the list view.
     */
    var canScroll = true
        set(value) {
            field = value
            listView.canScroll = canScroll
        }

    /**
     * The placeholder is added first so the list, added second, draws over it. Both fill this
     * frame.
     */
    init {
        placeholder = ArrayPlaceholderView(context)
        addView(placeholder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        listView = FormNormalListView(context, checkAble)
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun refresh(data: FormViewData<Any?>) {

    }

    override fun getView(): View {
        return this
    }

    fun setDivide(divide: Boolean) {
        listView.setDivide(divide)
    }

    /**
     * Shows the placeholder only when the delegate reports no items or no delegate is set, then
     * redraws the list; with itemCount 3 the placeholder is hidden, and with 0 it is visible.
     */
    fun notifyDataSetChanged() {
        var count = 0
        delegate?.run {
            count = itemCount
        }
        placeholder.visibility = if (count > 0) View.GONE else View.VISIBLE
        listView.notifyDataSetChanged()
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        listView.setViewObservable(viewObservable)
    }

    fun setDelegate(delegate: FormNormalListDelegate) {
        this.delegate = delegate
        listView.setDelegate(delegate)
    }

    fun loadMoreComplete() {
        listView.loadMoreComplete()
    }

    fun refreshComplete() {
        listView.refreshComplete()
    }

    fun setNoMore(noMore: Boolean) {
        listView.setNoMore(noMore)
    }

    fun updatePlaceholder() {
        placeholder.placeholderType = PlaceholderType.Empty
    }

    fun getOnPullRefreshListener() = onPullRefreshListener

    //下拉刷新
    fun setOnPullRefreshListener(listener: OnPullRefreshListener?) {
        this.onPullRefreshListener = listener
        listView.onPullRefreshListener = listener
    }

    fun getOnLoadMoreListener() = onLoadMoreListener

    //加载更多
    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        this.onLoadMoreListener = listener
        listView.onLoadMoreListener = listener
    }

    override fun setBackgroundColor(backgroundColor: Int) {}
}
