/*
 * Form control view model behind a report recipient picker. initView runs the control's onload
 * event and builds a RecipientView whose click handler gets the onclicked event. List values
 * pushed through updateValue are either stored as the raw member list while isLoadingOptions is
 * set, or applied as the current selection and shown as text. updateNodesAndJumpActivityTask turns
 * the stored member list into a node tree on a worker thread, restores the earlier selection into
 * it, then opens the picker on the main thread, and the picker's result becomes selectedNodes.
 * fetchValue returns the selected user ids joined by commas.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.quarora.util.ApaasUtils
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import ixrenix.quarora.workreports.ActivityInnerService
import ixrenix.quarora.workreports.model.RecipientConvertModel
import ixrenix.quarora.workreports.model.RecipientListModel
import ixrenix.quarora.workreports.model.WriteReportModel
import ixrenix.quarora.workreports.recipient.Node
import ixrenix.quarora.workreports.recipient.NodePinyinComparator
import ixrenix.quarora.workreports.recipient.model.RecipientBean
import ixrenix.quarora.workreports.view.RecipientView

class RecipientViewModel : FormControlViewModel(), SimpleValueProtocol, ComplexValueProtocol,
    ConstraintCheckProtocol {

    private lateinit var recipientList: List<Map<String, Any?>>//选择成员集合
    private lateinit var allRecipientList: CopyOnWriteArrayList<RecipientBean>//选择成员集合
    private lateinit var writeReport: WriteReportModel//提交model
    private lateinit var lastRecipientList: MutableList<WriteReportModel.RecipientList>//本次选择类型为非选择时传过来的数据

    /**
     * Starts as TYPE_UNSELECT, and jumpToActivity switches it to TYPE_RECIPIENT once the picker
     * returns a list; updateSelectedNodes uses it to decide which earlier selection to restore
     * into a rebuilt tree.
     */
    private var selectedType: Int = -1//-1非选择,-2选择
    /**
     * While true, list values reaching updateValueData replace recipientList instead of changing
     * the selection; RecipientClickCompletionCallback sets it back to false.
     */
    var isLoadingOptions = false//是否正在加载成员

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * All lateinit collections are created here, so no other method may touch them before initView
     * runs; writeReport is passed to the view through refresh at the end.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        recipientList = arrayListOf()
        lastRecipientList = mutableListOf()
        allRecipientList = CopyOnWriteArrayList<RecipientBean>()
        writeReport = WriteReportModel()

        val event = getEvent("onclicked")
        val loadEvent = getEvent("onload")
        // Only onload is run now; the onclicked event is handed to RecipientClickHandler for
        // later.
        execEvent2(loadEvent)

        val recipientClickListener = RecipientClickHandler(event, this, context)
        return RecipientView(context, null, 0, recipientClickListener).apply {
            setRecipientView(title, placeholder, isReadonly, isRequired)
            setViewObservable(this@RecipientViewModel)
            this@RecipientViewModel.behavior?.refresh(FormViewData(writeReport))
        }
    }

    /**
     * [updateValue:给控件赋值]
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {

    }

    /**
     * Accepts only a map value and a setter with properties, then forwards the entry stored under
     * setterMixture.keyName; for example keyName rows with the map {rows=[...]} forwards that
     * list.
     */
    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        if (!values.dataIsMap()) return

        val properties = setterMixture?.properties
        if (properties.isNullOrEmpty()) return

        val getProperties = values.convertToMap()
        if (getProperties == null) return

        val value = UpdateValue(getProperties[setterMixture?.keyName ?: ""])
        // setterMixture cannot be null here, because a null setter makes properties null and
        // returns above.
        updateValueData(value, setterMixture!!.properties)
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {}

    /**
     * [fetchValue:获取提交值]
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Builds a comma-joined id string, so selected nodes with user ids a and b give "a,b".
        var value = ""
        selectedNodes?.let {
            for (i in it.indices) {
                val data = it[i].data ?: continue
                value += data.userid ?: ""
                if (i != it.size - 1) {
                    value += ","
                }
            }
        }

        // Falls back to lastRecipientList only when no tree was ever built; an empty but non-null
        // selectedNodes yields an empty string.
        if (selectedNodes == null) {
            for (i in lastRecipientList.indices) {
                value += lastRecipientList[i].userid ?: ""
                if (i != lastRecipientList.size - 1) {
                    value += ","
                }
            }
        }
        return value
    }

    private fun updateValueData(values: UpdateValue, properties: List<SetterPropertyMixture>) {
        // Non-list or empty values return early, so an empty list clears neither recipientList nor
        // the current selection.
        if (!values.dataIsList()) return

        val getValues = values.convertToList()
        if (getValues.isNullOrEmpty()) return

        // In loading mode the list is kept raw for updateSelectedNodes and the view is not
        // redrawn.
        if (isLoadingOptions) {
            recipientList = getValues
            return
        } else {
            updateSelectedOption(getValues, properties)
        }
        updateView()
    }

    /**
     * Maps each row to a RecipientList, where a property's component name (userid, username,
     * orgname, positionname) picks which row key to read; missing or non-string values become
     * empty strings.
     */
    private fun updateSelectedOption(data: List<Map<String, Any?>>, properties: List<SetterPropertyMixture>) {
        val propertiesMap = mutableMapOf<String, String>()
        properties.map {
            propertiesMap[it.component] = it.keyName
        }
        // The previous selection is replaced, not merged.
        lastRecipientList.clear()
        data.forEach {
            val getdata = it
            val recipientList = WriteReportModel.RecipientList().apply {
                userid = getdata[propertiesMap["userid"]] as? String ?: ""
            }
            val userName = getdata[propertiesMap["username"]] as? String ?: ""
            val orgname = getdata[propertiesMap["orgname"]] as? String ?: ""
            val positionname = getdata[propertiesMap["positionname"]] as? String ?: ""
            // Empty parts and their dash are dropped: username X, orgname empty and positionname P
            // give X-P.
            recipientList.nameStation = userName + (if (orgname.isNullOrEmpty()) "" else "-$orgname") + (if (positionname.isNullOrEmpty()) "" else "-$positionname")
            lastRecipientList.add(recipientList)
        }
        writeReport.lastRecipientList = lastRecipientList
    }

    /**
     * Prefers the tree selection when it has nodes; otherwise shows the nameStation values of
     * writeReport.lastRecipientList joined by commas.
     */
    private fun updateView(){
        val view = this.behavior ?: return
        if (null != this.selectedNodes && this.selectedNodes!!.isNotEmpty()) {
            this.updateViewWithSelectModel(this.selectedNodes!!)
        } else {
            this.writeReport.lastRecipientList?.let {
                var userName = ""
                for (i in it.indices) {
                    userName += it.getOrNull(i)?.nameStation
                    if (i != it.size - 1) {
                        userName += ","
                    }
                }
                if (this.behavior is RecipientView) {
                    (this.behavior as RecipientView).setRecipientText(userName)
                }
            }
        }
    }

    //1.唤起接收人界面,2.创建所有接收人fullTree(一级部门为根节点),3.创建所有接收人allNode(所有节点,不含根节点)
    // 4.rootNode后台自动转换的根节点,每次从网络数据获取和文本控件选择判断转换成不同的根节点,selectedNodes选择我的数据接收人集合
    internal fun updateNodesAndJumpActivityTask() {
        // The progress dialog is opened only for an Activity context, while the close on the main
        // thread runs in either case.
        context?.let {
            if(it is Activity){
                ProgressDialog.Continue.open(it, translate(ApaasUtils.getResourcesString(R.string.upload_data_waiting)))

            }
        }

        // Tree building runs through Dispatcher.threadIfNeed and the picker opens only after it
        // finishes, so the picker receives the rebuilt nodes.
        Dispatcher.threadIfNeed {
            //1.创建所有接收人fullTree(一级部门为根节点)
            updateSelectedNodes()
            // 回到主线程关闭进度框并打开接收人界面
            Dispatcher.main {
                ProgressDialog.Continue.close()
                jumpToActivity()
            }
        }
    }

    /**
     * Synchronized so two overlapping builds cannot interleave clearing and filling
     * allRecipientList.
     */
    @Synchronized
    private fun updateSelectedNodes() {
        this.allRecipientList.clear()
        for (i in recipientList.indices) {
            // Rows without a parentorgid key are left out of the tree.
            if (!recipientList[i].containsKey("parentorgid")) {
                continue
            }
            val recipientBean = RecipientBean()
            recipientBean.organId = recipientList[i]["orgid"] as? String
            recipientBean.parentOrganId = recipientList[i]["parentorgid"] as? String
            recipientBean.userid = recipientList[i]["userid"] as? String
            recipientBean.avator = recipientList[i]["photo"] as? String
            recipientBean.name = recipientList[i]["username"] as? String
            recipientBean.station = recipientList[i]["positionname"] as? String
            recipientBean.positionID = recipientList[i]["position"] as? String
            recipientBean.organName = recipientList[i]["orgname"] as? String
            recipientBean.fullName = recipientList[i]["fullorgname"] as? String
            recipientBean.type = recipientList[i]["type"] as? String
            recipientBean.pinyin = recipientList[i]["pinyin"] as? String
            allRecipientList.add(recipientBean)
        }
        val rootNodeAndNodeList: RecipientListModel =
            RecipientConvertModel.getRootNodeAndNodeList(allRecipientList)
        rootNode = rootNodeAndNodeList.rootNode
        allRecipientNodes = rootNodeAndNodeList.allNodeList
        val tempNodeList = allRecipientNodes

        // Marks the earlier choice on the new nodes: the picker's previous result for
        // TYPE_RECIPIENT, or the pushed lastRecipientList for TYPE_UNSELECT.
        when (selectedType) {
            TYPE_RECIPIENT -> {
                RecipientConvertModel.updateSelectNodes(selectedNodes, tempNodeList)
            }

            TYPE_UNSELECT -> {
                    RecipientConvertModel.updateSelectNodesByLastSelect(
                    lastRecipientList,
                        allRecipientNodes
                    )
            }
        }

        // selectedNodes is read back from rootNode instead of kept as before, so it follows the
        // newly built tree.
        selectedNodes = RecipientConvertModel.getSelectNodes(rootNode)//更新 selectedNodes
    }

    /**
     * Null until updateSelectedNodes first runs; fetchValue treats a null selectedNodes as no tree
     * built yet.
     */
    private var allRecipientNodes: List<Node<RecipientBean>>? = null
    private var selectedNodes: List<Node<RecipientBean>>? = null//选择接收人时集合
    private var rootNode: Node<RecipientBean>? = null

    /**
     * A null result from the picker leaves type, selection and view unchanged; a list is sorted
     * with NodePinyinComparator, stored and shown.
     */
    internal fun jumpToActivity() {
        ActivityInnerService.startInnerActivity(this.context, this.allRecipientNodes, this.selectedNodes, this.rootNode,
                { nodeList: MutableList<Node<RecipientBean>>? ->
                    if (nodeList != null) {
                        this.selectedType = TYPE_RECIPIENT
                        this.selectedNodes = this.updateSelectNodes(nodeList)
                        this.updateViewWithSelectModel(this.selectedNodes ?: listOf())
                    }
                }, "", "")
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private fun updateSelectNodes(node: MutableList<Node<RecipientBean>>): MutableList<Node<RecipientBean>>{
        Collections.sort<Node<RecipientBean>>(node, NodePinyinComparator())
        return node
    }

    /**
     * Each call looks the view up again and is skipped when it is not a RecipientView;
     * tvRecipientSetText runs last, after ids, nodes and type are set.
     */
    private fun updateViewWithSelectModel(nodeList: List<Node<RecipientBean>>) {
        (this.getView(this.context) as? RecipientView)?.setOrganSelectRecipientId(nodeList)
        (this.getView(this.context) as? RecipientView)?.setOrganSelectedRecipient(nodeList)
        (this.getView(this.context) as? RecipientView)?.setSelectType(this.selectedType)
        (this.getView(this.context) as? RecipientView)?.tvRecipientSetText()
    }

    companion object {
        /**
         * These values match the -1 and -2 convention noted on selectedType.
         */
        private const val TYPE_RECIPIENT = -2
        private const val TYPE_UNSELECT = -1
    }
}
