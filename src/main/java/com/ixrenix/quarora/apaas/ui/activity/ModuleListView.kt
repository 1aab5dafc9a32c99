/*
 * Hosts a vertical RecyclerView filled by ModuleListAdapter and forwards row clicks to an optional
 * callback. The adapter receives mNodeList itself. That is why updateViewData refreshes the rows
 * by changing this list in place and then notifying the adapter.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.quarora.form.costmanager.decoration.SpaceItemDecoration

class ModuleListView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr) {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mModuleListAdapter: ModuleListAdapter
    /**
     * Shared with the adapter. Assigning a new list here instead of mutating this one would leave
     * the adapter showing the old rows.
     */
    private val mNodeList = ArrayList<PageNavigationModel>()
    var callback: ModuleListCallback? = null

    init {
        // Runs during construction, so the adapter exists before any call to updateViewData.
        setContentView()
    }

    private fun setContentView() {
        mRecyclerView = RecyclerView(mContext)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView!!.layoutManager = layoutManager
        val divider = SpaceItemDecoration(0)
        mRecyclerView!!.addItemDecoration(divider)
        mModuleListAdapter = ModuleListAdapter(mContext, mNodeList)
        // A click passes from the adapter to onClick and then on to callback.
        mModuleListAdapter.setItemClickListener(object : ModuleListAdapter.ItemClickListener {
            override fun itemClick(node: PageNavigationModel) {
                onClick(node)
            }
        })
        mRecyclerView!!.adapter = mModuleListAdapter
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.VERTICAL
        addView(mRecyclerView, params)
    }


    fun updateViewData(nodeList: List<PageNavigationModel>?) {
        // Passing a null list clears all rows.
        mNodeList.clear()
        if (nodeList != null) {
            mNodeList.addAll(nodeList)
        }
        mModuleListAdapter.notifyDataSetChanged()
    }

    private fun onClick(node: PageNavigationModel) {
        // Clicks made while no callback is set are dropped.
        if (callback != null) {
            callback!!.onClick(node)
        }
    }

    interface ModuleListCallback {
        fun onClick(node: PageNavigationModel)
    }
}
