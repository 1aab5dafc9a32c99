/*
 * Builds a filter panel for an approval list and shows it in a dimmed full-screen popup. The panel
 * has quick date chips, a custom date range picker, status chips and a grouped list of process
 * types. Selections live in the adapters while the popup is open. Confirming copies them into the
 * saved fields (dateSelectPos, sDate, sDateRaw, sStatus, sType), and cancelling or dismissing
 * pushes the saved fields back into the adapters through refreshContent. The getters and
 * toListContent read only the saved fields. initContent must run before showSearchWindow or any
 * method that touches the lateinit views and adapters.
 */
package com.ixrenix.apaas.engine.newapproval.ui.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.ui.DateRangeView
import com.ixrenix.apaas.engine.newapproval.ui.home.ApprovalCenterDataMgr
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.window.BackgroundDarkPopupWindow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds the inflated filter view across popups, so the same view and adapters are reused each time
 * the window is shown.
 */
class ListSearchPopView {

    private lateinit var searchContent: View
    private lateinit var datePicker: DateRangeView

    private lateinit var dateSimpleAdapter: SimpleAdapter

    private lateinit var statusAdapter: SimpleAdapter

    private lateinit var typeListAdapter: SimpleListAdapter



    /**
     * Inflates the panel once and wires three lists; every other method assumes the lateinit
     * fields assigned here are set.
     */
    fun initContent(context: Context){
        val layoutId = R.layout.nu_layout_search_mine_list
        searchContent = LayoutInflater.from(context).inflate(
            layoutId, null, false
        )

        dateSearchTitle = searchContent.findViewById(R.id.view_date_pick_title)
        datePicker = searchContent.findViewById(R.id.date_range_picker)
        val fastDateSelectionListView : RecyclerView =  searchContent.findViewById(R.id.fast_date_pick_list)
        val fastManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        fastManager.flexWrap = FlexWrap.WRAP
        fastDateSelectionListView.layoutManager = fastManager
        // The second value of each pair is not read for dates; the chip position itself becomes
        // dateSelectPos, so the order of these entries must match the when branches in
        // getDateParams.
        dateSearchList.add(Pair("今天" , "0"))
        dateSearchList.add(Pair("昨天" , "1"))
        dateSearchList.add(Pair("本月" , "2"))
        dateSearchList.add(Pair("今年" , "3"))
        dateSearchList.add(Pair("近7天" , "4"))
        dateSearchList.add(Pair("近3月" , "5"))
        dateSearchList.add(Pair("近6月" , "6"))
        dateSearchList.add(Pair("近1年" , "7"))
        dateSimpleAdapter = SimpleAdapter(dateSearchList).apply {
            // Picking a quick chip clears the custom picker so only one date source looks active;
            // deselecting the chip (selected becomes empty) leaves the picker alone.
            listener = {
                if(selected.size > 0){
                    datePicker.clearDateOutside()
                }
            }
            isMultiSelected = false
        }
        fastDateSelectionListView.adapter = dateSimpleAdapter
        // The reverse half of the mutual exclusion: choosing a custom range drops any quick chip
        // selection.
        datePicker.callback = (object : DateRangeView.Callback{
            override fun onDateSelected(beginDate: String, endDate: String) {
                dateSimpleAdapter.selected.clear()
                dateSimpleAdapter.notifyDataSetChanged()
            }
        })

        val statusSelectionListView : RecyclerView = searchContent.findViewById(R.id.status_picker_list)
        // The second values are the codes that getStatusParams sends.
        statusSearchList.add(Pair("处理中","1"))
        statusSearchList.add(Pair("审批完成","2"))
        statusSearchList.add(Pair("已终止","3"))
        statusAdapter = SimpleAdapter(statusSearchList).apply {
            isMultiSelected = false
            listener = {
            }
        }
        val statusManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        statusManager.flexWrap = FlexWrap.WRAP
        statusSelectionListView.layoutManager = statusManager
        statusSelectionListView.adapter = statusAdapter

        val typeSelectionListView : RecyclerView = searchContent.findViewById(R.id.type_picker_list)
        typeSelectionListView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Rows whose leaf is null act as group headers; only leaf rows are clickable, so positions
        // saved in sType always point at leaf rows.
        typeListAdapter = SimpleListAdapter(ApprovalCenterDataMgr.centerCategory).apply {
            isMultiSelected = false
        }
        typeSelectionListView.adapter = typeListAdapter

    }

