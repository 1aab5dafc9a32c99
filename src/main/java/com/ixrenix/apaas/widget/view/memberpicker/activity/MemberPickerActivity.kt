/*
 * Shows an org/member tree and a separate search result list so the user can pick one member or
 * several, then hands the picked nodes back through the select listener held by
 * MemberPickerService. Startup reads intent extras plus the tree maps and earlier selection from
 * the service, builds the navigation bar buttons, and binds both adapters to one shared check
 * listener. The selection is kept twice: the original one (singleSelectNode, multiSelectNodes) and
 * the working one (realSingleSelectNode, realMultiSelectNodesMap), next to each node's own checked
 * flag. Back restores the flags from the original selection, while Done and single-mode checks
 * deliver the working one. The service calls back into setAllNodes, addNodes, setSearchNodes and
 * refreshUI once its requests finish.
 */
package com.ixrenix.apaas.widget.view.memberpicker.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerService
import com.ixrenix.apaas.widget.view.memberpicker.adapter.TreeRecyclerAdapter
import com.ixrenix.apaas.widget.view.memberpicker.adapter.TreeSearchAdapter
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.listener.NodeCheckListener

/**
 * The activity registers itself with the service in onCreate and unregisters only in onDestroy, so
 * the service's callbacks reach whichever picker is current.
 */
class MemberPickerActivity : NavigationActivity() {

    private lateinit var nodesRv: RecyclerView
    private lateinit var searchRv: RecyclerView
    private lateinit var editText: EditText
    private lateinit var clearTextButton: ImageView
    private lateinit var searchContainer: RelativeLayout
    private lateinit var resetButton: TextView
    private var nodesAdapter: TreeRecyclerAdapter? = null
    private var searchAdapter: TreeSearchAdapter? = null
    private var isShowSearchRv = false

    private var multiSelectAble = false
    private var searchAble = false
    private var scene: String? = null
    private var title: String? = null
    private var allNodes: List<Node> = ArrayList()
    /**
     * Original selection passed in; the Back button uses it to put the nodes' checked flags back
     * as they were.
     */
    private var multiSelectNodes: List<Node> = ArrayList()
    /**
     * Working multi selection; a LinkedHashMap keeps the order nodes were checked, which becomes
     * the order of the delivered result list.
     */
    private var realMultiSelectNodesMap: MutableMap<Node, Boolean> = LinkedHashMap()
    private var singleSelectNode: Node? = null
    /**
     * Working single selection; singleSelectNode keeps the original for Back.
     */
    private var realSingleSelectNode:Node? = null
    private var displaySetting:String = ""

