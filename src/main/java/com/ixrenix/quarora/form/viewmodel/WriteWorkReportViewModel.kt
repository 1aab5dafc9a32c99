/*
 * Backs a work-report form control: initView fires the template and last-recipient events and
 * builds a WriteWorkReportView whose listener fires the submit and recipient-fetch events. Server
 * replies come back through updateValue, where the requestReceiver flag decides whether a payload
 * is the full recipient list or report and last-recipient data parsed into writeReport for the
 * view. After recipients load, updateSelectNodes builds a node tree and jumpActivity opens the
 * picker, whose callback sorts the choice and writes it back to the view. fetchValue packs the
 * template type and submitModel under the getter's key.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.view.View
import android.widget.Toast
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.WriteWorkReportBean
import com.ixrenix.quarora.util.ApaasUtils
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import ixrenix.quarora.workreports.ActivityInnerService
import ixrenix.quarora.workreports.model.RecipientConvertModel
import ixrenix.quarora.workreports.model.WriteReportModel
import ixrenix.quarora.workreports.recipient.Node
import ixrenix.quarora.workreports.recipient.NodePinyinComparator
import ixrenix.quarora.workreports.recipient.model.RecipientBean
import ixrenix.quarora.workreports.view.WriteWorkReportView

class WriteWorkReportViewModel : FormControlViewModel(), SimpleValueProtocol, ComplexValueProtocol {
    /**
     * Latest list of row maps from updateValue; recipient rows and report rows both land here, and
     * updateSelectNodes and updateData read it.
     */
    private var resultList: List<Map<String, Any?>>? = null
    private lateinit var writeReport : WriteReportModel
    internal lateinit var mContext: Context
    private lateinit var allRecipientList : CopyOnWriteArrayList<RecipientBean>
    private var rootNode : Node<RecipientBean>? = null
    private var allRecipientNodes : List<Node<RecipientBean>>? = null
    private var selectNodes : List<Node<RecipientBean>>? = null
    private lateinit var lastRecipientList : MutableList<WriteReportModel.RecipientList>
    /**
     * Template type: set from the bean in setModel or by updateValue on "1", "2" or "3", passed to
     * the view when it is built, and sent as "templettype".
     */
    private var type = -1
    /**
     * Stays TYPE_UNSELECT until the user confirms a picker selection; updateSelectNodes uses it to
     * pick where preselection comes from.
     */
    private var selectType = -1
    /**
     * When true, the next map payload in updateValue is read as the full recipient list; it is
     * cleared only once a non-empty list arrives.
     */
    private var requestReceiver = false

    private var submitModel : WriteReportModel.SubmitReportModel? = null

    override fun initView(context: Context): FormViewBehavior<*> {
        mContext = context
        writeReport =  WriteReportModel()
        allRecipientList = CopyOnWriteArrayList<RecipientBean>()
        lastRecipientList = mutableListOf<WriteReportModel.RecipientList>()
        submitModel = WriteReportModel.SubmitReportModel()

        // Both events fire before the view exists; their replies reach updateValue, which
        // refreshes the behavior only when it is non-null.
        this.execEvent2(this.getEvent("getWorkReportTemplate"))
        this.execEvent2(this.getEvent("getLastRecipient"))

        return WriteWorkReportView(context, type, object : WriteWorkReportView.WriteReportListener {
            override fun submitNewReport(submitReportModel: WriteReportModel.SubmitReportModel) {
                // Stored before the event fires, because fetchValue builds the submitted map from
                // submitModel.
                submitModel = submitReportModel;
                this@WriteWorkReportViewModel.execEvent2(this@WriteWorkReportViewModel.getEvent("submitDailyWorkReport"))
            }

            override fun onRecipientClick(view: View) {
                // Must be set before the event so its reply is routed to the recipient branch of
                // updateValue.
                requestReceiver=true
                this@WriteWorkReportViewModel.execEvent2(this@WriteWorkReportViewModel.getEvent("getAllRecipient"),object: EventCompletionCallback{
                    override fun handler(result: Boolean) {
                        if(!result){
                            Toast.makeText(mContext,translate(ApaasUtils.getResourcesString(R.string.error_get_serverdata)),Toast.LENGTH_SHORT).show()
                        }else{
                            // Only on success; the tree is built and the picker opened from the
                            // stored resultList.
                            updateNodesAndJumpActivityTask()
                        }
                    }
                })
            }
        })
    }

    internal fun updateNodesAndJumpActivityTask() {
        // updateSelectNodes runs inside Dispatcher.threadIfNeed, and jumpActivity runs only after
        // it finishes, inside Dispatcher.mainIfNeed.
        Dispatcher.threadIfNeed {
            updateSelectNodes()
            Dispatcher.mainIfNeed {
                jumpActivity()
            }
        }
    }

    @Synchronized
    private fun updateSelectNodes() {
        // A null or empty resultList keeps the previous allRecipientList; otherwise it is rebuilt
        // from scratch, and rows without "parentorgid" are skipped.
        if (resultList?.isEmpty()==false) {
            allRecipientList.clear()
            for (i in 0 until resultList!!.size){
                val data = resultList!![i] as MutableMap<*, *>
                if(data.containsKey("parentorgid")){
                    val recipientBean= RecipientBean()
                    recipientBean.organId= data["orgid"] as? String
                    recipientBean.parentOrganId= data["parentorgid"] as? String
                    recipientBean.userid= data["userid"] as? String
                    recipientBean.avator=data["photo"] as? String
                    recipientBean.name=data["username"] as? String
                    recipientBean.station=data["positionname"] as? String
                    recipientBean.organName = data["orgname"] as? String
                    recipientBean.fullName=data["fullorgname"] as? String
                    recipientBean.type=data["type"] as? String
                    recipientBean.pinyin=data["pinyin"] as? String
                    allRecipientList.add(recipientBean)
                }
            }
        }

        // The tree is rebuilt on every call, so selection must be reapplied to the new node
        // objects below.
        val recipientListModel = RecipientConvertModel.getRootNodeAndNodeList(allRecipientList)
        rootNode= recipientListModel.rootNode
        allRecipientNodes= recipientListModel.allNodeList
        // First opening preselects from the last-used recipients; after a pick, the previous
        // selectNodes are matched onto the new tree.
        if (selectType == TYPE_UNSELECT){
            RecipientConvertModel.updateSelectNodesByLastSelect(lastRecipientList,allRecipientNodes)
        }else if (selectType == TYPE_RECIPIENT){
            RecipientConvertModel.updateSelectNodes(selectNodes,allRecipientNodes)
        }
        // The final selection is read back from the tree, so it reflects whichever preselection
        // was applied.
        selectNodes= RecipientConvertModel.getSelectNodes(rootNode)
    }

    /**
     * Opens the picker with the current tree and selection; its callback sets TYPE_RECIPIENT,
     * sorts the returned nodes and pushes them to the view.
     */
    internal fun jumpActivity() {
        ActivityInnerService.startInnerActivity(context, allRecipientNodes, selectNodes, rootNode, { nodes: List<Node<RecipientBean>> ->
            selectType = TYPE_RECIPIENT
            selectNodes=updateSelectNodes(nodes)
            (getView(context) as WriteWorkReportView).setOrganSelectRecipientId(selectNodes)
            (getView(context) as WriteWorkReportView).setOrganSelectedRecipient(selectNodes)
            (getView(context) as WriteWorkReportView).setSelectType(selectType) //已选人信息
            (getView(context) as WriteWorkReportView).tvRecipientSetText()
        },"","")

    }

    // Sorts the given list in place by pinyin and returns it
    private fun updateSelectNodes(node: List<Node<RecipientBean>>):List<Node<RecipientBean>> {
        val nodeList = node
        Collections.sort(nodeList, NodePinyinComparator())
        return nodeList
    }

    /**
     * Rows holding "workreportsummary" fill the previous report fields; other rows without
     * "parentorgid" become last recipients appended to lastRecipientList, which is never cleared
     * here.
     */
    private fun updateData(mapList:List<Map<String, Any?>>){
        for (i in 0 until mapList.size){
            val map = mapList[i]
            if(map.containsKey("workreportsummary")){
                writeReport.reportId = map["workreportid"] as? String ?: ""
                writeReport.lastplan = map["workreportplan"] as? String ?: ""
                writeReport.preSummary = map["workreportsummary"] as? String ?: ""
            }else if(!map.containsKey("parentorgid")) {
                val recipientList = WriteReportModel.RecipientList()
                recipientList.userid = map["userid"] as? String
                // Missing values become empty strings so they drop out of the joined label.
                val userName: String = if (map["username"] != null) map["username"].toString() else ""
                val orgName: String = if (map["orgname"] != null) map["orgname"].toString() else ""
                val position: String? = if (map["position"] != null) map["position"] as? String else ""

                val nameStation = mutableListOf<String>()
                if (userName.isNotEmpty()) {
                    nameStation.add(userName)
                }
                if (orgName.isNotEmpty()) {
                    nameStation.add(orgName)
                }
                if (!position.isNullOrEmpty()) {
                    nameStation.add(position)
                }
                // Non-empty parts are joined with "-": user "U", org "O" and empty position give
                // "U-O".
                recipientList.nameStation = nameStation.joinToString("-")
                lastRecipientList.add(recipientList)
                // Assigned only when the row index is the last index of resultList, so a list
                // ending in a summary row leaves writeReport.lastRecipientList unset.
                if (resultList?.size == i + 1) {
                    writeReport.lastRecipientList = lastRecipientList
                }
            }
        }
    }

    /**
     * The value is reduced to its string form; the component is passed along but not used.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        updateValue(propertyMixture?.component,value?.toString())
    }

    private fun updateValue(component: String?, value: String?) {
        // Any other value, including null, leaves type unchanged.
        when(value){
            "1"->{type=1}
            "2"->{type=2}
            "3"->{type=3}
        }

    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        // Non-map payloads are ignored; the inner value is looked up by the setter's keyName, or
        // by "" when there is none.
        if (!value.dataIsMap()) return
        val mapResult = value.convertToMap() ?: return
        val updateValue = UpdateValue(mapResult[setterMixture?.keyName ?: ""])
        if(requestReceiver){
            // Recipient replies only store the list; the view is not refreshed in this branch.
            val list = updateValue.convertToList() ?: return
            if (list.isEmpty()) return
            resultList = list
            requestReceiver=false
        }else{

            // A single map is wrapped into a one-element list so updateData treats it like a list
            // reply.
            if (updateValue.dataIsMap()) {
                updateValue.convertToMap()?.let { map ->
                    resultList = listOf(map)
                    updateData(resultList!!)
                }
            }
            // A list reply replaces resultList; an empty list returns before the view refresh.
            if(updateValue.dataIsList()){
                val list = updateValue.convertToList() ?: return
                if (list.isEmpty()) return
                resultList = list
                val item = list.first()
                updateData(resultList!!)
            }
            // The view is redrawn from writeReport after either reply shape has been parsed.
            if (behavior!=null){
                this.behavior.refresh(FormViewData(writeReport))
            }
        }
    }

    /**
     * Example: type 2 and a submitModel with only workreportid "r" gives {key: {templettype: "2",
     * workreportid: "r", others ""}}.
     */
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val results = mutableMapOf<String, Any>()
        var reportBean :MutableMap<String,String> = mutableMapOf()
        // Still "-1" when neither setModel nor updateValue has set a type.
        reportBean["templettype"] = "" + type
        submitModel?.let {
            reportBean["workreportid"] = it.workreportid?:""
            reportBean["workreportsummary"] = it.workreportsummary?:""
            reportBean["workreportplan"] = it.workreportplan?:""
            reportBean["workreporttype"] = it.workreporttype?:""
            reportBean["timerange"] = it.timerange?:""
            reportBean["sendUserList"] = it.sendUserList?:""
        }
        val key:String = getterMixture?.keyName?:""
        results[key] = reportBean
        return FetchedValue(results)
    }

    /**
     * Always the empty string.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?):String {
        return ""
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // The model must be a WriteWorkReportBean; null or any other type fails the cast.
        type = (model as WriteWorkReportBean).workReportType
    }

    /**
     * Values compared against selectType; TYPE_UNSELECT matches its initial value.
     */
    companion object {
        private const val TYPE_UNSELECT = -1
        private const val TYPE_RECIPIENT = 2
    }
}