    /**
     * Passed by reference to SimpleAdapter, so changes made here show up in the adapter's list.
     */
    private val dateSearchList = mutableListOf<Pair<String, String>>()

    private val statusSearchList = mutableListOf<Pair<String, String>>()

    /**
     * -1 means no quick range is saved; otherwise it is a position in dateSearchList.
     */
    private var dateSelectPos = -1

    /**
     * Saved custom range as (begin, end) text, taken from the picker on confirm when no quick chip
     * is selected.
     */
    private var sDate : Pair<String, String>? = null

    /**
     * Raw picker values kept so refreshContent can restore the picker after a cancelled edit.
     */
    private var sDateRaw: MutableList<DateValue>? = null

    /**
     * Formats as zero-padded year-month-day in both ends of every computed range.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    fun Date.toDayFormat() : String{
        return formatter.format(this)
    }

    /**
     * Saved status picks as (adapter position, label); the label feeds the tag text in
     * toListContent.
     */
    private val sStatus = mutableListOf<Pair<Int, String>>()

    /**
     * Saved type picks as (adapter position, processName or empty string).
     */
    private val sType = mutableListOf<Pair<Int, String>>()

    /**
     * Precedence is custom range, then quick chip, then an empty pair; end defaults to today and
     * each branch moves only what differs.
     */
    fun getDateParams() : Pair<String, String>{
        return if(sDate != null){
            sDate!!
        }else if(dateSelectPos != -1){
            var end = Calendar.getInstance().time.toDayFormat()
            var begin = end
            when(dateSelectPos){
                0 ->{begin = end}
                1 ->{
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DAY_OF_MONTH, -1)
                    begin = calendar.time.toDayFormat()
                    end = begin
                }
                2 ->{
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    begin = calendar.time.toDayFormat()
                }
                3 ->{
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.DAY_OF_YEAR, 1)
                    begin = calendar.time.toDayFormat()
                }
                // Minus 6 days, not 7, so today counts: when today is the 10th, begin is the 4th,
                // seven days inclusive.
                4 ->{
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, -6)
                    begin = calendar.time.toDayFormat()
                }
                // Going back 3 months then forward 1 day gives a window ending today; when today
                // is the 15th, begin is the 16th three months earlier.
                5 ->{
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.MONTH, -3)
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                    begin = calendar.time.toDayFormat()
                }
                6 ->{
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.MONTH, -6)
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                    begin = calendar.time.toDayFormat()
                }
                7 ->{
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.YEAR, -1)
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                    begin = calendar.time.toDayFormat()
                }
            }
            Pair(begin, end)
        }else{
            // Both empty when nothing is saved, so callers can tell that no date filter applies.
            Pair("","")
        }
    }

    /**
     * Maps each saved position to its code and joins with the default ", " separator, e.g.
     * positions 0 and 2 give "1, 3".
     */
    fun getStatusParams() : String {
        return sStatus.joinToString(transform = { statusAdapter.list[it.first].second })
    }

    fun getTypeParams() : String {
        // The non-null assertion relies on only leaf rows being selectable.
        return sType.joinToString(transform = { typeListAdapter.list[it.first].leaf!!.processKey })
    }

    /**
     * Narrows the status section to the single entry whose label equals title, preselects it and
     * locks it. With no match the list ends up empty; with duplicates the last match wins.
     */
    fun setListClearDefaultStatus(title : String){
        var selectionItem : Pair<String, String>? = null
        statusSearchList.forEach {
            if(it.first == title){
                selectionItem = Pair(it.first,it.second)
            }
        }
        // Clearing here empties the adapter's list too, because it is the same object.
        statusSearchList.clear()
        if(selectionItem != null){
            statusSearchList.add(selectionItem!!)
            statusAdapter.selected.clear()
            // Position 0 is the kept entry, since it is now the only one; this sits in the adapter
            // and reaches sStatus only on the next confirm.
            statusAdapter.selected.add(0)
            statusAdapter.isSelectable = false
        }
        statusAdapter.notifyDataSetChanged()
    }

    /**
     * keyword : 唯一性；
     * content : 文本展示；
     * param : 携带数据
     */
    fun toListContent() : List<Triple<Int, String, Any>>{
        val listContent = mutableListOf<Triple<Int, String, Any>>()
        if(sDate != null){
            var msg = sDate!!.first + "~ \n" + sDate!!.second
            var param = sDate!!.first + "," + sDate!!.second
            listContent.add(Triple(1, msg, param))
        }
        if(dateSelectPos != -1){
            val msg = dateSimpleAdapter.list[dateSelectPos].first
            listContent.add(Triple(2, msg, ""))
        }
        if(sStatus.size > 0){
            for (value in sStatus) {
                listContent.add(Triple(3, value.second, value.first))
            }
        }
        if(sType.size > 0){
            for (value in sType) {
                listContent.add(Triple(4, value.second, value.first))
            }
        }
        return listContent
    }

    /**
     * keyword : 唯一性；
     */
    fun modifySelections(item : Triple<Int, String, Any>){
        when(item.first){
            1->{
                sDate = null
                if(sDateRaw != null){
                    sDateRaw!!.clear()
                }
            }
            2->{
                dateSelectPos = -1
            }
            3->{
                val find = mutableListOf<Pair<Int,String>>()
                sStatus.forEach {
                    // item.third holds the adapter position stored by toListContent; it is
                    // compared by value against the saved Int position.
                    if(it.first == item.third){
                        find.add(it)
                    }
                }
                sStatus.removeAll(find)
            }
            4->{
                val find = mutableListOf<Pair<Int,String>>()
                sType.forEach {
                    if(it.first == item.third){
                        find.add(it)
                    }
                }
                sType.removeAll(find)
            }
        }
        refreshContent()
    }

    /**
     * Rewrites every adapter's selection from the saved fields, discarding unconfirmed edits. The
     * three date cases restore nothing, a quick chip, or the saved picker values.
     */
    private fun refreshContent(){
        if(sDate == null && dateSelectPos == -1){
            dateSimpleAdapter.selected.clear()
            dateSimpleAdapter.notifyDataSetChanged()
            datePicker.clearDateOutside()
        }else if(dateSelectPos != -1){
            dateSimpleAdapter.selected.clear()
            dateSimpleAdapter.selected.add(dateSelectPos)
            dateSimpleAdapter.notifyDataSetChanged()
            datePicker.clearDateOutside()
        }else{
            dateSimpleAdapter.selected.clear()
            dateSimpleAdapter.notifyDataSetChanged()
            if(sDateRaw != null) datePicker.refreshData(sDateRaw!!)
        }
        statusAdapter.selected.clear()
        statusAdapter.selected.addAll(sStatus.map { it.first })
        statusAdapter.notifyDataSetChanged()

        typeListAdapter.selected.clear()
        typeListAdapter.selected.addAll(sType.map { it.first })
        typeListAdapter.notifyDataSetChanged()
    }

    /**
     * A selected quick chip wins over the picker; otherwise the picker's current text and raw
     * values become the saved custom range.
     */
    private fun saveSelection(){
        if(dateSimpleAdapter.selected.size > 0){
            dateSelectPos = dateSimpleAdapter.selected.first()
            sDate = null
            sDateRaw?.clear()
        }else{
            dateSelectPos = -1
            sDate = datePicker.getSelectionText()
            sDateRaw = datePicker.getSelectionRaw().toMutableList()
        }

        sStatus.clear()
        // Stores the position for lookups and the label for tag text.
        sStatus.addAll(statusAdapter.selected.map { Pair(it, statusAdapter.list[it].first) })

        sType.clear()
        sType.addAll(typeListAdapter.selected.map { Pair(it, typeListAdapter.list[it].leaf?.processName?:"") })
    }

    lateinit var dateSearchTitle : TextView

    /**
     * Builds a new popup on each call but reuses searchContent, which is attached after showing
     * and detached on every close path. An Android view can have only one parent, so leaving it
     * attached would make the next addView fail.
     */
    fun showSearchWindow(parent : View, delegate: PopSearchAction){
        val inflater = LayoutInflater.from(parent.context)
        val windowsView: View = inflater.inflate(
            R.layout.layout_filter_advance_search_window, null, true
        )
        // 创建PopuWindow对象
        val contentView = windowsView.findViewById<View>(R.id.filter_window_content) as? LinearLayout
        val window = createWindow(windowsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // 取消按钮
        val root = windowsView.findViewById<View>(R.id.filter_window_root)
        val cancel = windowsView.findViewById<View>(R.id.filter_window_reset) as? TextView
        cancel?.text = "取消"
        cancel?.setTextColor(ColorUtil.parseColor("darkgray"))
        // 确定按钮
        val ok = windowsView.findViewById<View>(R.id.filter_window_ok) as? TextView
        ok?.setTextColor(ColorUtil.parseColor("blue"))

        // closed is set before dismiss() on every button path, so the dismiss listener skips its
        // own revert and onClose. On confirm, a revert that ran first would reset the adapters
        // before saveSelection reads them.
        var extraReset = true
        var closed = false
        // 为按钮的点击事件添加响应
        root?.setOnClickListener {
            contentView?.removeAllViews()
            closed = true
            window.dismiss()
            refreshContent()
            delegate.onClose()
        }
        cancel?.setOnClickListener {
            contentView?.removeAllViews()
            closed = true
            window.dismiss()
            refreshContent()
            delegate.onClose()
        }
        // Confirm is the only path that saves. Cancel and dismiss call refreshContent instead.
        ok?.setOnClickListener {
            extraReset = true
            contentView?.removeAllViews()
            closed = true
            window.dismiss()
            saveSelection()
            delegate.onConfirm()
        }

        // 窗口关闭时收起软键盘并移除内容
        window.setOnDismissListener {
            val mInputManager =
                parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            mInputManager?.hideSoftInputFromWindow(contentView?.getWindowToken(), 0)
            if(!closed){
                closed = true
                refreshContent()
                delegate.onClose()
            }
            contentView?.removeAllViews()
        }

        window.setDarkStyle(-1) // 默认即可
        window.setDarkColor(ColorUtil.parseColor("#a0000000")) //设置蒙层的背景色
        window.resetDarkPosition() //重置darkView的大小，将其充满全屏
        window.darkFillScreen() //设置darkView全屏填充，无视statusBar
        window.setAnimationStyle(R.style.RightAnimationWindow)
        window.showAtLocation(parent, Gravity.CENTER, 0, 0)
        delegate.onShow()

        // Added after the popup is shown, using full width and height inside the content
        // container.
        contentView?.addView(searchContent,   LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }


    /**
     * Focusable so the window takes key events and the soft keyboard. A background drawable is set
     * so a PopupWindow can be dismissed by outside touches and the back key.
     */
    private fun createWindow(windowView: View, width: Int, height: Int) : BackgroundDarkPopupWindow {
        val window = BackgroundDarkPopupWindow(windowView, width, height)
        // 设置获取可获取焦点
        window.isFocusable = true
        // 设置窗口以外的区域是否可取
        window.setBackgroundDrawable(BitmapDrawable())
        // 软键盘状态保持不变
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        // 软键盘弹出时调整窗口大小，不覆盖window
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        return window
    }

    /**
     * Chip adapter whose selection is a set of positions; single-select mode still allows an empty
     * selection, because tapping a selected chip removes it.
     */
    private class SimpleAdapter(val list : MutableList<Pair<String, String>>)  : RecyclerView.Adapter<SimpleAdapter.SimpleVH>() {

        val selected = mutableSetOf<Int>()

        var isMultiSelected = false
        var listener : ( (View) -> Unit)? = null

        /**
         * When false, binding sets no click listener, so the chips only display the current
         * selection.
         */
        var isSelectable = true

        class SimpleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.name)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH {
            return SimpleVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.nu_item_approval_simple_search_content, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: SimpleVH, position: Int) {

            holder.name.text = list[position].first

            //当前项被选中
            if (selected.contains(position)) {
                // Both branches set background and text color, because recycled holders may carry
                // the other state.
                holder.name.background = ContextCompat.getDrawable(holder.name.context,R.drawable.bg_button_approval)
                holder.name.setTextColor(holder.name.context.resources.getColor(R.color.white_text_color, null))
                //当前项未被选中
            } else {
                holder.name.background = ContextCompat.getDrawable(holder.name.context,R.drawable.bg_nu_button_abort)
                holder.name.setTextColor(holder.name.context.resources.getColor(R.color.col_approval_text, null))
            }

            if(isSelectable){
                // position is captured at bind time; notifyDataSetChanged rebinds every row, so
                // captured positions stay current.
                holder.itemView.setOnClickListener { v ->
                    if (selected.contains(position)) { //当前项被选中
                        selected.remove(position)
                    } else if (isMultiSelected) {

                        selected.add(position)
                    } else {

                        selected.clear()
                        selected.add(position)
                    }

                    notifyDataSetChanged()

                    // Runs after selected is updated, so the listener sees the new selection.
                    listener?.invoke(v)
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }


    /**
     * Type list with two row kinds: type 0 group headers and type 1 selectable process rows.
     */
    private class SimpleListAdapter(val list : List<AppGridModel>)  : RecyclerView.Adapter<SimpleListAdapter.SimpleVH>() {

        val selected = mutableSetOf<Int>()

        var isMultiSelected = false
        var listener : ( (View) -> Unit)? = null

        /**
         * type is taken from getItemViewType when the holder is created, so a holder never
         * switches between header and leaf.
         */
        class SimpleVH(itemView: View, var type: Int = 1) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.name)
            val line: View = itemView.findViewById(R.id.divider_line)
        }

        override fun getItemViewType(position: Int): Int {
            // A null leaf marks a header row.
            return if(list[position].leaf != null) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH {
            return SimpleVH(
                LayoutInflater.from(parent.context).inflate(R.layout.nu_item_approval_list_search_content, parent, false),
                viewType)
        }

        override fun onBindViewHolder(holder: SimpleVH, position: Int) {
            // Header rows get no click listener and hide the divider.
            if(holder.type == 0){
                holder.name.text = list[position].groupName?:""
                holder.name.gravity = Gravity.NO_GRAVITY
                holder.line.visibility = View.INVISIBLE
            }else{
                holder.name.text = list[position].leaf!!.processName
                holder.name.gravity = Gravity.CENTER
                holder.line.visibility = View.VISIBLE
                // Resets the unselected background before the selected check, since a recycled row
                // may still show the selected color.
                holder.itemView.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.col_box_up_line_2, null))

                //当前项被选中
                if (selected.contains(position)) {
                    holder.itemView.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.primary_blue, null))
                    holder.name.setTextColor(holder.name.context.resources.getColor(R.color.white_text_color, null))
                    //当前项未被选中
                } else {
                    holder.name.setTextColor(holder.name.context.resources.getColor(R.color.col_approval_text, null))
                }

                holder.itemView.setOnClickListener { v ->

                    if (selected.contains(position)) {
                        selected.remove(position)
                    } else if (isMultiSelected) {
                        selected.add(position)
                    } else {
                        selected.clear()
                        selected.add(position)
                    }

                    notifyDataSetChanged()

                    listener?.invoke(v)
                }
            }

        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
}
