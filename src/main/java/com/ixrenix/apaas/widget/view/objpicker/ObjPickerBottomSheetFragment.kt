/*
 * A bottom-sheet dialog for picking Node objects, with a first page (a flat or tree list, a search
 * list and a row of chips for the current picks) and a second page for reviewing and unchecking
 * the picks. Every pick is stored in selectNodeMap under its keyValue, and its chip view in
 * selectViewMap under the same key. nodeCheckListener changes both maps, the chip row and the
 * adapters whenever a row is checked or unchecked. The host pushes data in through the setters and
 * answers the refresh, load-more and search callbacks. treeViewMode, the title and the first data
 * set are read when the view is built, so set them before showing the sheet. Submitting passes the
 * picks to nodeSubmitListener; cancelling drops every pick that was not a default.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.bean.DirNode
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.LeafNode
import com.ixrenix.apaas.widget.view.objpicker.bean.Node
import com.ixrenix.apaas.widget.view.objpicker.treeview.DirNodeBinder
import com.ixrenix.apaas.widget.view.objpicker.treeview.LeafNodeBinder
import com.ixrenix.apaas.widget.view.objpicker.treeview.TreeNode
import com.ixrenix.apaas.widget.view.objpicker.treeview.TreeViewAdapter

/**
 * Open, so a host can subclass it. All configuration goes through the setters and listener
 * properties below.
 */