    private var orgNodeMap: Map<String, Node> = LinkedHashMap()
    private var memberNodeMap: Map<String, Node> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MemberPickerService.memberPickerActivityInstance = this
        hideNavigationBar()
        setContentView(R.layout.activity_memberpicker)
        // Order matters: intent data must be read before initView uses title and searchAble,
        // initView must find nodesRv before initData attaches the adapter, and setResetButtonColor
        // needs both resetButton and the loaded selection.
        getIntentData()
        initResetButton()
        initView()
        initData()
        setResetButtonColor()
    }

    private fun getIntentData() {
        // Throws if the activity is started without extras.
        val extras = intent.extras!!
        title = extras.getString("title")
        scene = extras.getString("scene")
        displaySetting = extras.getString("displaySetting")?:""
        multiSelectAble = extras.getBoolean("multiSelectAble")
        searchAble = extras.getBoolean("searchAble")
        // Overwritten just below when the service also holds a single selected node; only the
        // service value also seeds realSingleSelectNode.
        singleSelectNode = extras.getSerializable("singleSelectNode") as Node?

        MemberPickerService.orgNodeMapReference?.get()?.let {
            orgNodeMap = it
        }
        MemberPickerService.memberNodeMapReference?.get()?.let {
            memberNodeMap = it
        }

        MemberPickerService.dataTreeNodes?.get()?.let {
            allNodes = it
        }
        MemberPickerService.singleSelectNode?.get()?.let {
            singleSelectNode = it
            realSingleSelectNode = it
        }
        MemberPickerService.multiSelectNodes?.get()?.let {
            // A new list is kept as the original, while each node is also put into the working
            // map, so both start with the same nodes.
            multiSelectNodes = it.toMutableList()
            it.forEach {node ->
                realMultiSelectNodesMap[node] = true
            }
        }
    }

    private fun initResetButton() {
        // Built in code and attached to the left navigation item as an extra view, next to the
        // Back action.
        resetButton = TextView(this)
        resetButton.setTextColor(Color.WHITE)
        resetButton.textSize = 16F
        resetButton.text = translate("重置")
        resetButton.gravity = Gravity.CENTER_VERTICAL
        resetButton.setOnClickListener(object:OnSafeClickListener(){
            override fun onSafeClick(v: View) {
                // Unchecks every member node, then clears only the working selection; the original
                // is kept, so Back can still restore it.
                if (memberNodeMap.isNotEmpty()) {
                    for (node in memberNodeMap.values) {
                        node.checked = false
                    }
                }
                if (multiSelectAble) {
                    realMultiSelectNodesMap.clear()
                } else {
                    realSingleSelectNode = null
                }
                setResetButtonColor()
                // Safe to dereference because initData assigns the adapter during onCreate, before
                // any tap.
                nodesAdapter!!.notifyDataSetChanged()
            }
        })
        navigationBar.leftItem.addExtView(resetButton)

    }

    private fun initView() {

        navigationBar.leftItem.setOnClickListener(object:OnSafeClickListener(){
            override fun onSafeClick(v: View) {
                //就把选择的值重置回原来的值
                if (multiSelectAble) {
                    // Example: original {A}, working {B}: B is unchecked, then A is checked again.
                    // With both empty nothing changes.
                    if (multiSelectNodes.isEmpty() && realMultiSelectNodesMap.isNotEmpty()) {
                        realMultiSelectNodesMap.keys.forEach {
                            it.checked = false
                        }
                    }
                    if (multiSelectNodes.isNotEmpty() && realMultiSelectNodesMap.isEmpty()) {
                        multiSelectNodes.forEach {
                            it.checked = true
                        }
                    }
                    if (multiSelectNodes.isNotEmpty() && realMultiSelectNodesMap.isNotEmpty()) {
                        realMultiSelectNodesMap.keys.forEach {
                            it.checked = false
                        }
                        multiSelectNodes.forEach {
                            it.checked = true
                        }
                    }
                } else {
                    // In single mode only the two cases where exactly one side is null are
                    // restored.
                    if (singleSelectNode == null && realSingleSelectNode != null) {
                        realSingleSelectNode!!.checked = false
                    }
                    if (singleSelectNode != null && realSingleSelectNode == null) {
                        singleSelectNode!!.checked = true
                    }
                }

                finish()
            }

        })
        navigationBar.rightItem.setText(translate("完成")) 
        navigationBar.rightItem.setOnClickListener(object:OnSafeClickListener(){
            override fun onSafeClick(v: View) {
                val resultList = ArrayList<Node>()
                // Multi mode returns the map keys in check order; single mode returns a list of
                // zero or one node.
                if (multiSelectAble) {
                    for (key in realMultiSelectNodesMap.keys) {
                        resultList.add(key)
                    }
                } else {
                    realSingleSelectNode?.let {
                        resultList.add(it)
                    }
                }
                // With no listener registered nothing is delivered and the activity stays open;
                // clearing it after use stops a second delivery.
                MemberPickerService.memberPickerSelectListener?.let {
                    it.onSelect(resultList)
                    finish()
                    MemberPickerService.memberPickerSelectListener = null
                }
            }
        })


        navigationBar.title = title?.let { translate(it) } ?: ""
        clearTextButton = findViewById<ImageView>(R.id.clearButton)
        searchContainer = findViewById<RelativeLayout>(R.id.searchContainer)
        if (searchAble) {
            searchContainer.visibility = View.VISIBLE
        } else {
            searchContainer.visibility = View.GONE
        }

        nodesRv = findViewById<RecyclerView>(R.id.recyclerview)
        nodesRv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        nodesRv.layoutManager = LinearLayoutManager(this)
        searchRv = findViewById<RecyclerView>(R.id.searchRv)
        searchRv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        searchRv.layoutManager = LinearLayoutManager(this)
        editText = findViewById<EditText>(R.id.formview_searchbar_edt)
        editText.hint = translate("请输入搜索内容")
        editText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            // Clearing the text returns to the tree; typing only shows the clear button, as a
            // search runs only on Enter.
            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable?.toString())) {
                    setSearchRvVisible(false)
                    clearTextButton.visibility = View.GONE
                } else {
                    clearTextButton.visibility = View.VISIBLE
                }
            }
        })
        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) { //监听回车建隐藏键盘进行搜索
                val searchContent = editText.text.toString()
                val inputMethodManager: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
                setSearchRvVisible(true)
                // This dialog is closed in setSearchNodes when the service returns the results.
                ProgressDialog.Continue.open(this,translate("正在加载数据，请稍候...") )
                MemberPickerService.searchMembers(searchContent)
                true
            } else false
        }
        clearTextButton.setOnClickListener {
            editText.setText("")
            setSearchRvVisible(false)
        }
    }

    private fun initData() {
        nodesAdapter = TreeRecyclerAdapter(this, orgNodeMap, allNodes,displaySetting)
        nodesAdapter!!.setMultiSelectAble(multiSelectAble)
        nodesAdapter!!.setSingleSelectNode(singleSelectNode)
        nodesAdapter!!.setOnTreeNodeClickListener { baseViewHolder, node, position ->

            if (!TextUtils.isEmpty(node.memberid)) {
                return@setOnTreeNodeClickListener
            } else {
                val orgstructid = node.orgstructid
                if (MemberPickerService.isRepeatRequest(orgstructid)) {
                    return@setOnTreeNodeClickListener
                }
                // Shows the row's spinner; the service later calls addNodes or refreshUI with the
                // outcome.
                setProgressBarVisibility(baseViewHolder, View.VISIBLE)
                MemberPickerService.requestMembers(node.orgstructid)
            }
        }
        // The tree and search lists share one listener, so a check in either updates the same
        // working selection.
        nodesAdapter!!.setNodeCheckListener(nodeCheckListener)
        nodesRv.adapter = nodesAdapter
        searchAdapter = TreeSearchAdapter(displaySetting)
        searchRv.adapter = searchAdapter
        searchAdapter!!.setMultiSelectAble(multiSelectAble)
        searchAdapter!!.setNodeCheckListener(nodeCheckListener)
    }

    private val nodeCheckListener = object : NodeCheckListener {

        override fun check(node: Node, checked: Boolean) {
            if (multiSelectAble) {
                if (checked) {
                    // Adding or removing is idempotent, so repeat check events for the same node
                    // leave the map unchanged.
                    if (!realMultiSelectNodesMap.containsKey(node)) {
                        realMultiSelectNodesMap[node] = true
                    }
                } else {
                    if (realMultiSelectNodesMap.containsKey(node)) {
                        realMultiSelectNodesMap.remove(node)
                    }
                }
            } else {
                // The old node's flag is cleared before the field moves, so at most one node stays
                // checked.
                realSingleSelectNode?.checked = false
                if (checked) {
                    this@MemberPickerActivity.realSingleSelectNode = node
                } else {
                    this@MemberPickerActivity.realSingleSelectNode = null
                }
                // In single mode every check or uncheck delivers at once and closes the picker;
                // unchecking delivers an empty list.
                val resultList = ArrayList<Node>()
                realSingleSelectNode?.let {
                    resultList.add(it)
                }
                MemberPickerService.memberPickerSelectListener?.let {
                    it.onSelect(resultList)
                    finish()
                    MemberPickerService.memberPickerSelectListener = null
                }
            }
            setResetButtonColor()
        }
    }

    /**
     * White means there is something to reset; light gray means the working selection is empty.
     */
    private fun setResetButtonColor() {
        if (multiSelectAble) {
            if (realMultiSelectNodesMap.isNotEmpty()) {
                resetButton.setTextColor(Color.WHITE)
            } else {
                resetButton.setTextColor(Color.LTGRAY)
            }
        } else {
            if (realSingleSelectNode != null) {
                resetButton.setTextColor(Color.WHITE)
            } else {
                resetButton.setTextColor(Color.LTGRAY)
            }
        }

    }

    /**
     * Replaces the whole tree data, both here and in the adapter.
     */
    fun setAllNodes(nodes: List<Node>) {
        allNodes = nodes
        nodesAdapter?.setNodes(nodes)

    }

    fun addNodes(nodes: List<Node>, orgStructId: String) {
        // The visible range is read after notifying; findFirstVisibleItemPosition and
        // findLastVisibleItemPosition give -1 when no item is shown.
        nodesAdapter?.notifyDataSetChanged()
        val layoutManager = nodesRv.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val startPos = layoutManager.findFirstVisibleItemPosition()
            val endPos = layoutManager.findLastVisibleItemPosition()
            // The fetched members go to the adapter together with their org id and the visible
            // rows.
            nodesAdapter?.addMemberNodes(nodes, orgStructId, startPos, endPos)
        }
    }

    fun setSearchNodes(nodes: List<Node>?) {
        // Search results can arrive after the activity has finished, so they are dropped then.
        if(isActivityDestroy()){
            return
        }
        ProgressDialog.Continue.close()
        searchAdapter?.setNodes(nodes)
        searchAdapter?.notifyDataSetChanged()
    }

    /**
     * Closes the loading dialog and redraws the tree after a service request; ignored once the
     * activity is finishing or destroyed.
     */
    fun refreshUI(){
        if(isActivityDestroy()){
            return
        }
        ProgressDialog.Continue.close()
        nodesAdapter?.notifyDataSetChanged()
    }

    private fun setProgressBarVisibility(baseViewHolder: RecyclerView.ViewHolder, visibility: Int) {
        nodesAdapter?.setProgressBarVisibility(baseViewHolder, visibility)
    }

    /**
     * The two lists are mutually exclusive: exactly one is visible, and isShowSearchRv records
     * which.
     */
    private fun setSearchRvVisible(visible: Boolean) {
        if (visible) {
            nodesRv.visibility = View.GONE
            searchRv.visibility = View.VISIBLE
            isShowSearchRv = true
        } else {
            nodesRv.visibility = View.VISIBLE
            searchRv.visibility = View.GONE
            isShowSearchRv = false
        }
    }

    /**
     * Hides the system navigation bar, and the immersive flag keeps it hidden until the user
     * swipes it back.
     */
    private fun hideNavigationBar() {
        val decorView = window.decorView
        val uiOptions: Int =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.or(View.SYSTEM_UI_FLAG_IMMERSIVE)
        decorView.systemUiVisibility = uiOptions
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the service's references so it does not hold a destroyed activity or its picker
        // view, unless a newer picker has already registered itself.
        if (MemberPickerService.memberPickerActivityInstance === this) {
            MemberPickerService.memberPickerActivityInstance = null
            MemberPickerService.pickerView = null
        }
    }

    /**
     * True once finish was called or the activity is destroyed; service callbacks use it to skip
     * UI work.
     */
    private fun isActivityDestroy():Boolean{
        return isFinishing || isDestroyed
    }


}
