/*
 * Provides a search bar for an approval list that pairs a text query with filters chosen in a
 * ListSearchPopView popup, and shows the chosen filters as removable chips in a wrapping
 * RecyclerView. The query, date range, types and status are kept in fields, and every trigger
 * sends all five to the callback from initSearch: the Enter key, the search button, confirming the
 * popup, and tapping a chip. Date, type and status are re-read from the popup each time it or a
 * chip changes, so the popup stays the single source of those values. Triggers fire before
 * initSearch is called are silently dropped.
 */
package com.ixrenix.apaas.engine.newapproval.ui.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

class NuListSearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives, in order, the query text, begin date, end date, types and status.
     */
    private var searchCallback: ((String, String, String, String, String) -> Unit)? = null

    private lateinit var searchView: ListSearchPopView


    /**
     * These start empty and are only overwritten from the edit text or the popup, so a search
     * before any filtering sends empty strings.
     */
    private var queryStr: String = ""
    private var beginDate: String = ""
    private var endDate: String = ""
    private var types: String = ""
    private var status: String = ""

    private var editText: EditText
    private var newFilterList: RecyclerView
    private var btnSearch: ImageView
    private var btnRefresh: View


    init {
        LayoutInflater.from(context).inflate(R.layout.newapproval_list_search_item, this, true)
        editText = findViewById(R.id.formview_searchbar_edt)
        newFilterList = findViewById(R.id.list_pick)
        btnSearch = findViewById(R.id.btn_content_search)
        // When getIcon returns null, the image from the layout stays in place.
        IconDataManager.getIcon(context,"search",ColorUtil.parseColor("#417AE7"),90)?.let {
            btnSearch.setImageDrawable(BitmapDrawable(it))
        }
        IconDataManager.getIcon(context,"filter-more",ColorUtil.parseColor("#417AE7"),90)?.let {
            findViewById<ImageView>(R.id.btn_filter_img).setImageDrawable(BitmapDrawable(it))
        }
        btnRefresh = findViewById(R.id.btn_search)
        configSearchEditText()
        initSearchView()
    }
    /**
     * Stores the callback and does not run a search itself.
     */
    fun initSearch(search: (String, String, String, String, String) -> Unit) {
        this.searchCallback = search
    }
    /**
     * searchView is assigned during init, so this works as soon as the view is constructed.
     */
    fun setDateSearchTitle(title: String){
        searchView.dateSearchTitle.text = title
    }
    fun setTodoListDefaultStatus(){
        searchView.setListClearDefaultStatus("处理中")
    }


    private fun configSearchEditText() {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Keeps queryStr current, so the search button and filter changes use the latest typed
            // text without reading the field.
            override fun afterTextChanged(s: Editable) {
                queryStr = s.toString()
            }
        })
        // Enter key triggers the search and hides the soft keyboard
        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                queryStr = editText.text.toString()
                searchCallback?.invoke(queryStr, beginDate, endDate, types, status)
                val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                // Returning true consumes Enter so the EditText does not handle it further, and
                // false passes every other key on.
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    private fun initSearchView() {
        // A chip tap first updates the popup's selections with the removed item, then re-reads all
        // three filter values from the popup. The typed query is left unchanged.
        val listAdapter = FilterPickerAdapter { item ->
            searchView.modifySelections(item)
            val dateParams = searchView.getDateParams()
            beginDate = dateParams.first
            endDate = dateParams.second
            types = searchView.getTypeParams()
            status = searchView.getStatusParams()
            searchCallback?.invoke(queryStr, beginDate, endDate, types, status)
        }

        // The row direction with wrapping lets the chips flow onto new lines when the width runs
        // out.
        val flexboxLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW).apply {
            flexWrap = FlexWrap.WRAP
        }
        newFilterList.layoutManager = flexboxLayoutManager
        newFilterList.adapter = listAdapter

        // This runs after the adapter lambda is created but before any chip exists, so searchView
        // is always set before that lambda can run.
        searchView = ListSearchPopView().apply { initContent(context) }

        btnSearch.setOnClickListener(object:OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                searchCallback?.invoke(queryStr, beginDate, endDate, types, status)
            }

        })

        btnRefresh.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                searchView.showSearchWindow(v, object : PopSearchAction {
                    override fun onShow() {

                    }

                    override fun onClose() {

                    }

                    // Reads the filters and then rebuilds the chip list from the popup's current
                    // content, so the chips always mirror what was confirmed.
                    override fun onConfirm() {
                        val dateParams = searchView.getDateParams()
                        beginDate = dateParams.first
                        endDate = dateParams.second
                        types = searchView.getTypeParams()
                        status = searchView.getStatusParams()
                        // 将筛选条件刷新至列表
                        listAdapter.apply {
                            filterList.clear()
                            filterList.addAll(searchView.toListContent())
                            notifyDataSetChanged()
                        }
                        searchCallback?.invoke(queryStr, beginDate, endDate, types, status)
                    }
                })
            }
        })

    }

    /**
     * Holds the chips as triples whose second element is the label shown.
     */
    private class FilterPickerAdapter(val itemClickCallback: (Triple<Int, String, Any>) -> Unit) :
        RecyclerView.Adapter<FilterPickerAdapter.FilterVH>() {
        val filterList: MutableList<Triple<Int, String, Any>> = mutableListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterVH =
            FilterVH(
                LayoutInflater.from(parent.context).inflate(R.layout.nu_item_filter_circle_pick, parent, false)
            )

        override fun getItemCount() = filterList.size

        override fun onBindViewHolder(holder: FilterVH, position: Int) {
            val name = filterList[position].second
            IconDataManager.getIcon(holder.itemView.context,"close",ColorUtil.parseColor("#c9c9c9"),160)?.let {
                holder.del.setImageDrawable(BitmapDrawable(it))
            }
            holder.name.apply {
                text = name
            }
            // Labels that span several lines are shrunk to 10sp so the chip fits, and others use
            // 14sp. Both branches set the size because holders are reused.
            if (name.contains("\n")){
                holder.name.textSize = 10f
            }else{
                holder.name.textSize = 14f
            }
            // The item is handed to the callback before removal, while filterList[position] still
            // refers to it. notifyDataSetChanged then rebinds every chip with fresh positions.
            holder.itemView.setOnClickListener {
                itemClickCallback(filterList[position])
                filterList.removeAt(position)
                notifyDataSetChanged()
            }
        }

        class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.name)
            val del: ImageView = itemView.findViewById(R.id.ic_del)
        }
    }
}
