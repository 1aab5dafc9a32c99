/*
 * Builds a form widget that shows a titled list whose rows can be dragged into a new order, with
 * an optional button that switches between browsing and sorting. ReorderListBuilder settings are
 * copied into fields first; initView then wires the views, the button and the touch handling;
 * initData attaches the adapter. The row data and every move go through FormReorderListDelegate.
 * notifyDataSetChanged is the single refresh path: it passes the mode flags to the adapter, shows
 * or hides the placeholder and reports a height change.
 */
package com.ixrenix.apaas.widget.view.reorderlist

import android.content.Context
import android.graphics.Color
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R

class FormReorderListView(context: Context, builder: ReorderListBuilder) : FrameLayout(context), FormViewBehavior<Any> {

    companion object {
        private const val COLORS = "#4A90E2"
    }

    private lateinit var mContext: Context
    private lateinit var bgColor: String
    private lateinit var mTitle: String
    private lateinit var reorderTitle: TextView
    private lateinit var reorderSortBtn: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FormReorderListAdapter
    private lateinit var mItemTouchHelper: ItemTouchHelper
    private lateinit var mItemTouchHelperCallback: ItemTouchHelper.Callback
    private var indexAble = true
    /**
     * True while the button offers "排序" (browse mode) and false during sorting; it is only passed
     * to the adapter in notifyDataSetChanged.
     */
    private var isSortState = false
    private var isDefaultBtn = false
    /**
     * Besides going to the adapter, this gates dragging: a long press starts a drag only while
     * this is false.
     */
    private var isItemCanClick : Boolean = true
    private var isDisplaySortBtn : Boolean = false
    private var isReorderClick = true
    /**
     * Button phase, always 0 or 1: 0 means the next tap enters sort mode, 1 means the next tap
     * confirms the new order.
     */
    private var flag = 0;
    private var isExeReorderClickEvent :Boolean = false
    private var viewObservable: ViewObservable? = null
    private var delegate: FormReorderListDelegate? = null
    private lateinit var placeholder: ArrayPlaceholderView

    init {
        builder(builder)
        initView(context)
        initData()
    }

    /**
     * viewReuse calls only this, so values that initView reads (title, colors, button visibility)
     * keep the settings they had at construction.
     */
    private fun builder(builder: ReorderListBuilder) {
        this.mContext = builder.mContext
        indexAble = builder.indexAble
        bgColor = builder.bgColor
        mTitle = builder.mTitle.translate()
        isDisplaySortBtn = builder.isDisplaySortBtn
        isExeReorderClickEvent = builder.isExeReorderClickEvent
    }

