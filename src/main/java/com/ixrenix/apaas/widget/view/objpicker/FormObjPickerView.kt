/*
 * Renders a form field that shows the chosen Node items as comma-joined text and opens an
 * ObjPickerBottomSheetFragment to choose them. The constructor flag multiSelectable decides
 * whether the single-select or the multi-select layout is used. Data sources, search data, paging
 * listeners and the submit listener are kept in fields and handed to a new bottom sheet on each
 * tap through showDialog and initDialogAttribute. The completion and no-more-data methods reach
 * only the sheet from the latest show. refresh stores the selection, updateSelectText and
 * updateSelectTextColor turn it into text and color, and refreshViewIfReadonly reapplies it after
 * placeholder or read-only changes.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * multiSelectable is only read: it picks the visible layout in init and is passed to every new
 * sheet.
 */
class FormObjPickerView @JvmOverloads constructor(
    context: Context,
    mode: String?,
    orientation: Int?,
    private var multiSelectable: Boolean
) : FormBaseViewGroup(context, mode, orientation), FormViewBehavior<Any?> {

    private var singleLayout: View? = null
    private var tvSingleSelect: TextView? = null
    private var ivSingleArrow: ImageView? = null

    private var multiLayout: View? = null
    private var tvMultiSelect: TextView? = null
    private var tvMultiSum: TextView? = null
    private var ivMultiArrow: ImageView? = null

    private var title = ""
    private val defaultPlaceHolder = translate("请选择")
    private var placeholder: String? = null

    /**
     * Sheet from the most recent showDialog call. It is null until the first tap, so forwarding
     * calls made before that do nothing.
     */
    private var objPickerDialog: ObjPickerBottomSheetFragment? = null

    /**
     * Kept so that a sheet created later still receives the data. setDataSource also pushes it to
     * a sheet that already exists.
     */
    private var dataSourceList: List<Node>? = null
    private var searchDataSourceList: List<Node>? = null
    /**
     * Current selection as last set by refresh. It becomes the sheet's preselection and is the
     * text reapplied after read-only or placeholder changes.
     */
    private var defaultSelectNodes: List<Node>? = null

    /**
     * The listeners are only stored and applied when the next sheet is built, so changing one
     * while a sheet is open does not reach that sheet. The search listener is the exception,
     * through the wrapper in showDialog.
     */
    private var nodeSubmitListener: NodeSubmitListener? = null
    private var bizSearchRequestListener: BizSearchRequestListener? = null

    private var onDSPullRefreshListener: OnPullRefreshListener? = null
    private var onDSLoadMoreListener: OnLoadMoreListener? = null
    private var onSearchLoadMoreListener: OnLoadMoreListener? = null

    var viewObservable: ViewObservable? = null

    init {
        setViewVisible(multiSelectable)
    }

    override fun refresh(data: FormViewData<Any?>?) {
        // A value that is neither null nor a List makes this cast throw at runtime.
        defaultSelectNodes = data?.value as List<Node>?
        updateSelectText(data?.value as List<Node>?)
    }

    fun setDataSource(dataSource: List<Node>?) {
        this.dataSourceList = dataSource
        // Reaches only a sheet that is already created. Otherwise the cached list is used at the
        // next showDialog.
        objPickerDialog?.setDataSource(dataSource)
    }

    fun setSearchDataSource(dataSource: List<Node>?) {
        this.searchDataSourceList = dataSource
        objPickerDialog?.setSearchDataSource(dataSource)
    }

    override fun getView(): View {
        return this
    }

    override fun initContentView(context: Context): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_objpicker_item_view, this, false)
        singleLayout = view.findViewById(R.id.singleLayout)
        tvSingleSelect = view.findViewById(R.id.tv_single_select)
        ivSingleArrow = view.findViewById(R.id.iv_single_arrow)

        multiLayout = view.findViewById(R.id.multiLayout)
        tvMultiSelect = view.findViewById(R.id.tv_multi_select)
        tvMultiSum = view.findViewById(R.id.tv_multi_sum)
        ivMultiArrow = view.findViewById(R.id.iv_multi_arrow)

        // One icon result is set on both arrows, since only one of the two layouts is visible at a
        // time.
        val drawable = IconDataManager.getIcon(
            context,
            "chevron-down",
            ThemeColor.flatLightBlack(),
            20
        )
        ivSingleArrow?.setImageBitmap(drawable)
        ivMultiArrow?.setImageBitmap(drawable)
        tvSingleSelect?.setTextColor(ThemeColor.xpePlaceholderTextColor())
        tvMultiSelect?.setTextColor(ThemeColor.xpePlaceholderTextColor())

        // Each tap target opens the sheet only when the field is editable. In read-only mode taps
        // do nothing, except on the count, whose listener is replaced below.
        tvSingleSelect?.setOnSafeClickListener {
            if (!isReadOnly()) {
                showDialog()
            }
        }

        ivSingleArrow?.setOnSafeClickListener {
            if (!isReadOnly()) {
                showDialog()
            }
        }

        tvMultiSum?.setOnSafeClickListener {
            if (!isReadOnly()) {
                showDialog()
            }
        }

        tvMultiSelect?.setOnSafeClickListener {
            if (!isReadOnly()) {
                showDialog()
            }
        }

        ivMultiArrow?.setOnSafeClickListener {
            if (!isReadOnly()) {
                showDialog()
            }
        }
        // Replaces the listener above: in read-only mode a tap expands the full selection text
        tvMultiSum?.setOnSafeClickListener {
            if (isReadOnly()) {
                tvMultiSelect?.isSingleLine = false
                tvMultiSum?.visibility = View.GONE
                viewObservable?.onViewHeightChange()
            } else {
                showDialog()
            }
        }
        // Runs once here, before any layout pass. onLayout runs it again once the real height is
        // known.
        resetLayout()

        return view
    }

    override fun setRequired(isRequired: Boolean) {
        getTitleView().setRequire(isRequired)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Rerun after every layout because the grid/basic background radius depends on height,
        // which is 0 before the first pass.
        resetLayout()
    }

    private fun resetLayout() {
        val margin8 = DisplayUtil.dp2px(8f)
        // card and plain align the text to the end, free and compact to the start, and grid and
        // basic centre it. Any other mode leaves the alignment as inflated.
        when (getMode()) {
            "card" -> {
                tvSingleSelect?.textAlignment = TEXT_ALIGNMENT_VIEW_END
                tvMultiSelect?.textAlignment = TEXT_ALIGNMENT_VIEW_END
                tvMultiSum?.textAlignment = TEXT_ALIGNMENT_VIEW_END
            }
            "plain" -> {
                tvSingleSelect?.textAlignment = TEXT_ALIGNMENT_VIEW_END
                tvMultiSelect?.textAlignment = TEXT_ALIGNMENT_VIEW_END
                tvMultiSum?.textAlignment = TEXT_ALIGNMENT_VIEW_END
            }
            "free" -> {
                tvSingleSelect?.textAlignment = TEXT_ALIGNMENT_TEXT_START
                tvMultiSelect?.textAlignment = TEXT_ALIGNMENT_TEXT_START
                tvMultiSum?.textAlignment = TEXT_ALIGNMENT_TEXT_START
            }
            "compact" -> {
                tvSingleSelect?.textAlignment = TEXT_ALIGNMENT_TEXT_START
                tvMultiSelect?.textAlignment = TEXT_ALIGNMENT_TEXT_START
                tvMultiSum?.textAlignment = TEXT_ALIGNMENT_TEXT_START
            }
            "grid", "basic" -> {
                tvSingleSelect?.textAlignment = TEXT_ALIGNMENT_CENTER
                tvMultiSelect?.textAlignment = TEXT_ALIGNMENT_CENTER
                tvMultiSum?.textAlignment = TEXT_ALIGNMENT_CENTER
                (ivSingleArrow?.layoutParams as? ConstraintLayout.LayoutParams)?.rightMargin =
                    DisplayUtil.dp2px(10f)
                (ivMultiArrow?.layoutParams as? ConstraintLayout.LayoutParams)?.rightMargin =
                    DisplayUtil.dp2px(10f)
                val margin = DisplayUtil.dp2px(5f)
                setContentViewMargin(Rect(margin, margin, margin, margin))

                val drawable3 = GradientDrawable()
                drawable3.setStroke(DisplayUtil.dp2px(0.5f), ColorUtil.parseColor("#D4D4D4"))
                drawable3.setColor(Color.WHITE)
                // Half the height gives pill-shaped ends: for example, a height of 88px gives a
                // radius of 44px. A new drawable is built on every layout pass.
                drawable3.cornerRadius = height * 0.5f
                contentView?.background = drawable3
            }
            else -> {}
        }
    }

    fun setTitle(title: String) {
        // Stored untranslated. The sheet receives translate(title) only when it is shown.
        this.title = title
        getTitleView().setTitle(title)
    }

    override fun setReadonly(readonly: Boolean) {
        // The flag must be set first, because refreshViewIfReadonly and updateSelectText both read
        // isReadOnly().
        setReadOnly(readonly)
        //只读后处理
        refreshViewIfReadonly(isReadOnly())
    }

    private fun setViewVisible(multiSelectable: Boolean) {
        // Hides one layout and shows the other, so the single and multi views are never visible
        // together.
        if (multiSelectable) {
            singleLayout?.visibility = View.GONE
            multiLayout?.visibility = View.VISIBLE
        } else {
            singleLayout?.visibility = View.VISIBLE
            multiLayout?.visibility = View.GONE
        }
    }

    fun setPlaceholder(placeholder: String) {
        this.placeholder = placeholder
        // Applies the new placeholder at once, unless a non-empty selection then overwrites it.
        refreshViewIfReadonly(isReadOnly());
    }

    /**
     * Read-only mode blanks the text, dims the count and hides both arrows. Editable mode shows
     * the custom placeholder, or the default one when it is null or empty. A current selection
     * keeps its text in either mode.
     */
    private fun refreshViewIfReadonly(isReadOnly: Boolean) {
        if (!isReadOnly) {
            if (TextUtils.isEmpty(placeholder)) {
                tvSingleSelect?.text = defaultPlaceHolder
                tvMultiSelect?.text = defaultPlaceHolder
            } else {
                tvSingleSelect?.text = placeholder
                tvMultiSelect?.text = placeholder
            }
        } else {
            tvSingleSelect?.text = ""
            tvMultiSelect?.text = ""
        }
        tvMultiSum?.setTextColor(
            if (isReadOnly) {
                ThemeColor.xpePlaceholderTextColor()
            } else {
                Color.BLACK
            }
        )
        ivSingleArrow?.visibility = if (isReadOnly) View.GONE else View.VISIBLE
        ivMultiArrow?.visibility = if (isReadOnly) View.GONE else View.VISIBLE
        // Without this step, a placeholder or read-only change would replace the selected text. An
        // empty selection keeps the placeholder or blank text set above.
        if (!defaultSelectNodes.isNullOrEmpty()) updateSelectText(defaultSelectNodes)
    }

    //更新选中后的值
    private fun updateSelectText(nodes: List<Node>?) {
        // A null selection shows blank text in read-only mode, otherwise the custom or default
        // placeholder, and clears the count.
        if (null == nodes) {
            val placeholderTest =
                if (isReadOnly()) "" else if (!placeholder.isNullOrEmpty()) placeholder else defaultPlaceHolder
            tvMultiSelect?.text = placeholderTest
            tvSingleSelect?.text = placeholderTest
            tvMultiSum?.text = ""
        } else {
            var showText =
                if (isReadOnly()) "" else if (!placeholder.isNullOrEmpty()) placeholder else defaultPlaceHolder
            if (!nodes.isNullOrEmpty()) {
                val stringBuffer = StringBuilder()
                val size = nodes.size
                // Joins the textValue of each node with commas and no trailing comma: [A, B, C]
                // gives "A,B,C" and [A] gives "A".
                nodes.forEachIndexed { index, it ->
                    if (size == 1) {
                        stringBuffer.append(it.textValue)
                    } else if (index < size - 1) {
                        stringBuffer.append(it.textValue).append(",")
                    } else {
                        stringBuffer.append(it.textValue)
                    }
                }
                showText = stringBuffer.toString()
            }
            tvMultiSelect?.text = showText
            tvSingleSelect?.text = showText
            // An empty list keeps the placeholder text chosen above and clears the count.
            if (!nodes.isNullOrEmpty()) {
                // The count text is the list size between two fixed characters, so three nodes put
                // 3 in the middle.
                tvMultiSum?.text = "\u5171" + nodes.size + "\u9879"
            } else {
                tvMultiSum?.text = ""
            }
        }
        updateSelectTextColor(nodes)
    }

    private fun updateSelectTextColor(nodes: List<Node>?) {
        // Null and empty selections get the placeholder color. A real selection is black only when
        // editable.
        if (null == nodes) {
            tvMultiSelect?.setTextColor(ThemeColor.xpePlaceholderTextColor())
            tvSingleSelect?.setTextColor(ThemeColor.xpePlaceholderTextColor())
        } else {
            // Read-only mode dims even a real selection to the placeholder color.
            tvMultiSelect?.setTextColor(
                if (isReadOnly() || nodes.isEmpty()) {
                    ThemeColor.xpePlaceholderTextColor()
                } else {
                    Color.BLACK
                }
            )
            tvSingleSelect?.setTextColor(
                if (isReadOnly() || nodes.isEmpty()) {
                    ThemeColor.xpePlaceholderTextColor()
                } else {
                    Color.BLACK
                }
            )
        }
    }

    /**
     * 提交节点选中用于刷新已选对象
     */
    fun setNodeSubmitListener(listener: NodeSubmitListener?) {
        nodeSubmitListener = listener
    }

    /**
     * B端搜索能力
     */
    fun setBizSearchListener(listener: BizSearchRequestListener?) {
        bizSearchRequestListener = listener
    }

    /**
     * 暴露外部方法，提供数据源无更多数据的逻辑
     */
    fun setDSNoMoreData(noMore: Boolean) {
        // Forwards only to the sheet from the latest show, and does nothing before any show. The
        // other completion and no-more-data methods below behave the same way.
        this.objPickerDialog?.setDSNoMoreData(noMore)
    }

    /**
     * 暴露外部方法，提供数据源下拉刷新的逻辑
     */
    fun setDSPullRefreshListener(listener: OnPullRefreshListener) {
        // Only stored. It takes effect at the next showDialog, not on a sheet that is already
        // open.
        onDSPullRefreshListener = listener
    }

    /**
     * 暴露外部方法，提供数据源上拉加载更多的逻辑
     */
    fun setDSLoadMoreListener(listener: OnLoadMoreListener) {
        onDSLoadMoreListener = listener
    }

    /**
     * 数据源外部调用结束上拉
     */
    fun setDsLoadMoreComplete() {
        this.objPickerDialog?.setDsLoadMoreComplete()
    }

    /**
     * 数据源外部调用结束下拉
     */
    fun refreshDSComplete() {
        this.objPickerDialog?.refreshDSComplete()
    }

    /**
     * 暴露外部方法，提供搜索无更多数据的逻辑
     */
    fun setSearchNoMoreData(noMore: Boolean) {
        this.objPickerDialog?.setSearchNoMoreData(noMore)
    }

    /**
     * 暴露外部方法，提供搜索上拉加载的更多逻辑
     */
    fun setSearchLoadMoreListener(listener: OnLoadMoreListener) {
        onSearchLoadMoreListener = listener
    }

    /**
     * 搜索外部调用结束上拉
     */
    fun setSearchLoadMoreComplete() {
        this.objPickerDialog?.setSearchLoadMoreComplete()
    }

    fun refreshSearchComplete() {
        this.objPickerDialog?.refreshSearchComplete()
    }

    /**
     * 弹出对象选择组件
     */
    private fun showDialog() {
        // A new fragment is created on every tap, and the reference to the previous one is
        // dropped.
        this.objPickerDialog = ObjPickerBottomSheetFragment()
        initDialogAttribute()
        // Replaces the listener set in initDialogAttribute with a wrapper that reads the field at
        // search time. A listener set after the sheet opens therefore still receives queries, and
        // the query is dropped if the field is null then.
        objPickerDialog?.setBizSearchRequestListener(object : BizSearchRequestListener {
            override fun searchRequest(queryText: String) {
                bizSearchRequestListener?.searchRequest(queryText)
            }
        })
        // If the context is not an AppCompatActivity, nothing is shown, yet objPickerDialog still
        // points to the new fragment.
        val fragmentManager = (context as? AppCompatActivity)?.supportFragmentManager
        fragmentManager?.let {
            objPickerDialog?.show(it, "dialog")
        }
    }

    private fun initDialogAttribute() {
        // The stored title is translated here, at show time, not when setTitle is called.
        this.objPickerDialog?.setTitle(translate(title))
        this.objPickerDialog?.setDefaultSelect(defaultSelectNodes)
        this.objPickerDialog?.setDataSource(dataSourceList)
        this.objPickerDialog?.setSearchDataSource(searchDataSourceList)
        this.objPickerDialog?.setBizSearchRequestListener(bizSearchRequestListener)
        //下拉刷新数据源
        this.objPickerDialog?.setOnDSPullRefreshListener(onDSPullRefreshListener)
        //上拉加载更多数据源
        this.objPickerDialog?.setOnDSLoadMoreListener(onDSLoadMoreListener)
        //上拉加载更多搜索
        this.objPickerDialog?.setOnSearchLoadMoreListener(onSearchLoadMoreListener)
        //提交选中
        this.objPickerDialog?.setNodeSubmitListener(nodeSubmitListener)
        this.objPickerDialog?.setMultiSelectable(multiSelectable)
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The error text and the error line appear only when validation fails. msg is set even
        // when the value is legal.
        getErrorTextView().visibility = if (isLegal) GONE else VISIBLE
        getErrorTextView().text = msg
        getErrorLineView().visibility = if (isLegal) GONE else VISIBLE
    }

}