open class ObjPickerBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Written only by setSearchRvVisible: true while the search list has replaced the first-page
     * list.
     */
    private var isShowSearchRv: Boolean = false
    private var bottomSheetLayout: View? = null
    private var firstLayout: View? = null
    /**
     * Read once, in initViews, to pick TreeViewAdapter or ObjPickerAdapter. setDataSource and
     * setSearchDataSource cast to ObjPickerAdapter, and the Tree setters cast to TreeViewAdapter.
     * Once the view exists, the setter pair used must match this mode.
     */
    var treeViewMode: Boolean = false
    private var secondLayout: View? = null
    private var selectLayout: XWFlowLayout? = null

    var nodeSubmitListener: NodeSubmitListener? = null
        @JvmName("setNodeSubmitListenerValue") set

    fun setNodeSubmitListener(nodeSubmitListener: NodeSubmitListener?) {
        this.nodeSubmitListener = nodeSubmitListener
    }
    var bizSearchRequestListener: BizSearchRequestListener? = null
        @JvmName("setBizSearchRequestListenerValue") set

    fun setBizSearchRequestListener(bizSearchRequestListener: BizSearchRequestListener?) {
        this.bizSearchRequestListener = bizSearchRequestListener
    }

    private var firstPageRv: XRecyclerView? = null
    private var searchRv: XRecyclerView? = null
    /**
     * Typed loosely because it holds a TreeViewAdapter or an ObjPickerAdapter, depending on
     * treeViewMode.
     */
    private var firstPageAdapter: RecyclerView.Adapter<*>? = null
    private var searchAdapter: RecyclerView.Adapter<*>? = null
    private var secondPageSubmit: TextView? = null
    private var firstPageSubmit: TextView? = null
    private var firstPageBtnRest: TextView? = null
    private var firstPageTitleTextView: TextView? = null
    private var firstPageBtnCancel: TextView? = null
    private var secondPageBtnCancel: TextView? = null
    private var backToFirstView: View? = null
    private var secondPageRv: RecyclerView? = null
    private var secondPageAdapter: ObjPickerPage2Adapter? = null
    private var firstPageIvClear: ImageView? = null

    private var firstPageEtSearch: EditText? = null
    //数据源
    private var dataSourceList: List<Node>? = null
    /**
     * Last list given to a search setter. In tree mode it also decides which nodes
     * findDisplayTargetNodes keeps.
     */
    private var searchDataSourceList: List<Node>? = null
    //选中map
    private val selectNodeMap = LinkedHashMap<String, Node>()
    // 选中View map
    private val selectViewMap = LinkedHashMap<String, View>()

    /**
     * In nodeCheckListener, true makes a check add to the picks, while false replaces the current
     * pick. It also decides whether the first-page submit label shows a count.
     */
    var multiSelectable: Boolean = false
        @JvmName("setMultiSelectableValue") set

    fun setMultiSelectable(multiSelectable: Boolean) {
        this.multiSelectable = multiSelectable
    }

    // 最大展示的按钮数量
    private var maxSelectCount = 15

    // 标题
    private var title = ""

    /**
     * 默认选中是否可以取消
     */
    private var isDefaultSelectCancelable = true

    /**
     * 默认选中
     */
    private var defaultSelectNodes: List<Node>? = null

    /**
     * Keys of the default picks, filled by initDefaultSelectViews. cancelDialog keeps any pick
     * whose key is here, and a single-select check empties it.
     */
    private val defaultSelectNodeMap = LinkedHashMap<String, Node>()

    //最大选择限制
    var maxSelectLimit = -1

    /**
     * Uses the host context; context!! throws if the fragment is not attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!)
    }

    /**
     * Runs each time the dialog starts. It clears the material sheet container's background, sets
     * the sheet height and peek height to peekHeight, and opens the sheet fully expanded.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog as BottomSheetDialog?
        val bottomSheetDialog = dialog!!
        val window = bottomSheetDialog!!.window
        val transparent = ColorDrawable(Color.TRANSPARENT)
        window!!.findViewById<View>(R.id.design_bottom_sheet)!!.background = transparent
        val bottomSheet =
                bottomSheetDialog.delegate!!.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        if (bottomSheet != null) {
            val layoutParams = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.height = peekHeight
            bottomSheet.layoutParams = layoutParams
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = peekHeight
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Whenever a drag begins, the state is set back to expanded, so the user cannot drag
            // the sheet into a lower state.
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // 拖动时保持展开
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    /**
     * 90% of the screen height, using integer division: 2000 px gives 2000 - 200 = 1800, and 1999
     * gives 1999 - 199 = 1800.
     */
    private val peekHeight: Int
        get() {
            val peekHeight = resources.displayMetrics.heightPixels
            return peekHeight - peekHeight / 10
        }

    /**
     * Inflates the single layout that holds both pages and wires it in initViews. Fields set after
     * this point only reach the UI through the setters that touch the adapters.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        bottomSheetLayout =
                inflater.inflate(R.layout.layout_objpicker_bottomsheet, container, false)
        initViews(bottomSheetLayout!!)
        return bottomSheetLayout
    }

    /**
     * Both pages reuse the ids tv_submit and btn_cancel, so each lookup is scoped to firstLayout
     * or secondLayout to get that page's own view.
     */
    private fun initViews(bottomSheetLayout: View) {
        firstLayout = bottomSheetLayout.findViewById(R.id.firstLayout)
        secondLayout = bottomSheetLayout.findViewById(R.id.secondLayout)
        firstPageIvClear = firstLayout?.findViewById(R.id.clearButton)
        firstPageEtSearch = firstLayout?.findViewById(R.id.formview_searchbar_edt)
        firstPageTitleTextView = firstLayout?.findViewById(R.id.tv_title)
        firstPageBtnCancel = firstLayout?.findViewById(R.id.btn_cancel)
        selectLayout = firstLayout?.findViewById(R.id.selectLayout)
        firstPageRv = firstLayout?.findViewById(R.id.firstPageRv)
        firstPageSubmit = firstLayout?.findViewById(R.id.tv_submit)
        firstPageBtnRest = firstLayout?.findViewById(R.id.btn_reset)
        searchRv = firstLayout?.findViewById(R.id.searchRv)

        backToFirstView = secondLayout?.findViewById(R.id.layout_objpicker_back)
        secondPageRv = secondLayout?.findViewById(R.id.secondPageRv)
        secondPageSubmit = secondLayout?.findViewById(R.id.tv_submit)
        secondPageBtnCancel = secondLayout?.findViewById(R.id.btn_cancel)

        firstPageTitleTextView?.paint?.setFakeBoldText(true)


        firstPageRv?.isNestedScrollingEnabled = false
        searchRv?.isNestedScrollingEnabled = false
        secondPageRv?.isNestedScrollingEnabled = false

        // 设置下拉刷新开关
        firstPageRv?.isPullRefreshEnabled = false
        // 设置加载更多开关
        firstPageRv?.isLoadingMoreEnabled = true
        // 设置下拉刷新开关
        searchRv?.isPullRefreshEnabled = false
        // 设置加载更多开关
        searchRv?.isLoadingMoreEnabled = true


        // 添加分割线
        firstPageRv?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        firstPageRv?.layoutManager = LinearLayoutManager(context)
        firstPageRv?.setLoadingListener(dsLoadingListener)
        // 添加分割线
        searchRv?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        searchRv?.layoutManager = LinearLayoutManager(context)

        // Both tree adapters share one binder list. The LeafNodeBinder gets the extraProperties of
        // the first LeafNode found in dataSourceList, or null if there is none.
        if (treeViewMode) {
            val treeViewBinder = ArrayList<ItemViewBinder<*, *>>()
            treeViewBinder.add(DirNodeBinder())
            var extraProperties: List<ExtraProperty>? = null
            if (dataSourceList?.isNotEmpty() == true) {
                val leaf = dataSourceList?.firstOrNull { it is LeafNode }
                if (leaf != null) {
                    extraProperties = leaf.extraProperties
                }
            }
            treeViewBinder.add(LeafNodeBinder(extraProperties, nodeCheckListener))
            // Builds the tree from whatever dataSourceList holds now. A null list gives an empty
            // tree, to be filled later by setTreeDataSouce.
            val convertTreeToUiTree = convertTreeToUiTree(dataSourceList ?: emptyList())
            firstPageAdapter = TreeViewAdapter(convertTreeToUiTree, treeViewBinder)
            (firstPageAdapter as TreeViewAdapter).hasHeader = true
            firstPageRv?.adapter = firstPageAdapter
            // With an empty keyword, every textValue contains "". Every node therefore counts as a
            // match, and every directory that has children in the source starts expanded.
            val convertTreeToUiTree2 =
                convertTreeToSearchUiTree(searchDataSourceList ?: emptyList(), "")
            searchAdapter =
                TreeViewAdapter(
                    convertTreeToUiTree2,
                    treeViewBinder
                )
            (searchAdapter as TreeViewAdapter).hasHeader = true
            searchRv?.adapter = searchAdapter
        } else {
            // Flat mode: both lists use ObjPickerAdapter and route checks through
            // nodeCheckListener.
            firstPageAdapter = ObjPickerAdapter()
            (firstPageAdapter as ObjPickerAdapter).setDataSource(dataSourceList)
            firstPageRv?.adapter = firstPageAdapter
            (firstPageAdapter as ObjPickerAdapter).setNodeCheckListener(nodeCheckListener)

            searchAdapter = ObjPickerAdapter()
            (searchAdapter as ObjPickerAdapter).setDataSource(searchDataSourceList)
            searchRv?.adapter = searchAdapter
            (searchAdapter as ObjPickerAdapter).setNodeCheckListener(nodeCheckListener)
        }
        // 设置加载更多监听事件
        searchRv?.setLoadingListener(searchLoadingListener)

        // 添加分割线
        secondPageRv?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        secondPageRv?.layoutManager = LinearLayoutManager(context)
        // The second page gets a snapshot of the picks. Its rows report to
        // showMoreNodeCheckListener, which only records unchecks until the user submits or goes
        // back.
        secondPageAdapter = ObjPickerPage2Adapter()
        secondPageAdapter?.setDataSource(ObjPickerDataConvert.convertMap2List(selectNodeMap))
        secondPageRv?.adapter = secondPageAdapter
        secondPageAdapter?.setNodeCheckListener(showMoreNodeCheckListener)

        firstPageTitleTextView?.text = title
        firstPageBtnRest?.text = translate("重置")

        // 控制“重置”按钮是否可见
        setResetButtonEnable(isfirstPageBtnRestEnable)

        // 重置
        firstPageBtnRest?.setOnSafeClickListener {
            // Reset clears every pick, default ones included. It unchecks each node, removes every
            // chip after the first child of selectLayout, and empties both maps.
            if (selectNodeMap.size > 0) {
                selectNodeMap.values.forEach { it.isChecked = false }
            }
            if (selectViewMap.size > 0) {
                try {
                    selectLayout?.removeViews(1, selectLayout?.childCount!! - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            selectNodeMap.clear()
            selectViewMap.clear()

            updateSubmitCount()
            updateResetButton()
            firstPageAdapter?.notifyDataSetChanged()
        }


        // 显示更多
        selectLayout?.showMoreView?.setOnSafeClickListener {
            // Before switching pages, it reloads the review list from the current picks and clears
            // the pending unchecks. The label starts at the full count, e.g. 5 picks with 0
            // pending gives 5.
            secondPageAdapter?.setDataSource(ObjPickerDataConvert.convertMap2List(selectNodeMap))
            showMoreNodeCheckListener?.reset()
            secondPageSubmit?.text =
                translate(
                    "确定(\\(var))",
                    (selectNodeMap.size - showMoreNodeCheckListener.unCheckedNodes.size).toString()
                )
            secondPageAdapter?.notifyDataSetChanged()
            AnimationHelper.switchViewByAnim(
                true,
                LeftInRightOutAnimProvider(),
                firstLayout,
                secondLayout
            )
        }

        firstPageSubmit?.setOnSafeClickListener {
            // Passes the picks as they stand to the host. The dialog is then dismissed, with no
            // further change to the state.
            nodeSubmitListener?.onSubmit(ObjPickerDataConvert.convertMap2List(selectNodeMap))
            dismiss()
        }
        secondPageSubmit?.setOnSafeClickListener {
            // Removes the nodes unchecked on the review page from selectNodeMap before submitting.
            // The chips and selectViewMap are left as they are, because the dialog closes.
            showMoreNodeCheckListener?.unCheckedNodes?.forEach {
                selectNodeMap.remove(it.keyValue)
            }
            nodeSubmitListener?.onSubmit(ObjPickerDataConvert.convertMap2List(selectNodeMap))
            dismiss()
        }
        firstPageBtnCancel?.setOnSafeClickListener {
            cancelDialog()
        }
        secondPageBtnCancel?.text = translate("取消")
        firstPageBtnCancel?.text = translate("取消")

        secondPageBtnCancel?.setOnSafeClickListener {
            // Undoing the review page sets isChecked back to true on each node that was unchecked
            // there. The pending list itself is cleared only the next time the review page opens.
            showMoreNodeCheckListener.unCheckedNodes.forEach {
                selectNodeMap[it.keyValue]?.isChecked = true
            }
            AnimationHelper.switchViewByAnim(
                true,
                RightInLeftOutAnimProvider(),
                secondLayout,
                firstLayout
            )
        }
        backToFirstView?.setOnSafeClickListener {
            // Going back applies the pending unchecks: the nodes leave both maps, the lists are
            // refreshed and the chip row is rebuilt.
            val unCheckedNodes = showMoreNodeCheckListener.unCheckedNodes
            if (unCheckedNodes.isNotEmpty()) {
                unCheckedNodes.forEach {
                    selectNodeMap.remove(it.keyValue)
                    selectViewMap.remove(it.keyValue)
                }
                firstPageAdapter?.notifyDataSetChanged()
                searchAdapter?.notifyDataSetChanged()
                updateSubmitCount()
                try {
                    // Rebuilds the chip row from scratch: everything after the first child is
                    // removed and one chip is added per remaining pick. Unlike
                    // initDefaultSelectViews, this path has no maxSelectCount cap.
                    selectLayout?.removeViews(1, selectLayout?.childCount!! - 1)
                    selectNodeMap.forEach { entry ->
                        addSelectView(entry.value)?.let { selectViewMap[entry.value.keyValue] = it }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            AnimationHelper.switchViewByAnim(
                true,
                RightInLeftOutAnimProvider(),
                secondLayout,
                firstLayout
            )
        }
        // 搜索
        firstPageEtSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Emptying the field hides the search list and the clear icon. Typing only shows the
            // icon; the search itself runs on Enter.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s?.toString())) {
                    setSearchRvVisible(false)
                    firstPageIvClear?.visibility = View.GONE
                } else {
                    firstPageIvClear?.visibility = View.VISIBLE
                }
            }
        })
        firstPageEtSearch?.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                val queryStr = firstPageEtSearch?.text.toString()
                //隐藏软键盘
                val imm =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(firstPageEtSearch?.windowToken, 0)
                setSearchRvVisible(true)
                bizSearchRequestListener?.searchRequest(queryStr)
                true
            } else {
                false
            }
        }

        // 清除输入框按钮
        firstPageIvClear?.setOnSafeClickListener {
            // Clearing the text also fires afterTextChanged, which hides the search list as well;
            // the direct call makes the switch immediate.
            firstPageEtSearch?.setText("")
            setSearchRvVisible(false)
        }

        // The chip cap needs a measured width, so initMaxSelectCount defers the default chips to
        // the first layout pass. The labels are set now, and then the host is asked for the first
        // page of data.
        initMaxSelectCount()
        updateSubmitCount()
        updateResetButton()
        // 获取初始化数据
        onDSPullRefreshListener?.onRefresh()
    }

    /**
     * Swaps which list is visible. The first-page adapter is refreshed when it comes back, so
     * checks made in the search list show there.
     */
    private fun setSearchRvVisible(visible: Boolean) {
        if (visible) {
            firstPageRv?.visibility = View.GONE
            searchRv?.visibility = View.VISIBLE
            isShowSearchRv = true
        } else {
            firstPageRv?.visibility = View.VISIBLE
            firstPageAdapter?.notifyDataSetChanged()
            searchRv?.visibility = View.GONE
            isShowSearchRv = false
        }
    }


    /**
     * Flat mode only. Before the view exists, this just stores the list for initViews; the apply
     * block only serves as a null check on the adapter.
     */
    fun setDataSource(dataSource: List<Node>?) {
        this.dataSourceList = dataSource
        firstPageAdapter?.apply {
            (firstPageAdapter as ObjPickerAdapter).setDataSource(dataSource)
            firstPageAdapter?.notifyDataSetChanged()
        }
    }

    var onDSPullRefreshListener: OnPullRefreshListener? = null
        @JvmName("setOnDSPullRefreshListenerValue") set

    fun setOnDSPullRefreshListener(onDSPullRefreshListener: OnPullRefreshListener?) {
        this.onDSPullRefreshListener = onDSPullRefreshListener
    }

    var onDSLoadMoreListener: OnLoadMoreListener? = null
        @JvmName("setOnDSLoadMoreListenerValue") set

    fun setOnDSLoadMoreListener(onDSLoadMoreListener: OnLoadMoreListener?) {
        this.onDSLoadMoreListener = onDSLoadMoreListener
    }

    var onSearchPullRefreshListener: OnPullRefreshListener? = null
        @JvmName("setOnSearchPullRefreshListenerValue") set

    fun setOnSearchPullRefreshListener(onSearchPullRefreshListener: OnPullRefreshListener?) {
        this.onSearchPullRefreshListener = onSearchPullRefreshListener
    }

    var onSearchLoadMoreListener: OnLoadMoreListener? = null
        @JvmName("setOnSearchLoadMoreListenerValue") set

    fun setOnSearchLoadMoreListener(onSearchLoadMoreListener: OnLoadMoreListener?) {
        this.onSearchLoadMoreListener = onSearchLoadMoreListener
    }

    /**
     * Tree mode counterpart of setDataSource: it rebuilds the whole UI tree from the new list and
     * refreshes it.
     */
    fun setTreeDataSouce(dataSource: List<Node>) {
        this.dataSourceList = dataSource
        firstPageAdapter?.apply {
            val convertTreeToUiTree = convertTreeToUiTree(dataSource)
            (firstPageAdapter as TreeViewAdapter).refresh(convertTreeToUiTree)
            firstPageAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only DirNode and LeafNode entries with a null parent, plus any other Node subtype, count as
     * roots. Nested nodes are reached through their parents' child lists. Each root subtree is
     * forced to expand. Other subtypes make findAndAddNodes return null and are dropped.
     */
    private fun convertTreeToUiTree(source: List<Node>): List<TreeNode<*>> {
        val finalList: MutableList<TreeNode<*>> = ArrayList()
        // 获取所有顶级节点
        val rootList =
            source.filter { node ->
                if (node is DirNode) node.parent == null
                else if (node is LeafNode) node.parent == null
                else true
            }
        rootList?.forEach {
            val rootNode = findAndAddNodes(it)
            rootNode?.let {
                it.expand()
                finalList.add(it)
            }
        }
        return finalList
    }

    /**
     * Recursive. Every DirNode, nested ones included, is marked as a root and starts collapsed. It
     * expands if a direct LeafNode child is checked or a child subtree expanded. For A→B→c with c
     * checked, B expands because of c, and then A expands because B did.
     */
    private fun findAndAddNodes(node: Node): TreeNode<*>? {
        // 根节点（目录）
        if (node is DirNode) {
            val rootNode = TreeNode(node)
            // DirNode.parent 为null表示目录为根节点
            rootNode.setIsRoot()
            // 默认收缩,有选中才展开
            rootNode.collapse()
            // 添加子节点
            for (childNode in node.child) {
                // 子节点（叶子节点）
                if (childNode is LeafNode) {
                    // 默认收缩,若存在有选中, 需要展开
                    if (childNode.isChecked) {
                        rootNode.expand()
                    }
                }
                // 子节点（目录）
                val child = findAndAddNodes(childNode)
                if (child != null) {
                    if (child.isExpand)
                        rootNode.expand()
                    rootNode.addChild(child)
                }
            }
            return rootNode
        } else if (node is LeafNode) {
            return TreeNode(node)
        }
        return null
    }

    /**
     * Flat-mode search results. Like setDataSource, it only stores the list until the adapter
     * exists.
     */
    fun setSearchDataSource(dataSource: List<Node>?) {
        this.searchDataSourceList = dataSource
        searchAdapter?.apply {
            (searchAdapter as ObjPickerAdapter).setDataSource(dataSource)
            searchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The keyword is attached to every built node as the highlight extra. Matching uses it as
     * well, so it should be the same text that was sent in searchRequest.
     */
    fun setTreeSearchDataSouce(dataSource: List<Node>, keyword: String) {
        this.searchDataSourceList = dataSource
        searchAdapter?.apply {
            // 设置高亮关键字
            val convertTreeToUiTree = convertTreeToSearchUiTree(dataSource, keyword)
            (searchAdapter as TreeViewAdapter).refresh(convertTreeToUiTree)
            searchAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * A root is added whether or not anything under it matched. The match flag in the pair only
     * controls expansion, not filtering.
     */
    private fun convertTreeToSearchUiTree(source: List<Node>, keyword: String): MutableList<TreeNode<*>> {
        val finalList: MutableList<TreeNode<*>> = ArrayList()
        // 获取所有顶级节点
        val rootSearchList =
            source.filter { node ->
                if (node is DirNode) node.parent == null
                else if (node is LeafNode) node.parent == null
                else true
            }
        rootSearchList?.forEach { searchRoot ->
            findDisplayTargetNodes(searchRoot, source, keyword)?.let { rootNode ->
                finalList.add(rootNode.first)
            }
        }
        return finalList
    }

    /**
     * Returns null for a node missing from source, so only nodes in the search result appear. A
     * match is a case-sensitive substring of textValue or of any extraProperty value.
     * source.contains is a linear scan for each node visited.
     */
    private fun findDisplayTargetNodes(node: Node, source: List<Node>, keyword: String): Pair<TreeNode<*>, Boolean>? {
        if (!source.contains(node)) {
            return null
        }

        // 当前节点
        var isNodeInSearchResult = false
        var textValue = node.textValue
        if (textValue.contains(keyword)) {
            // 节点文本包含关键词
            isNodeInSearchResult = true
        } else {
            // 判断节点属性值是否包含关键词
            node.extraProperties.forEach { property ->
                if (property.value.contains(keyword)) {
                    isNodeInSearchResult = true
                }
            }
        }

        // A directory starts collapsed. Any matching child subtree expands it and turns its own
        // flag true, so the expansion goes up to the root. For keyword "ab", leaf "cab" under dir
        // "X" under dir "Y", both X and Y expand.
        if (node is DirNode) {
            val rootNode = TreeNode(node)
            rootNode.setIsRoot()

            rootNode.collapse()

            rootNode.addUiExtra("highlight", keyword)

            // 子节点
            for (child in node.child) {
                val childNode = findDisplayTargetNodes(child, source, keyword)
                childNode?.let { childData ->
                    if (childData.second) {
                        // 子节点关键字,父节点默认展开
                        rootNode.expand()
                        isNodeInSearchResult = true
                    }
                    rootNode.addChild(childData.first)
                }
            }
            return Pair(rootNode, isNodeInSearchResult)
        } else if (node is LeafNode) {
            // Leaves are always kept, matched or not; the flag returned to the parent only decides
            // expansion.
            val rootNode = TreeNode(node)
            rootNode.addUiExtra("highlight", keyword)
            return Pair(rootNode, isNodeInSearchResult)
        }
        return null
    }

    /**
     * Unlike findAndAddNodes, this version expands every directory. It keeps only children present
     * in source, and a child that is not a DirNode or LeafNode is dropped.
     */
    private fun findAndAddNodesWithFilter(node: Node, source: List<Node>): TreeNode<*>? {
        // 根节点（目录）
        if (node is DirNode) {
            val rootNode = TreeNode(node)
            // DirNode.parent 为null表示目录为根节点
            rootNode.setIsRoot()
            rootNode.expand()
            // 添加子节点
            for (childNode in node.child) {
                // 子节点（目录）
                if (source.contains(childNode)) {
                    val findAndAddNodes = findAndAddNodesWithFilter(childNode, source)
                    findAndAddNodes?.let {
                        rootNode.addChild(it)
                    }
                }
            }
            return rootNode
        } else if (node is LeafNode) {
            return TreeNode(node)
        }
        return null
    }



    // 初始化配置
    private fun initMaxSelectCount() {
        // A one-shot layout listener. It estimates the chip cap as 40dp per chip over four rows,
        // minus one. At density 3, a width of 1080 px gives 1080 / 120 = 9 and 9 * 4 - 1 = 35. It
        // then builds the default chips and unregisters itself.
        selectLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (selectLayout == null) return
                val textWidth = DisplayUtil.dp2px(40f)
                maxSelectCount = selectLayout!!.measuredWidth / textWidth * 4 - 1
                initDefaultSelectViews()
                if (selectLayout != null) {
                    val viewTreeObserver = selectLayout!!.viewTreeObserver
                    if (viewTreeObserver != null) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        })
    }

    /**
     * Inflates one chip showing the node's text. It returns null when the chip row is missing;
     * callers then leave selectViewMap without an entry for that key.
     */
    private fun addSelectView(item: Node): View? {
        selectLayout ?: return null
        val v = LayoutInflater.from(context).inflate(R.layout.item_layout_text_objpicker, null)

        val text = v!!.findViewById<View?>(R.id.tv_node_text) as TextView
        text.text = item.textValue

        // Locked defaults, as judged by nodeCheckListener.isEnable, get no delete icon. For the
        // others, the icon removes the chip, drops the pick from both maps, unchecks the node and
        // refreshes the first list and labels.
        if (nodeCheckListener.isEnable(item)) {
            val iv = v.findViewById<View>(R.id.iv_node_del)
            iv.setOnSafeClickListener {
                selectLayout?.removeView(v)
                selectNodeMap.remove(item.keyValue)
                selectViewMap.remove(item.keyValue)
                item.isChecked = false
                firstPageAdapter?.notifyDataSetChanged()
                updateSubmitCount()
                updateResetButton()
            }
        } else {
            val image = v!!.findViewById<View?>(R.id.iv_node_del) as ImageView
            image.visibility = View.GONE
        }
        selectLayout?.addView(v)
        return v
    }

    /**
     * Checks on the review page only change delNode. The label shows the pick count minus the
     * pending unchecks: 6 picks with 2 unchecked gives 4. isEnable reports every node as enabled
     * here, and onChecked always accepts.
     */
    private val showMoreNodeCheckListener = object : NodeCheckListener {
        private val delNode = arrayListOf<Node>()

        fun reset() {
            delNode.clear()
        }

        val unCheckedNodes: List<Node>
            get() = delNode

        override fun onChecked(isChecked: Boolean, node: Node): Boolean {
            if (isChecked) {
                if (delNode.contains(node))
                    delNode.remove(node)
            } else {
                delNode.add(node)
            }
            secondPageSubmit?.text =
                translate("确定(\\(var))", (selectNodeMap.size - delNode.size).toString())
            return true
        }

        override fun isEnable(node: Node): Boolean {
            return true
        }
    }

    private val nodeCheckListener = object : NodeCheckListener {
        override fun isEnable(node: Node): Boolean {
            // When defaults cannot be cancelled, any node whose key matches a default is reported
            // as not enabled. Any other setup enables all nodes.
            if (defaultSelectNodes?.isNotEmpty() == true && !isDefaultSelectCancelable) {
                val keyList = defaultSelectNodes!!.map {
                    it.keyValue
                }
                if (keyList.contains(node.keyValue)) {
                    return false
                }
            }
            return true
        }

        override fun onChecked(isChecked: Boolean, node: Node): Boolean {
            if (isChecked) {
                if (multiSelectable) {
                    // -1 means no limit. With a limit of 3 and 3 picks already made, a fourth
                    // check shows a toast and returns false, and nothing is added.
                    if (maxSelectLimit != -1 && selectNodeMap.size >= maxSelectLimit) {
                        Toast.makeText(requireContext(), "超过最大选择数量,不可选中", Toast.LENGTH_SHORT).show();
                        return false
                    }

                    selectNodeMap[node.keyValue] = node
                    // 添加选中View
                    val selectView = addSelectView(node)
                    if (selectView != null) {
                        selectViewMap[node.keyValue] = selectView!!
                    }
                } else {
                    // 单选取消上一个选中对象
                    selectNodeMap.entries
                        .forEach { node1: MutableMap.MutableEntry<String, Node> ->
                            node1.value.isChecked = false

                    }
                    // 清空所有选中的数据
                    selectNodeMap?.clear()
                    // 清空所有view
                    if (selectViewMap.size > 0) {
                        try {
                            selectLayout?.removeViews(1, selectLayout?.childCount!! - 1)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    selectViewMap.clear()

                    // 重置默认选中
                    defaultSelectNodes?.forEach { it.isChecked = false }
                    (defaultSelectNodes as? MutableList<*>)?.clear()
                    defaultSelectNodeMap.clear()
                    // 添加
                    selectNodeMap[node.keyValue] = node
                    node.isChecked = true

                    // 单选添加view
                    val selectView = addSelectView(node)
                    if (selectView != null) {
                        selectViewMap[node.keyValue] = selectView!!
                    }
                    firstPageAdapter?.notifyDataSetChanged()
                    searchAdapter?.notifyDataSetChanged()
                }
            } else {
                // Unchecking works the same way in both modes: the pick and its chip, if it has
                // one, are removed, and both lists are redrawn.
                selectNodeMap.remove(node.keyValue)
                // 删除选中向View
                val selectView = selectViewMap[node.keyValue]
                if (selectView != null) {
                    selectLayout?.removeView(selectView)
                    selectViewMap.remove(node.keyValue)
                }
                firstPageAdapter?.notifyDataSetChanged()
                searchAdapter?.notifyDataSetChanged()
            }
            // Every accepted check or uncheck ends by refreshing the submit labels and the reset
            // button.
            updateSubmitCount()
            updateResetButton()
            return true
        }
    }

    /**
     * The master switch for the reset button. While it is true, updateResetButton shows the button
     * only when there are picks.
     */
    private var isfirstPageBtnRestEnable = true

    /**
     * Before asking for more data, the footer height goes back to wrap_content. setDSNoMoreData
     * and setDsLoadMoreComplete collapse it to 0 after each load.
     */
    private val dsLoadingListener = object : XRecyclerView.LoadingListener {
        override fun onRefresh() {
            onDSPullRefreshListener?.onRefresh()
        }

        override fun onLoadMore() {
            firstPageRv?.defaultFootView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (onDSLoadMoreListener  != null) {
                onDSLoadMoreListener?.onLoadMore()
            }
        }
    }


    /**
     * Same footer handling as dsLoadingListener, applied to the search list.
     */
    private val searchLoadingListener = object : XRecyclerView.LoadingListener {
        override fun onRefresh() {
            onSearchPullRefreshListener?.onRefresh()
        }

        override fun onLoadMore() {
            searchRv?.defaultFootView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (onSearchLoadMoreListener  != null) {
                onSearchLoadMoreListener?.onLoadMore()
            }
        }
    }

    /**
     * The first page shows a count only in multi-select mode; the second page always shows one.
     */
    private fun updateSubmitCount() {
        firstPageSubmit?.text =
            if (multiSelectable) translate("确定(\\(var))", selectNodeMap.size.toString())
            else translate("确定")
        secondPageSubmit?.text =
            translate("确定(\\(var))", selectNodeMap.size.toString())

    }

    /**
     * 是否显示重置按钮
     */
    fun setResetButtonEnable(visible: Boolean) {
        // Before the view exists, only the flag is stored; initViews applies it to the button
        // later.
        if (visible) {
            isfirstPageBtnRestEnable = true
            firstPageBtnRest?.visibility = View.VISIBLE
        } else {
            isfirstPageBtnRestEnable = false
            firstPageBtnRest?.visibility = View.GONE
        }
    }

    /**
     * Does nothing while the switch is off, so a hidden button stays hidden.
     */
    private fun updateResetButton() {
        if (isfirstPageBtnRestEnable) {
            if (selectNodeMap.size == 0) {
                firstPageBtnRest?.visibility = View.GONE
            } else {
                firstPageBtnRest?.visibility = View.VISIBLE
            }
        }
    }

    private fun initDefaultSelectViews() {
        // Adds each default to the picks unless its key is already there; an existing pick keeps
        // its object. It also rebuilds defaultSelectNodeMap from the defaults.
        defaultSelectNodeMap.clear()
        if (defaultSelectNodes?.isNotEmpty() == true) {
            defaultSelectNodes?.forEach {
                defaultSelectNodeMap[it.keyValue] = it
                if (!selectNodeMap.containsKey(it.keyValue)) {
                    it.isChecked = true
                    selectNodeMap[it.keyValue] = it
                }
            }
        }

        //清空数据源选中状态
        dataSourceList?.forEach {
            it.isChecked = false
        }
        if (selectNodeMap.size > 0) {
            var count = 0
            // Makes one chip more than maxS. With maxSelectCount 35 and 40 picks, maxS is 35 and
            // count runs from 0 to 35, giving 36 chips. If there are no more picks than the cap,
            // every pick gets a chip.
            val maxS = if (selectNodeMap.size > maxSelectCount) maxSelectCount else selectNodeMap.size
            selectNodeMap.forEach { (keyValue, node) ->
                if (count <= maxS) {
                    val selectView = addSelectView(node)
                    if (selectView != null) {

                        selectViewMap[node.keyValue] = selectView!!
                        // 右侧数据源选中
                        dataSourceList?.filter { it.keyValue == node.keyValue }?.forEach {
                            it.isChecked = true
                        }
                    }
                    count += 1
                }
            }
        }
        // 更新提交和重置按钮状态
        updateSubmitCount()
        updateResetButton()
        // 刷新数据
        firstPageAdapter?.notifyDataSetChanged()
    }

    /**
     * Read only in initViews, so it must be set before the view is created.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * Read by nodeCheckListener.isEnable on every check, so a change takes effect right away.
     */
    fun setDefaultSelectCancelable(cancelable: Boolean) {
        this.isDefaultSelectCancelable = cancelable
    }

    /**
     * Used when the first layout pass runs initDefaultSelectViews, so it must be set before the
     * sheet is laid out.
     */
    fun setDefaultSelect(selectList: List<Node>?) {
        defaultSelectNodes = selectList
    }

    /**
     * Unchecks and removes every pick whose key is not a default, keeps the defaults, and
     * dismisses the dialog without calling nodeSubmitListener. Keys are collected first and
     * removed afterwards, so the map is never changed while it is being iterated.
     */
    private fun cancelDialog() {
        // 删除弹窗内本次操作数据
        val fitDelNode = arrayListOf<String>()
        selectNodeMap.entries.forEach { entry ->
            val node = entry.value
            if (!defaultSelectNodeMap.containsKey(node.keyValue)) {
                node.isChecked = false
                fitDelNode.add(node.keyValue)
            }
        }
        fitDelNode.forEach {
            selectNodeMap.remove(it)
        }
        dismiss()
    }

    /**
     * Called by the host after a first-page load. It collapses the footer height to 0 until the
     * next load-more restores it.
     */
    fun setDSNoMoreData(noMoreData: Boolean) {
        firstPageRv?.setNoMore(noMoreData)
        firstPageRv?.defaultFootView?.layoutParams?.height = ViewGroup.LayoutParams(0, 0).height
    }

    /**
     * Ends the load-more spinner on the first-page list and hides the footer in the same way.
     */
    fun setDsLoadMoreComplete() {
        firstPageRv?.loadMoreComplete()
        firstPageRv?.defaultFootView?.layoutParams?.height = ViewGroup.LayoutParams(0, 0).height
    }

    /**
     * Ends a refresh the host started through onDSPullRefreshListener.
     */
    fun refreshDSComplete() {
        firstPageRv?.refreshComplete()
    }

    /**
     * Search-list counterpart of setDSNoMoreData.
     */
    fun setSearchNoMoreData(noMoreData: Boolean) {
        searchRv?.setNoMore(noMoreData)
        searchRv?.defaultFootView?.layoutParams?.height = ViewGroup.LayoutParams(0, 0).height
    }

    /**
     * Search-list counterpart of setDsLoadMoreComplete.
     */
    fun setSearchLoadMoreComplete() {
        searchRv?.loadMoreComplete()
        searchRv?.defaultFootView?.layoutParams?.height = ViewGroup.LayoutParams(0, 0).height
    }

    /**
     * Search-list counterpart of refreshDSComplete.
     */
    fun refreshSearchComplete() {
        searchRv?.refreshComplete()
    }

    /**
     * Skips a destroyed manager. It removes this fragment from the manager before showing it
     * again. Exceptions from the transaction or from super.show, such as an IllegalStateException
     * after state is saved, are printed rather than thrown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) {
            return
        }
        try {
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
