/*
 * Lets the user pick nodes from a cascade tree and hands the picked nodes back through a shared
 * listener. String flags come from the Intent extras, while the node lists and the listener come
 * from the shared holders in ActivityInnerService. A CascadeRecyclerAdapter shows the nodes, and
 * it calls back through onClick so the reset button is enabled only when something can be cleared.
 * The right button gathers every selected node, passes the list to the listener and closes the
 * screen.
 */
package com.ixrenix.quarora.cascade.activity

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.cascade.OnCascadeCBClickListener
import com.ixrenix.quarora.cascade.adapter.CascadeRecyclerAdapter
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.quarora.widget_master.R

/** 级联组件选择界面 */
class CascadeSelectActivity : NavigationActivity(), OnCascadeCBClickListener {
    /** 标题 */
    private lateinit var mTitle: String

    /** 是否多选 */
    private var multiSelectAble = "0"

    /** 中间节点的选择模式 */
    private var interMediateSelectMode: String = "disable"

    /** 是否支持搜索 */
    private var searchAble = "1"

    /** 是否隐藏清空按钮 */
    private var hiddenClearBtn = "0"

    /** 隐藏根节点的配置 */
    private lateinit var hideRoot: String

    /** 级联数据的 Cascade 数组 */
    private var cascadeNodes: List<CascadeNode> = ArrayList()

    /** 已选中的节点 */
    private var selectedNodes: List<CascadeNode> = ArrayList()

    private lateinit var searchContent: RelativeLayout

    private lateinit var editText: EditText

    private lateinit var recycleView: RecyclerView

    private lateinit var mAdapter: CascadeRecyclerAdapter


    /**
     * The order matters: initView reads the flags and selectedNodes set by getIntentData, and
     * initData needs the recycleView that initView looks up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //隐藏导航栏
        hideNavigationBar()
        setContentView(R.layout.activity_cascade_struct)

        getIntentData()
        initView()
        initData()
    }

    /**
     * 以沉浸模式隐藏底部导航栏
     */
    private fun hideNavigationBar() {
        var decorView = getWindow().getDecorView()
        // The flags are combined with a bitwise or, and the immersive flag keeps the navigation
        // bar hidden until the user swipes it back.
        var option: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        decorView.setSystemUiVisibility(option)
    }

    /** 获取通过 Intent 传递过来的数据 */
    private fun getIntentData() {
        val bundle = intent.extras
        mTitle = bundle?.getString("title") ?: ""
        // A missing extra gives an empty string here, not the "0" of the field's initializer;
        // since only "1" turns the mode on, this still means single selection, and a missing
        // searchAble likewise hides the search bar.
        multiSelectAble = bundle?.getString("multiSelectAble") ?: ""
        searchAble = bundle?.getString("searchAble") ?: ""
        interMediateSelectMode = bundle?.getString("interMediateSelectMode") ?: "disable"
        hideRoot = bundle?.getString("hideRoot") ?: ""
        hiddenClearBtn = bundle?.getString("hiddenClearBtn") ?: "0"
        // The node list is handed over through a shared holder and cleared when the screen is
        // finally destroyed, so a later launch cannot pick up this list again. If the holder or
        // its content is null, cascadeNodes stays empty.
        val allNodesNullAble = ActivityInnerService.allNodes
        allNodesNullAble?.get()?.let {
            cascadeNodes = it
        }
        val selectNodesNullAble = ActivityInnerService.selectNodes?.get()
        selectNodesNullAble?.let {
            selectedNodes = it
        }
    }