    private fun initView(context: Context) {
        val inflaterReorderListView = LayoutInflater.from(context).inflate(R.layout.layout_form_reorderlist_view, this, true)
        reorderTitle = inflaterReorderListView.findViewById(R.id.form_reorderlist_title)
        reorderSortBtn = inflaterReorderListView.findViewById(R.id.form_reorderlist_sortbtn)
        recyclerView = inflaterReorderListView.findViewById(R.id.reorderlist_recyclerview)
        placeholder = ArrayPlaceholderView(context)
        // Added after the inflated layout, so it covers the whole frame above the list;
        // notifyDataSetChanged decides whether it is visible.
        addView(placeholder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        
        // An empty title leaves the text that comes from the layout.
        if (!TextUtils.isEmpty(mTitle)) {
            reorderTitle.text = mTitle
        }

        //背景颜色
        val backgroundColor: Int
        if (!TextUtils.isEmpty(bgColor)) {
            backgroundColor = ColorUtil.parseColor(bgColor)
        } else {
            backgroundColor = ColorUtil.parseColor("#EFF1F5")
        }
        recyclerView.setBackgroundColor(backgroundColor)

        reorderSortBtn.visibility = if (isDisplaySortBtn) View.VISIBLE else View.GONE
        // With the button hidden, isItemCanClick is false, so rows can be dragged at any time;
        // with it shown, the view starts in browse mode and dragging waits for a button tap.
        if (reorderSortBtn.visibility == View.GONE) {
            isSortState = false
            isItemCanClick = false
        } else {
            isSortState = true
        }

        // Read once here, so later changes to the builder flag do not affect the confirm callback.
        isReorderClick = isExeReorderEventClick()

        // 默认按钮
        if (!isDefaultBtn) {
            reorderSortBtn.text = "排序".translate()
            reorderSortBtn.setTextColor(ColorUtil.parseColor(COLORS))
            reorderSortBtn.setBackgroundResource(R.drawable.reorderlist_sortbtn_up)
        }

        // 按钮事件
        reorderSortBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Phase 0 enters sort mode (drag allowed, "确定" label, filled style). Phase 1
                // returns to browse mode and, when enabled, tells the delegate that reordering has
                // finished.
                when (flag) {
                    0 -> {
                        isSortState = false
                        isDefaultBtn = true
                        isItemCanClick = false
                        reorderSortBtn.text = "确定".translate()
                        reorderSortBtn.setTextColor(Color.WHITE)
                        reorderSortBtn.setBackgroundResource(R.drawable.reorderlist_sortbtn_dowm)
                    }
                    1 -> {
                        isSortState = true
                        isDefaultBtn = false
                        isItemCanClick = true
                        reorderSortBtn.text = "排序".translate()
                        reorderSortBtn.setTextColor(ColorUtil.parseColor(COLORS))
                        reorderSortBtn.setBackgroundResource(R.drawable.reorderlist_sortbtn_up)
                        delegate?.let {
                            if (isReorderClick) {
                                it.onReorderedEvent()
                            }
                        }
                    }
                }

                // Alternates the phase, for example 1 becomes (1 + 1) % 2 = 0.
                flag = (flag + 1) % 2
                // Needed so the adapter receives the new isSortState and isItemCanClick values.
                notifyDataSetChanged()
            }
        })

        initAction(recyclerView)
        // 封装点击事件
        recyclerView.addOnItemTouchListener(object : OnRecyclerItemClickListener(recyclerView) {
            // 长按事件
            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                // Drags are started by hand here because the callback turns off the helper's own
                // long-press drag; the 70 ms vibration confirms the pickup.
                if (!isExeItemEventClick()) {
                    mItemTouchHelper.startDrag(vh)
                    val systemService = context.getSystemService(Context.VIBRATOR_SERVICE)
                    (systemService as? Vibrator)?.vibrate(70)
                }
            }

            // 点击事件
            override fun onItemClick(vh: RecyclerView.ViewHolder) {}
        })
    }

    /**
     * Sets only the placeholder's type; whether it is shown is decided in notifyDataSetChanged.
     */
    fun updatePlaceholder() {
        placeholder.placeholderType = PlaceholderType.Empty
    }

    private fun initData() {
        adapter = FormReorderListAdapter(recyclerView, mContext, indexAble)
        recyclerView.setLayoutManager(LinearLayoutManager(mContext))
        recyclerView.setAdapter(adapter)
    }

    //初始化拖动事件
    private fun initAction(recyclerView: RecyclerView) {
        mItemTouchHelperCallback = object : ItemTouchHelper.Callback() {
            // Returning false keeps the helper from starting drags itself, so only the listener
            // above can start them, and only in the allowed mode.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // 3 is ItemTouchHelper.UP | DOWN, so rows move only vertically; the END swipe flag
                // has no effect because swiping is disabled.
                return ItemTouchHelper.Callback.makeMovementFlags(3, ItemTouchHelper.END)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromIndex = viewHolder.adapterPosition
                val toIndex = target.adapterPosition

                // With no delegate set, every move is refused and the data stays unchanged.
                delegate?.let { reorderListDelegate ->
                    reorderListDelegate.onMoveData(fromIndex, toIndex)
                    // The delegate reorders the data first, so the adapter's move animation
                    // matches the new order.
                    adapter.notifyItemMoved(fromIndex, toIndex)

                    // 拖动自动序号
                    if (viewHolder !is FormReorderListViewHolder) {
                        return false
                    }

                    // Each holder gets the index label for its new position. For example, dragging
                    // row 2 onto row 1 gives the dragged holder the label for 1 and the target the
                    // label for 2, without rebinding the whole list.
                    val fromTag = reorderListDelegate.getRowAutoIndex(viewHolder, toIndex)
                    viewHolder.mCount?.text = fromTag

                    val toTag = reorderListDelegate.getRowAutoIndex(target as? FormReorderListViewHolder, fromIndex)
                    (target as? FormReorderListViewHolder)?.mCount?.text = toTag

                    return true
                }

                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }

        mItemTouchHelper = ItemTouchHelper(mItemTouchHelperCallback)
        mItemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Does nothing; this view's content is driven through the delegate and notifyDataSetChanged.
     */
    override fun refresh(data: FormViewData<Any>) {}

    override fun getView(): View {
        return this
    }

    /**
     * Ignores frame background calls; only the list's own color, set from bgColor in initView,
     * applies.
     */
    override fun setBackgroundColor(backgroundColor: Int) {
    }

    /**
     * The placeholder is shown when the delegate is missing or reports zero items; the height
     * callback lets the enclosing form re-measure.
     */
    fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
        adapter.updateStatus(isSortState, isItemCanClick)
        placeholder.setVisibility(if ((delegate?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE)
        viewObservable?.onViewHeightChange()
    }

    // 是否执行重排点击事件
    private fun isExeReorderEventClick(): Boolean {
        return isExeReorderClickEvent
    }

    // 是否执行item点击事件
    private fun isExeItemEventClick(): Boolean {
        return isItemCanClick
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    /**
     * The adapter is created during init, so this can be called right after construction; the
     * adapter gets the same delegate for binding rows.
     */
    fun setFormReorderListDelegate(delegate: FormReorderListDelegate?) {
        this.delegate = delegate
        adapter.setFormReorderListDelegate(delegate)
    }

    /**
     * Setters return the builder so calls can be chained, and then create() or viewReuse() applies
     * them.
     */
    class ReorderListBuilder(val context: Context) {
        val mContext: Context = context
        var indexAble = false
        /**
         * bgColor and mTitle are lateinit, so both must be set before create() or viewReuse();
         * reading either one unset throws UninitializedPropertyAccessException.
         */
        lateinit var bgColor: String
        lateinit var mTitle: String
        var isDisplaySortBtn = false
        var isExeReorderClickEvent = false

        fun setIndexAble_2(indexAble: Boolean): ReorderListBuilder {
            this.indexAble = indexAble
            return this
        }

        fun setBackgroundColor(bgColor: String): ReorderListBuilder {
            this.bgColor = bgColor
            return this
        }

        fun setTitle(title: String): ReorderListBuilder {
            this.mTitle = title
            return this
        }

        fun setDisplaySortBtn_2(displaySortBtn : Boolean) : ReorderListBuilder {
            this.isDisplaySortBtn = displaySortBtn
            return this
        }

        fun setExeReorderClickEvent_2(excReorderClickEvent: Boolean): ReorderListBuilder {
            this.isExeReorderClickEvent = excReorderClickEvent
            return this
        }

        fun create(): FormReorderListView {
            return FormReorderListView(mContext, this)
        }

        /**
         * Copies only the builder values into the existing view and does not inflate or wire
         * anything again.
         */
        fun viewReuse(view: FormReorderListView): FormReorderListView {
            view.builder(this)
            return view
        }
    }
}
