/*
 * Lets the user pick approvers from a candidate list and returns their ids to the calling screen.
 * onCreate loads a PersonDescri, preferring ApprovalCache over the JSON intent extra. It turns
 * each Person into a picker Node in dataSourceList and shows the current selection as chips in a
 * flexbox RecyclerView. Tapping the list or the chevron opens an ObjPickerBottomSheetFragment over
 * those nodes; submitting replaces defaultSelectNodes and redraws the chips, and tapping a chip
 * removes it. The finish button returns the selected keyValues joined by commas, and onDestroy
 * clears ApprovalCache.
 */
package com.ixrenix.apaas.engine.newapproval.ui.selectperson

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.person.Person
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.objpicker.BizSearchRequestListener
import com.ixrenix.apaas.widget.view.objpicker.NodeSubmitListener
import com.ixrenix.apaas.widget.view.objpicker.ObjPickerBottomSheetFragment
import com.ixrenix.apaas.widget.view.objpicker.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.objpicker.OnPullRefreshListener
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class PersonSelectActivity : NavigationActivity() {

    /**
     * PERSION_DESCRI carries a PersonDescri as JSON on the way in; PERSON_SELECTED carries the
     * comma-joined member ids on the way out.
     */
    companion object {

        const val PERSION_DESCRI = "PERSION_DESCRI"

        const val PERSON_SELECTED: String = "person_selected"

        const val PREVIOUS_ACTIVITY = "previous_activity"

        /**
         * Passed to setResult in place of RESULT_OK, so the caller must compare the result code
         * against 666.
         */
        const val SELECT_RESULT_CODE = 666
    }

    private var searchData: MutableList<Person>? = null

    private var objPickerDialog: ObjPickerBottomSheetFragment? = null

    private var sureButton: Button? = null

    private var emptyLayout: LinearLayout? = null

    private lateinit var mainList: RecyclerView

    private lateinit var adapter: SimpleAdapter

    private var personDescri: PersonDescri? = null

    private var listData: MutableList<Person>? = null

    /**
     * Current selection, shared by the picker's default selection, the chip adapter and
     * startSubmitActivity; the adapter gets a copy through refreshData, so every change here needs
     * a refreshData call to show.
     */
    private var defaultSelectNodes: MutableList<Node> = mutableListOf()

    /**
     * Every candidate as a Node; convertData only appends, so converting twice would list each
     * person twice.
     */
    private var dataSourceList: MutableList<Node> = mutableListOf()

    private var selectBtn: ImageView? = null

    private var isMultiSelect = false

    /**
     * Null until the first search, then the filtered subset of dataSourceList.
     */
    private var searchDataSourceList: MutableList<Node>? = null

    /**
     * A new fragment is built on every open, so it always starts from the present
     * defaultSelectNodes.
     */
    private fun showDialog() {
        objPickerDialog = ObjPickerBottomSheetFragment()
        initDialogAttribute()
        val manager: FragmentManager = supportFragmentManager
        objPickerDialog?.show(manager, "dialog")
    }

    /**
     * Needs listData to be non-null. Each Person becomes one Node with a single extra whose value
     * is orgName and postName joined by one space; e.g. orgName "Sales" with no postName gives
     * "Sales " with a trailing space.
     */
    private fun convertData() {
        listData!!.forEach {
            val node = Node()
            node.keyValue = it.memberId
            node.textValue = it.memberName
            val extra = ExtraProperty()
            extra.name = it.orgId ?: ""
            extra.title = ""
            extra.value = "${it.orgName ?: ""} ${it.postName ?: ""}"
            node.extraProperties.add(extra)
            node.isChecked = false
            dataSourceList.add(node)
        }
    }

    private fun initDialogAttribute() {
        objPickerDialog?.setTitle("选择审批人")
        objPickerDialog?.maxSelectLimit = 100

        objPickerDialog?.setDefaultSelect(defaultSelectNodes)

        objPickerDialog?.setDataSource(dataSourceList)

        objPickerDialog?.setSearchDataSource(searchDataSourceList)

        // All candidates are already in memory, so refresh and load-more report at once that
        // nothing more exists.
        objPickerDialog?.setOnDSPullRefreshListener(object : OnPullRefreshListener {
            override fun onRefresh() {
                objPickerDialog?.setDSNoMoreData(true)
            }
        })

        objPickerDialog?.setBizSearchRequestListener(object : BizSearchRequestListener {
            // Case-sensitive substring match on the node name or any extra value; e.g. the query
            // "Sales" keeps every node whose org or post text contains it.
            override fun searchRequest(queryText: String) {
                searchDataSourceList = dataSourceList.filter {

                    it.textValue.contains(queryText) || it.extraProperties.any {
                        it.value.contains(queryText)
                    }

                }.toMutableList()

                objPickerDialog?.setSearchDataSource(searchDataSourceList)
                objPickerDialog?.setSearchNoMoreData(true)
            }
        })

        objPickerDialog?.setOnSearchLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                objPickerDialog?.setSearchLoadMoreComplete()
            }
        })

        objPickerDialog?.setOnDSLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                objPickerDialog?.setDsLoadMoreComplete()
            }
        })

        // The submitted list replaces the selection wholesale; a null list clears it.
        objPickerDialog?.setNodeSubmitListener(object : NodeSubmitListener {
            override fun onSubmit(nodes: List<Node>?) {

                defaultSelectNodes.clear()
                defaultSelectNodes.addAll(nodes.orEmpty())

                adapter.refreshData(defaultSelectNodes)
            }
        })

        // Reads isMultiSelect when the dialog opens, which is after onCreate has set it.
        objPickerDialog?.setMultiSelectable(isMultiSelect)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.newapproval_activity_select_person)

        searchData = java.util.ArrayList()
        sureButton = findViewById<View>(R.id.sure_button) as Button
        emptyLayout = findViewById<LinearLayout>(R.id.empty_layout)
        selectBtn = findViewById<ImageView>(R.id.ic_selection)
        val icon = IconDataManager.getIcon(this, "chevron-down", ColorUtil.parseColor("#888A92"), 60)
        icon?.let {
            val drawable = BitmapDrawable(it)
            selectBtn?.setImageDrawable(drawable)
        }

        mainList = findViewById(R.id.selected_list)
        val manager = FlexboxLayoutManager(this, FlexDirection.ROW)
        mainList.layoutManager = manager
        // The chip callback removes the tapped node from the selection by equality, then redraws
        // the chips.
        adapter = SimpleAdapter {
            defaultSelectNodes.remove(it)
            adapter.refreshData(defaultSelectNodes)
        }
        mainList.adapter = adapter
        adapter.refreshData(defaultSelectNodes)

        val personDescriStr = intent.getStringExtra(PERSION_DESCRI)
        personDescri = Gson().fromJson(personDescriStr, PersonDescri::class.java)
        // A non-null cached PersonDescri overrides whatever came in the intent extra.
        personDescri = ApprovalCache.personDescri ?: personDescri
        if (personDescri != null) {
            listData = personDescri!!.persons
            convertData()
        }
        // A single candidate is selected up front
        if (dataSourceList.size == 1) {
            defaultSelectNodes.addAll(dataSourceList)
            adapter.refreshData(defaultSelectNodes)
        }
        // Any selectedType other than SINGLE, null included, enables multi-select.
        isMultiSelect = ApprovalCache.selectedType != NewPersonHandler.SINGLE

        // Returns false so the RecyclerView still handles the touch; every finger lift on the
        // list, chips included, opens the picker.
        mainList.setOnTouchListener { v, event ->
            if (event.action == android.view.MotionEvent.ACTION_UP) {
                showDialog()
            }
            false
        }

        selectBtn!!.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                showDialog()
            }
        })

        sureButton!!.text = translate(resources.getString(R.string.approval_set_person_finish))
        sureButton!!.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                startSubmitActivity()
            }
        })
        navigationBar.setTitle(translate(resources.getString(R.string.select_approval_person)))
    }

    /**
     * Appends each id plus a comma, then drops the final comma; e.g. ids a and b give "a,b". An
     * empty selection shows a tip and keeps the screen open.
     */
    private fun startSubmitActivity() {
        var personStr = ""
        defaultSelectNodes.forEach {
            personStr = personStr + it.keyValue + ","
        }
        if (personStr.isNotEmpty()) {
            personStr = personStr.substring(0, personStr.length - 1)
        }
        if (TextUtils.isEmpty(personStr)) {
            showTip("提示", translate(resources.getString(R.string.please_select_first)))
            return
        } else {
            val intent = Intent()
            intent.putExtra(PERSON_SELECTED, personStr)
            setResult(SELECT_RESULT_CODE, intent)
            finishActivity()
        }
    }


    /**
     * Clearing the cache here means the next launch falls back to the intent extra unless the
     * cache is filled again first.
     */
    override fun onDestroy() {
        super.onDestroy()
        ApprovalCache.clear()
    }

    /**
     * Holds its own copy of the selection, so later edits to the caller's list are not shown until
     * refreshData runs.
     */
    private class SimpleAdapter(var click: ((node: Node) -> Unit)) :
        RecyclerView.Adapter<SimpleAdapter.SimpleVH>() {
        private val list = mutableListOf<Node>()

        fun refreshData(newSelection: List<Node>) {
            list.clear()
            list.addAll(newSelection)
            notifyDataSetChanged()
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH {
            return SimpleVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.newapproval_item_selection, parent, false)
            )
        }


        override fun onBindViewHolder(holder: SimpleVH, position: Int) {
            // Every chip shows its delete icon; a tap anywhere on the item layout triggers
            // removal.
            holder.del.visibility = View.VISIBLE
            // Takes the last space-separated token of the first extra value; e.g. "Sales Manager"
            // gives "Manager", shown as "Alice(Manager)", while "(Manager)" is appended as it
            // stands. A value ending in a space gives an empty token, shown as "Alice()".
            val who = list[position].extraProperties.firstOrNull()?.value?.split(" ")?.lastOrNull()
            if (who != null) {
                val personDes =
                    if (who.startsWith("(") and who.endsWith(")")) list[position].textValue + who else "${list[position].textValue}($who)"
                holder.name.text = personDes
            }
            holder.layout.setOnClickListener { click(list[position]) }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class SimpleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout = itemView.findViewById<ConstraintLayout>(R.id.item_layout)
            val name = itemView.findViewById<TextView>(R.id.who)
            val del = itemView.findViewById<ImageView>(R.id.ic_del)
        }
    }

}
