/*
 * Shows the communication thread of one approval instance and lets the user post text and add
 * participants. onCreate gets a CommViewModel, initialises it with the DetailViewModel for the
 * instance id in the intent, and observes vm.list. Each emission is pushed into SimpleAdapter, and
 * vm.memberList is appended to selectedNodes. The right navigation button shows a progress
 * indicator and runs loadCommData on an IO coroutine with a CommMemberCallback, which refills
 * dataSourceList. showDialog builds a tree picker over that list, and its submit replaces
 * selectedNodes and passes them to vm.confirmAdded. SimpleAdapter renders text or attachment
 * entries and downloads attachments into the attachment directory when tapped.
 */
package com.ixrenix.apaas.engine.newapproval.ui.comm

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.AttDetailItem
import com.ixrenix.apaas.engine.newapproval.ui.ItemUiUtil
import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailSupportActivity
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailViewModel
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.filedisplay.FileTbsOperation
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.SafeClickListener
import com.ixrenix.apaas.widget.view.objpicker.BizSearchRequestListener
import com.ixrenix.apaas.widget.view.objpicker.NodeSubmitListener
import com.ixrenix.apaas.widget.view.objpicker.ObjPickerBottomSheetFragment
import com.ixrenix.apaas.widget.view.objpicker.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.objpicker.OnPullRefreshListener
import com.ixrenix.apaas.widget.view.objpicker.bean.Node
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ApprovalCommActivity : NavigationActivity() {
    companion object {
        val PROCESS_DETAIL_PARAM = "PROCESS_DETAIL_PARAM"
    }

    lateinit var vm: CommViewModel
    private lateinit var submit: TextView
    private lateinit var title: TextView
    private lateinit var list: RecyclerView
    private lateinit var input: EditText

    private var objPickerDialog: ObjPickerBottomSheetFragment? = null
    /**
     * Tree nodes offered by the participant picker; public because CommMemberCallback clears and
     * refills it from another class.
     */
    var dataSourceList = mutableListOf<Node>()
    /**
     * Result of the last picker search; null until a search runs, and passed to the picker as an
     * empty list while null.
     */
    private var searchDataSourceList: List<Node>? = null
    private var isMultiSelect = true
    /**
     * Participants shown as preselected in the picker; grows by vm.memberList on every list
     * emission and is replaced wholesale when the picker is submitted.
     */
    private var selectedNodes: MutableList<Node> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newapproval_comm)
        navigationBar.setTitle(translate("沟通内容"))
        vm = ViewModelProvider(this).get(CommViewModel::class.java)
        title = findViewById(R.id.item_title)
        list = findViewById(R.id.comm_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = SimpleAdapter(ArrayList<CommDataItem>())
        input = findViewById(R.id.ed_input)
        submit = findViewById(R.id.btn_send)
        // Sending clears the field, hides the keyboard using the button's window token, and posts
        // the RefreshTodoList key so listeners on GlobalObservable can reload.
        submit.setOnClickListener {
            vm.sendData(input.text.toString())
            input.text.clear()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
            GlobalObservable.postUpdate(RefreshTodoList.observerKey)
        }
        vm.list.observe(this) {
            (list.adapter as SimpleAdapter).refresh(it)
            selectedNodes.addAll(vm.memberList)
        }
        // The instance id is required; without it the activity finishes instead of initialising
        // the view model.
        if (intent.getStringExtra(DetailSupportActivity.ID_TAG) != null) {
            val instanceId = intent.getStringExtra(DetailSupportActivity.ID_TAG)!!
            vm.init(DetailViewModel.getVM(instanceId))
        } else {
            finish()
        }
        title.text = vm.getTitle()
        // The add-participant button is hidden unless vm.permissionAdded() returns true.
        navigationBar.setHiddenRightButton(!vm.permissionAdded())
        // The icon is applied only when IconDataManager returns a bitmap; otherwise the button
        // keeps its default look.
        IconDataManager.getIcon(this, "person-plus", -1, 65)?.let {
            navigationBar.setRightButton(
                BitmapDrawable(
                    it
                )
            )
        }

        navigationBar.setRightButton(object : SafeClickListener() {

            override fun onSafeClick(v: View) {
                openProgress(translate("正在加载数据"))
                // Loading runs off the main thread; its result comes back through
                // CommMemberCallback, which receives this activity so it can fill dataSourceList.
                GlobalScope.launch(Dispatchers.IO) {
                    loadCommData(CommMemberCallback(this@ApprovalCommActivity))
                }
            }
        })

        // Called after the vm.list observer is registered, so any list it publishes reaches the
        // adapter.
        vm.refreshData()
    }


    /**
     * A new fragment is created on every call, so it always starts from the current
     * dataSourceList, search results and selectedNodes.
     */
    fun showDialog() {
        objPickerDialog = ObjPickerBottomSheetFragment()
        initDialogAttribute()
        objPickerDialog?.show(supportFragmentManager, "dialog")
    }

    private fun initDialogAttribute() {

        objPickerDialog?.setTitle("选择沟通人员")

        // Allows up to 100 selections; reset is disabled and the current participants are passed
        // as non-cancelable defaults.
        objPickerDialog?.maxSelectLimit = 100
        objPickerDialog?.setResetButtonEnable(false)
        objPickerDialog?.setDefaultSelect(selectedNodes)
        objPickerDialog?.setDefaultSelectCancelable(false)

        // 树列表 searchDataSourceList dataSource
        objPickerDialog?.treeViewMode = true
        objPickerDialog?.setTreeDataSouce(dataSourceList)
        // The search side starts with the previous search results and an empty query.
        objPickerDialog?.setTreeSearchDataSouce(searchDataSourceList ?: emptyList(), "")

        // 多选or单选
        objPickerDialog?.setMultiSelectable(isMultiSelect)// 是否多选

        // The whole tree is already in memory, so a pull refresh only marks that no more data
        // exists.
        objPickerDialog?.setOnDSPullRefreshListener(object : OnPullRefreshListener {
            override fun onRefresh() {
                objPickerDialog?.setDSNoMoreData(true)  // 全部加载完毕关闭下来刷新
            }
        })


        // 搜索请求回调
        objPickerDialog?.setBizSearchRequestListener(object : BizSearchRequestListener {
            override fun searchRequest(queryText: String) {
                // Searches filter the local tree through TreeViewDataUtil.treeListFilter; no
                // request is made, so the search is marked complete at once.
                searchDataSourceList = TreeViewDataUtil.treeListFilter(dataSourceList, queryText)
                objPickerDialog?.setTreeSearchDataSouce(searchDataSourceList ?: emptyList(), queryText)
                objPickerDialog?.setSearchNoMoreData(true)
            }
        })

        // 搜索上拉加载更多
        objPickerDialog?.setOnSearchLoadMoreListener(object : OnLoadMoreListener {
            // Nothing is paged, so load-more requests complete immediately for search and tree
            // lists alike.
            override fun onLoadMore() {
                objPickerDialog?.setSearchLoadMoreComplete()
            }
        })
        // 树列表上拉加载更多
        objPickerDialog?.setOnDSLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                objPickerDialog?.setDsLoadMoreComplete()
            }
        })

        // 监听确定数据 nodes
        objPickerDialog?.setNodeSubmitListener(object : NodeSubmitListener {
            // A null submission becomes an empty list; the selection is replaced rather than
            // merged before it goes to vm.confirmAdded.
            override fun onSubmit(nodes: List<Node>?) {
                selectedNodes.clear()
                selectedNodes.addAll(nodes.orEmpty())
                vm.confirmAdded(selectedNodes)
            }

        })
    }

    /**
     * Renders the list it is given; refresh replaces that list in place and redraws every row.
     */
    class SimpleAdapter(val list: MutableList<CommDataItem>) :
        RecyclerView.Adapter<SimpleAdapter.SimpleVH>() {
        private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        fun refresh(newData: List<CommDataItem>) {
            list.clear()
            list.addAll(newData)
            this.notifyDataSetChanged()
        }

        class SimpleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.name_comm)
            val date: TextView = itemView.findViewById(R.id.date_comm)
            val content: TextView = itemView.findViewById(R.id.content_comm)
            val attachment: LinearLayout = itemView.findViewById(R.id.attachments_comm)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH {
            return SimpleVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.nu_item_comm_list, parent, false)
            )
        }

        /**
         * Keys of attachments currently downloading, built as fileSource followed by time; kept on
         * the adapter so the state outlives recycled holders.
         */
        val downloadItemCache = mutableListOf<String>()

        override fun onBindViewHolder(holder: SimpleVH, position: Int) {
            holder.name.setText(list[position].from)
            holder.date.setText(formatter.format(list[position].date))
            // Holders are recycled, so attachment rows from an earlier binding must be removed
            // before new ones are added.
            holder.attachment.removeAllViews()
            when (list[position].type) {
                COMM_TXT -> {
                    holder.content.visibility = View.VISIBLE
                    holder.attachment.visibility = View.GONE
                    holder.content.setText(list[position].content)
                }
                COMM_ATTACHMENT -> {
                    // Attachment entries hold a JSON array of AttDetailItem, parsed with a Gson
                    // TypeToken; an empty array hides both the text and the attachment area.
                    val collectionType = object : TypeToken<List<AttDetailItem>>() {}.type
                    var attForm = Gson().fromJson<Any>(
                        list[position].content, collectionType
                    ) as List<AttDetailItem>
                    if (attForm.isNotEmpty()) {
                        holder.content.visibility = View.GONE
                        holder.attachment.visibility = View.VISIBLE
                        for (item in attForm) {
                            val layout = LayoutInflater.from(holder.itemView.context)
                                .inflate(
                                    R.layout.nu_item_comm_att_list,
                                    holder.attachment,
                                    false
                                )
                            // The icon type is the text after the last dot; a name without a dot
                            // gives lastIndexOf -1, so the whole name is used.
                            val fileName = item.name ?: ""
                            layout.findViewById<ImageView>(R.id.comm_attachment_icon)
                                .setImageDrawable(
                                    ItemUiUtil.getIconIdByType(
                                        holder.itemView.context,
                                        fileName.substring(fileName.lastIndexOf(".") + 1), 20
                                    )
                                )
                            val tv = layout.findViewById<TextView>(R.id.comm_attachment_text)
                            tv.setText(Html.fromHtml("<u>$fileName</u>"))
                            // A missing size counts as 0. Sizes are rounded to two decimals:
                            // 1572864 bytes gives 1.5M, and 1000 bytes gives 1000/1024 = 0.9766,
                            // which becomes 0.98K.
                            val size = (item.size ?: "0").toLong()
                            val sizeStr: String
                            val flag: String
                            if (size >= 1024 * 1024) {
                                flag = "M"
                                sizeStr =
                                    (((size.toDouble() / (1024 * 1024)) * 100).roundToLong().toDouble() / 100).toString()
                            } else {
                                flag = "K"
                                sizeStr = (((size.toDouble() / (1024)) * 100).roundToLong()
                                    .toDouble() / 100).toString()
                            }
                            layout.findViewById<TextView>(R.id.comm_attachment_info)
                                .setText(sizeStr + flag)
                            val bar: ProgressBar = layout.findViewById(R.id.ic_downloading)
                            // Rebinding shows the spinner again for a download that is still
                            // running.
                            if (downloadItemCache.contains("${item.fileSource}${item.time}")) {
                                bar.visibility = View.VISIBLE
                            } else {
                                bar.visibility = View.GONE
                            }
                            // A tap is ignored while a download is running; otherwise a file not
                            // yet on disk is downloaded, and one already present is opened.
                            layout.setOnClickListener {
                                if (downloadItemCache.contains("${item.fileSource}${item.time}")) {
                                    return@setOnClickListener
                                }
                                if (!checkFileExist(item.fileSource ?: "")) {
                                    downloadItemCache.add("${item.fileSource}${item.time}")
                                    bar.visibility = View.VISIBLE
                                    // The callback runs on the main thread, where it hides the
                                    // spinner, drops the key and reports the result in a toast.
                                    downloadAttachmentFromAli(
                                        item.fileSource ?: "", item.time ?: "", callback = {
                                            bar.visibility = View.GONE
                                            downloadItemCache.remove("${item.fileSource}${item.time}")
                                            if (it) {
                                                Toast.makeText(
                                                    holder.itemView.context,
                                                    "${item.name}下载成功",
                                                    Toast.LENGTH_SHORT
                                                )
                                                    .show()
                                            } else {
                                                Toast.makeText(
                                                    holder.itemView.context,
                                                    "${item.name}下载失败",
                                                    Toast.LENGTH_SHORT
                                                )
                                                    .show()
                                            }
                                        }
                                    )
                                } else {
                                    openFile(
                                        holder.itemView.context,
                                        item.fileSource ?: "",
                                        item.name ?: ""
                                    )
                                }
                            }
                            holder.attachment.addView(layout)
                        }
                    } else {
                        holder.content.visibility = View.GONE
                        holder.attachment.visibility = View.GONE
                    }

                }
            }
        }

        override fun getItemCount() = list.size

        /**
         * Resolves source under PathConstant.ATTACHMENT and returns null when the canonical path
         * leaves that directory, for example a source with "../" segments, or when
         * canonicalisation throws.
         */
        private fun attachmentPath(source: String): String? {
            val path = PathConstant.ATTACHMENT.appendPathComponet(source)
            return try {
                val basePath = File(PathConstant.ATTACHMENT).canonicalPath.let {
                    if (it.endsWith(File.separator)) it else it + File.separator
                }
                if (File(path).canonicalPath.startsWith(basePath)) path else null
            } catch (e: IOException) {
                null
            }
        }

        /**
         * A rejected path counts as not existing, which leads a tap to the download branch.
         */
        private fun checkFileExist(source: String): Boolean {
            val path = attachmentPath(source) ?: return false
            return File(path).exists()
        }

        private fun openFile(context: Context, source: String, name: String) {
            // A rejected path or a missing file makes this do nothing.
            val path = attachmentPath(source) ?: return
            val file = File(path)
            if (file.exists()) {
                FileTbsOperation.openFile(context, file, name)
            }
        }

        /**
         * Runs through Dispatcher.threadIfNeed; any exception, including a rejected path, is
         * reported to the callback as false on the main thread.
         */
        private fun downloadAttachmentFromAli(
            source: String,
            date: String,
            callback: (Boolean) -> Unit
        ) {
            Dispatcher.threadIfNeed {
                try {
                    val path = attachmentPath(source)
                        ?: throw IllegalArgumentException("Invalid attachment path: $source")
                    OSSStorageService.downloadFile("", date, path)
                    Dispatcher.main {
                        callback.invoke(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Dispatcher.main {
                        callback.invoke(false)
                    }
                }
            }
        }
    }
}