    /** 初始化布局 */
    private fun initView() {
        //隐藏清空按钮
        if ("0" == hiddenClearBtn) {
            // The reset button is shown only when the flag is exactly "0", which is also the
            // fallback when the extra is absent.
            navigationBar.setLeftButton(translate("重置"))
        } else {
            navigationBar.setLeftButton("")
        }

        // With no preselected nodes there is nothing to clear, so reset starts disabled.
        if (selectedNodes.isEmpty()) {
            navigationBar.setLeftBtnClickEnable(false)
        } else {
            navigationBar.setLeftBtnClickEnable(true)
        }
        navigationBar.setTitle(mTitle)
        navigationBar.setRightButton(translate("完成"))
        navigationBar.setHiddenRightButton(false)
        searchContent = findViewById<RelativeLayout>(R.id.cascade_search_content)
        editText = findViewById<EditText>(R.id.cascade_search_edt)
        recycleView = findViewById<RecyclerView>(R.id.cascade_recyclerview)
        //是否支持搜索
        if ("1" == searchAble) {
            searchContent.visibility = View.VISIBLE
        } else {
            searchContent.visibility = View.GONE
        }
        recycleView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recycleView.layoutManager = LinearLayoutManager(this)

        editText?.hint = translate("请输入搜索内容")
        // Only an Enter key-down runs the search; returning false for every other key lets the
        // EditText handle typing as usual.
        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) { // 修改回车键功能
                val input = editText.text.toString()
                // The search text is stored on the adapter before the search runs.
                mAdapter?.setSearchContent(input)
                mAdapter?.searchNodeByName(input)
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(editText.getWindowToken(), 0)
                true
            } else false
        }
    }

    /** 加载数据 */
    private fun initData() {
        // The adapter gets the list view, this screen, the nodes, the expand and collapse icons
        // and the hideRoot setting.
        mAdapter = CascadeRecyclerAdapter(recycleView, this, cascadeNodes,
                1, R.drawable.tree_ex, R.drawable.tree_ec, hideRoot)
        mAdapter.setMultiSelectAble("1" == multiSelectAble)
        // The adapter is given only the first preselected node, or null when there is none; for
        // example, with preselected nodes [A, B] it gets A.
        var node: CascadeNode? = null
        if (!selectedNodes.isEmpty()) {
            node = selectedNodes[0]
        }
        mAdapter?.setSingleSelectNode(node)
        mAdapter?.setInterMediateSelectMode(interMediateSelectMode)
        mAdapter?.setOnCascadeCBClickListener(this@CascadeSelectActivity)
        mAdapter?.setCascadeSelectListener(ActivityInnerService.cascadeSelectListener)
        recycleView.adapter = mAdapter
    }

    override fun onClickLeftButton() {
        // The button is disabled at once, because after the reset no node is selected.
        navigationBar.setLeftBtnClickEnable(false)
        pressedLeftButton()
    }

    override fun onClickRightButton() {
        pressedRightButton()
    }

    private fun pressedLeftButton() {
        // Every node the adapter holds is cleared, not only the visible ones, and one full refresh
        // then redraws the checkboxes.
        for (node: CascadeNode in mAdapter.getAllNodes()) {
            node.isselected = false
        }

        mAdapter.notifyDataSetChanged()
    }

    private fun pressedRightButton() {
        // The selected nodes are collected in the adapter's order, and the list may be empty, in
        // which case the listener receives an empty list.
        val selectNodes: MutableList<CascadeNode> = ArrayList()
        for (node in mAdapter.getAllNodes()) {
            if (node.isselected) {
                selectNodes.add(node)
            }
        }
        // With no listener set, nothing happens and the screen stays open. Nulling the listener
        // after delivery keeps a second tap from sending the result again.
        ActivityInnerService.cascadeSelectListener?.let {
            it.onSelect(selectNodes)
            finish()
            ActivityInnerService.cascadeSelectListener = null
        }
    }

    /**
     * The adapter calls this after a checkbox click, telling whether the reset button should be
     * usable.
     */
    override fun onClick(isClickEnable: Boolean) {
        navigationBar.setLeftBtnClickEnable(isClickEnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared holders here, unless the screen is only being recreated, keeps a
        // closed screen from holding them.
        if (!isChangingConfigurations) {
            ActivityInnerService.cascadeSelectListener = null
            ActivityInnerService.allNodes = null
            ActivityInnerService.selectNodes = null
        }
    }

}
