/*
 * Backs a form control for picking one member, or several, from an organisation tree that is
 * loaded through business requests. viewDidLoad requests the organisation list, builds org nodes
 * from it and then loads the members of the first root org. Later org expansions and searches come
 * back from the view through a request listener. A value arrives as JSON member ids and is kept as
 * default ids; a lookup by member id turns those ids into the member nodes shown as the selection.
 * Choices made in the view arrive through selectListener, and fetchValue turns the selection back
 * into an id or a JSON id array. The node list and both node maps are pushed to the view, and to
 * the picker activity reached through MemberPickerService, after each result.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormMemberPickerBean
import com.ixrenix.apaas.widget.view.memberpicker.FormMemberPickerView
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerService
import com.ixrenix.apaas.widget.view.memberpicker.RequestType
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.generator.TreeDataGenerator
import com.ixrenix.apaas.widget.view.memberpicker.listener.MemberPickerSelectListener
import com.ixrenix.apaas.widget.view.memberpicker.listener.OnMultiDelListener

/**
 * Single or multi mode is set from the model's scene in setModel, and every value path branches on
 * it, so the single fields and the multi fields are never used together.
 */
class FormMemberPickerViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol,
    ConstraintCheckProtocol {

    /**
     * 如果为true，表示多选，否则为单选
     */
    private var multiSelectAble = false

    /**
     * 当为单选时，设置的默认选中的id，可能不是最终选中的id
     */
    private var singleDefaultSelectId: String? = null

    /**
     * 当为多选时，设置的默认选中的id列表，可能不是最终选中的id列表
     */
    private var multiDefaultSelectIds = mutableListOf<String>()

    /**
     * 搜索属性，为1/0
     */
    private var searchable: String? = null

    /**
     * 当为单选时，表明选中的结果，刚开始时为从默认值获得的结果，经initView(因为该方法会绑定listens)之后，该参数会改变，变成用户选中的结果
     */
    private var realSingleSelectNode: Node? = null

    /**
     * 当为多选时，表明选中的结果，刚开始时为从默认值获得的结果，经initView(因为该方法会绑定listens)之后，该参数会改变，变成用户选中的结果
     */
    private var realMultiSelectNodes: List<Node> = ArrayList()

    /**
     * 绑定当前控件的页面的节点
     */
    private var nodes: List<Node> = ArrayList()

    /**
     * key为orgstructid，展示当前控件的页面的组织相关的内存
     */
    private val orgNodeMap = mutableMapOf<String, Node>()

    /**
     * Member nodes keyed by member id and filled by TreeDataGenerator.addMemberNode. Default ids
     * and cached values are looked up here, so a default can only show once its member has been
     * loaded into this map.
     */
    private val memberNodeMap = mutableMapOf<String, Node>()

    /**
     * 记录已经发送请求的组织
     */
    private var orgStructIdRequestMap = mutableMapOf<String, Boolean>()

    /**
     * Writes only fields marked with Expose and keeps nulls. It reads the single id value and
     * writes the multi id array, while reading a multi-select list uses a plain Gson instance.
     */
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create()


    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Throws ClassCastException when the model is not a FormMemberPickerBean.
     */
    private val theModel: FormMemberPickerBean get() = model as FormMemberPickerBean

    /**
     * If the scene matches neither picker value, multiSelectAble keeps its previous value, which
     * starts as false.
     */
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        model as FormMemberPickerBean
        this.searchable = model.searchable
        if (model.scene == FormMemberPickerBean.SCENE.PICKER.value) {
            multiSelectAble = false
        }
        if (model.scene == FormMemberPickerBean.SCENE.PICKERMULTI.value) {
            multiSelectAble = true
        }
    }

    /**
     * Builds a new view with the same settings as viewDidLoad and translates the placeholder. Both
     * listeners are attached so that user selections and deletions flow back into this model.
     */
    override fun initView(context: Context?): FormViewBehavior<*> {
        return FormMemberPickerView.Builder().setContext(context)
            .setMultiSelectAble(multiSelectAble)
            .setSearchAble("1" == searchable)
            .setPlaceholder(placeholder?.translate())
            .setRequire(isRequired)
            .setReadonly(isReadonly)
            .setTitle(title)
            .setUiMode(mode)
            .setDisplaySetting(theModel.displaySetting)
            .setOnDataTreeSelectListener(selectListener)
            .setOnMultiDelListener(onMultiDelListener)
            .create()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // viewReuse applies these settings to the existing view instead of creating one. Unlike
        // initView, the placeholder is passed without translate.
        val view = FormMemberPickerView
            .Builder()
            .setMultiSelectAble(multiSelectAble)
            .setSearchAble("1" == searchable)
            .setPlaceholder(placeholder)
            .setRequire(isRequired)
            .setReadonly(isReadonly)
            .setTitle(title)
            .setUiMode(mode)
            .setDisplaySetting(theModel.displaySetting)
            .setOnDataTreeSelectListener(selectListener)
            .setOnMultiDelListener(onMultiDelListener)
            .viewReuse(formViewBehavior as FormMemberPickerView?)

        // Starts the chain of org list first, then root org members. The listener set below serves
        // only the requests that the view starts later.
        requestOrg()

        view.setBizRequestListener(object : FormMemberPickerView.BizRequestListener {
            override fun isRepeatRequest(orgStructId: String?): Boolean {
                // A null org id from the view throws here.
                return this@FormMemberPickerViewModel.isRepeatRequest(orgStructId!!)
            }

            override fun requestMembers(
                searchKey: String?,
                orgStructId: String?,
                orgLimit: String?,
                requsetType: RequestType?,
            ) {
                // Every argument is asserted non-null, so the view has to pass empty strings
                // rather than null for an unused search key or org limit.
                this@FormMemberPickerViewModel.requestMembers(
                    searchKey!!,
                    orgStructId!!,
                    orgLimit!!,
                    requsetType!!
                )
            }
        })
    }

    /**
     * The value is expected as a JSON string of ids. Any other type becomes null, which only
     * redraws the current selection.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        setDefaultSelectValue(value as? String)
    }

    /**
     * Handled exactly like updateValue.
     */
    override fun updateOption2(setterMixture: SetterMixture?, value: UpdateValue?) {
        setDefaultSelectValue(value as? String)
    }

    /**
     * Example: members a and b in multi mode give ["a","b"], member a in single mode gives a, and
     * no selection gives an empty string in either mode.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return if (multiSelectAble) {
            getMultiSelectValues()
        } else {
            getSingleSelectValues()
        }
    }

    /**
     * Shows the check result on the bound view, then calls onViewHeightChange.
     */
    override fun setCheckResult(isLegal: Boolean, failedMsg: String?) {
        super<ConstraintCheckProtocol>.setCheckResult(isLegal, failedMsg)
        val view = behavior as? FormMemberPickerView
        view?.refreshViewAfterValidate(isLegal, failedMsg)
        onViewHeightChange()
    }

    /**
     * Replaces the org tree. The org map and the record of requested orgs are cleared so that each
     * org can be requested again against the new nodes. Only single mode takes a preselected node
     * from the generator; multi mode keeps realMultiSelectNodes. A null result changes nothing,
     * and a null generator result still pushes the old nodes to the view.
     */
    private fun setOrgResult(result: List<Map<String, Any?>>?) {
        if (null != result) {
            if (multiSelectAble) {
                val nodeResult = TreeDataGenerator.createOrgNode(result)
                if (nodeResult != null) {
                    orgNodeMap.clear()
                    orgNodeMap.putAll(nodeResult.orgNodeMap)
                    orgStructIdRequestMap.clear()
                    nodes = nodeResult.allNodes
                    updateFirstPageMultiSelectText()
                }
            } else {
                val nodeResult = TreeDataGenerator.createOrgNode(result)
                if (nodeResult != null) {
                    orgNodeMap.clear()
                    orgNodeMap.putAll(nodeResult.orgNodeMap)
                    orgStructIdRequestMap.clear()
                    nodes = nodeResult.allNodes
                    realSingleSelectNode = nodeResult.singleSelectNode
                    updateFirstPageSingleSelectText()
                }
            }
            setPageAllNodes(nodes)
        }

    }


    /**
     * Handles members returned for an org expansion or a search. New member nodes are merged into
     * memberNodeMap and nodes, and the main view gets the whole tree again. Single mode resolves
     * its default id once more, because that member may just have arrived. For ORGID the picker
     * activity gets the full list plus the added nodes under orgStructId; for SEARCH it gets only
     * the added nodes as search results.
     */
    private fun setSelectMemberResult(
        orgStructId: String?,
        result: Map<String, Any?>?,
        requsetType: RequestType,
    ) {
        if (null != result) {
            // A result without a member entry is ignored and the views stay as they were.
            val members = result["member"]
            if (null != members) {
                val addNodeList =
                    TreeDataGenerator.addMemberNode(
                        memberNodeMap,
                        orgNodeMap,
                        nodes,
                        members as List<Map<String, Any>>,
                    )
                setPageAllNodes(nodes)
                //设置首页选中的值
                if (multiSelectAble) {
                    updateFirstPageMultiSelectText()
                } else {
                    realSingleSelectNode = memberNodeMap[singleDefaultSelectId]
                    updateFirstPageSingleSelectText()
                }
                //刷新二級三级UI
                if (requsetType == RequestType.ORGID) {
                    MemberPickerService.getMemberPickerActivityInstance()?.also {
                        it.setAllNodes(nodes)
                    }
                    MemberPickerService.getMemberPickerActivityInstance()?.also {
                        it.addNodes(addNodeList, orgStructId ?: "")
                    }
                }
                //刷新搜索UI
                if (requsetType == RequestType.SEARCH) {
                    MemberPickerService.getMemberPickerActivityInstance()?.also {
                        it.setSearchNodes(addNodeList)
                    }
                }
            }
        }
    }

    /**
     * Handles the lookup by member id. The nodes are merged with the extra true flag, then the
     * default ids are turned into the selection. Ids that have no node in memberNodeMap are
     * dropped: defaults [a, x] with only a returned give a selection of just a.
     */
    private fun setSelectMemberResult(result: Map<String, Any?>?) {
        if (null != result) {
            val members = result["member"]
            if (null != members) {
                TreeDataGenerator.addMemberNode(
                    memberNodeMap,
                    orgNodeMap,
                    nodes, members as List<Map<String, Any>>, true
                )
                setPageAllNodes(nodes)

                //设置首页选中的值
                if (multiSelectAble) {
                    (realMultiSelectNodes as ArrayList<Node>).let {
                        // Rebuilt in place from the default ids, in their order.
                        it.clear()
                        multiDefaultSelectIds.forEach { id ->
                            val node = memberNodeMap[id]
                            node?.also { no ->
                                it.add(no)
                            }
                        }
                    }
                    updateFirstPageMultiSelectText()
                } else {
                    realSingleSelectNode = memberNodeMap[singleDefaultSelectId]
                    updateFirstPageSingleSelectText()
                }
                //刷新二級三级UI
                MemberPickerService.getMemberPickerActivityInstance()?.also {
                    it.setAllNodes(nodes)
                }

                //刷新UI
                MemberPickerService.getMemberPickerActivityInstance()?.also {
                    it.refreshUI()
                }
            }
        }
    }

    /**
     * Pushes the single selection to the view when one is bound. The height change is reported
     * even without a view.
     */
    private fun updateFirstPageSingleSelectText() {
        (behavior as? FormMemberPickerView)?.also {
            it.setSingleSelectNode(realSingleSelectNode)
        }
        onViewHeightChange()
    }

    /**
     * Multi-select counterpart of updateFirstPageSingleSelectText.
     */
    private fun updateFirstPageMultiSelectText() {
        (behavior as? FormMemberPickerView)?.also {
            it.setMultiSelectNodes(realMultiSelectNodes)
        }
        onViewHeightChange()
    }


    /**
     * Pushes the tree and both maps to the view. Does nothing when no FormMemberPickerView is
     * bound.
     */
    private fun setPageAllNodes(nodes: List<Node>) {
        (behavior as? FormMemberPickerView)?.also {
            it.setNodes(nodes)
        }
        (behavior as? FormMemberPickerView)?.also {
            it.setOrgNodeMap(orgNodeMap)
        }
        (behavior as? FormMemberPickerView)?.also {
            it.setMemberNodeMap(memberNodeMap)
        }
    }


    /**
     * 控件刚初始化的时候请求组织
     */
    private fun requestOrg() {
        // Sends pl_orgstruct with an empty parent id, an empty name and a status of 1.
        val bizData = FetchedValue()
        val orgData = mutableMapOf<String, Any>()
        orgData["parentorgstructid"] = ""
        orgData["orgname"] = ""
        orgData["status"] = "1"
        bizData.appendBizData(mutableMapOf("pl_orgstruct" to orgData))
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "110000000000000000",
            bizData,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    // Results that arrive after the hosting activity is finishing or destroyed, or
                    // when there is no context, are dropped.
                    if (isActivityDestroy()) {
                        return
                    }
                    // A missing or mistyped pl_orgstruct entry becomes null, which setOrgResult
                    // ignores. Member loading still starts and returns at once if nodes is empty.
                    val orgs = result["pl_orgstruct"] as? List<Map<String, Any?>>
                    setOrgResult(orgs)
                    requestFirstLevelMembers()
                }

                override fun failHandler(e: Exception) {
                    super.failHandler(e)
                }

            })
    }

    /**
     * 请求一级成员,orgstructid会设置为根节点的orgstructid
     */
    private fun requestFirstLevelMembers() {
        // Without org nodes there is no root to load.
        if (nodes.isEmpty()) {
            return
        }
        // Only the first root node found is loaded; the labelled run lets forEach stop there. The
        // node is marked as requesting before its members are requested.
        run breaking@{
            nodes.forEach {
                if (it.isRoot) {
                    it.setRequestIng(true)
                    val orgstructid = it.orgstructid
                    requestMembers("", orgstructid, "", RequestType.ORGID)
                    return@breaking
                }
            }
        }
    }

    /**
     * ORGID requests go out once per org. The org id is recorded after the request is sent, and
     * later ORGID calls for it return early until setOrgResult clears the record. Search requests
     * are never skipped, and includechild is always sent as 0.
     */
    private fun requestMembers(
        searchKey: String,
        orgStructId: String,
        orgLimit: String,
        requsetType: RequestType,
    ) {
        //如果是orgid获取人员的类型，并且已经请求过数据，则不继续请求
        if (requsetType == RequestType.ORGID && orgStructIdRequestMap.containsKey(orgStructId)) {
            return
        }
        val bizData = FetchedValue()
        val member = mutableMapOf<String, Any>()
        member["searchkey"] = searchKey
        member["orgstructid"] = orgStructId
        member["orglimit"] = orgLimit
        member["includechild"] = "0"
        bizData.appendBizData(mutableMapOf("member" to member))

        BusinessModelActor.execBizRequest2(
            null,
            "",
            "1273067686762516579",
            bizData,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    if (isActivityDestroy()) {
                        return
                    }
                    //orgid成员请求结束，设置当前组织的请求状态为false
                    if (requsetType == RequestType.ORGID) {
                        // Clears the requesting flag on the org node before the results are
                        // merged.
                        val node = orgNodeMap[orgStructId]
                        node?.setRequestIng(false)
                    }

                    setSelectMemberResult(orgStructId, result, requsetType)
                }

                override fun failHandler(es: Exception) {
                    super.failHandler(es)
                    // Clears the requesting flag just as on success.
                    if (requsetType == RequestType.ORGID) {
                        val node = orgNodeMap[orgStructId]
                        node?.setRequestIng(false)
                    }
                    //不成功，刷新UI，将加载的节点加载改为普通节点
                    MemberPickerService.getMemberPickerActivityInstance()?.also {
                        it.refreshUI()
                    }
                }
            })
        // Recorded right after sending, so a second expansion while the request is in flight is
        // also skipped.
        if (requsetType == RequestType.ORGID) {
            orgStructIdRequestMap.put(orgStructId, true)
        }
    }

    /**
     * Turns default ids into member nodes; a null or empty list sends nothing. The body is a
     * member list with one memberid map per id, so ids [a, b] give [{memberid: a}, {memberid: b}].
     */
    private fun requestMemberById(memberIds: List<String>?) {
        if (memberIds.isNullOrEmpty()) {
            return
        }
        val bizData = FetchedValue()
        val bizMaps = mutableMapOf<String, Any>()
        val members = mutableListOf<Any>()
        for (memberId in memberIds) {
            val member = mutableMapOf<String, Any>()
            member["memberid"] = memberId
            members.add(member)
        }
        bizMaps["member"] = members
        bizData.appendBizData(bizMaps)
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "1274970568101335138",
            bizData,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    if (isActivityDestroy()) {
                        return
                    }
                    setSelectMemberResult(result)
                }

                override fun failHandler(es: Exception) {
                    super.failHandler(es)
                }

            })

    }


    /**
     * Before the cached value is applied, earlier defaults are unchecked in memberNodeMap and the
     * selection is emptied. The new value therefore replaces the old one rather than adding to it.
     */
    override fun setCacheValue(cacheValueInfo: CacheValueInfo?) {
        val value = cacheValueInfo?.value
        //清空之前的默认选定值
        if (multiSelectAble) {
            multiDefaultSelectIds.forEach {
                val node = memberNodeMap.get(it)
                node?.setChecked(false)
            }
            multiDefaultSelectIds.clear()
            (realMultiSelectNodes as ArrayList<Node>).clear()
        } else {
            singleDefaultSelectId?.also {
                val node = memberNodeMap.get(it)
                node?.setChecked(false)
            }
            singleDefaultSelectId = null
            realSingleSelectNode = null
        }
        //初始化默认选定值
        setDefaultSelectValue(cacheValueInfo?.value)
    }

    /**
     * 初始化默认选定值
     */
    private fun setDefaultSelectValue(value: String?) {
        // An empty or null value keeps the current selection and only redraws it.
        if (TextUtils.isEmpty(value)) {
            if (multiSelectAble) {
                updateFirstPageMultiSelectText()
            } else {
                updateFirstPageSingleSelectText()
            }
        } else {
            // Malformed JSON is caught and printed. In multi mode the old default ids have already
            // been cleared by then, while realMultiSelectNodes is kept.
            try {
                if (multiSelectAble) {
                    multiDefaultSelectIds.clear()
                    val theValue = Gson().fromJson<List<String>>(
                        value,
                        object : TypeToken<List<String>>() {}.type
                    )
                    // Example: ["a","b"] becomes defaults a and b, with one request for both.
                    multiDefaultSelectIds = theValue.toMutableList()
                    requestMemberById(multiDefaultSelectIds)
                } else {
                    // Read as a JSON string, so "a" gives default id a and one lookup for it.
                    singleDefaultSelectId = gson.fromJson(value, String::class.java)
                    singleDefaultSelectId?.also {
                        val memList = ArrayList<String>()
                        memList.add(it)
                        requestMemberById(memList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * After the read-only flag changes, the current selection is pushed to the view again.
     */
    override fun setReadonly(readonly: String?) {
        super.setReadonly(readonly)
        if (multiSelectAble) {
            updateFirstPageMultiSelectText()
        } else {
            updateFirstPageSingleSelectText()
        }
    }

    /**
     * 获得多个选择值的json，若无选择，则为空字符串
     */
    private fun getMultiSelectValues(): String {
        //原生端没有选择
        if (realMultiSelectNodes == null || realMultiSelectNodes!!.isEmpty()) {
            return ""
        }
        val memList = ArrayList<String>()
        for (node in realMultiSelectNodes!!) {
            val memberid = node.memberid
            memList.add(memberid)

        }
        // Example: nodes for members a and b give ["a","b"], in selection order.
        return gson.toJson(memList)
    }


    /**
     * No selected node gives an empty string.
     */
    private fun getSingleSelectValues(): String {
        val value = realSingleSelectNode?.memberid
        return value ?: ""
    }

    /**
     * Receives the view's selection. A non-empty list replaces the selection; single mode keeps
     * the first node and stores its id as the default, so later member loads resolve back to it. A
     * null or empty list clears both the defaults and the selection. Every call ends with
     * valueDidChange.
     */
    private val selectListener = object : MemberPickerSelectListener {
        override fun onSelect(selectNodes: List<Node>?) {
            if (selectNodes != null && selectNodes.isNotEmpty()) {
                if (multiSelectAble) {
                    realMultiSelectNodes = selectNodes
                    updateFirstPageMultiSelectText()
                } else {
                    realSingleSelectNode = if (selectNodes.isEmpty()) null else selectNodes[0]
                    singleDefaultSelectId = realSingleSelectNode?.memberid
                    updateFirstPageSingleSelectText()
                }

            } else {
                if (multiSelectAble) {
                    multiDefaultSelectIds.clear()
                    (realMultiSelectNodes as? ArrayList<Node>)?.clear()
                    updateFirstPageMultiSelectText()
                } else {
                    singleDefaultSelectId = null
                    realSingleSelectNode = null
                    updateFirstPageSingleSelectText()
                }

            }
            valueDidChange()
        }
    }

    /**
     * Reports only height and value changes. The deleted node is not removed from any list held
     * here.
     */
    private val onMultiDelListener = object : OnMultiDelListener {
        override fun onDelete(node: Node) {
            onViewHeightChange()
            valueDidChange()
        }
    }

    /**
     * True once an ORGID request for this org has been sent since the last org reload.
     */
    fun isRepeatRequest(orgStructId: String): Boolean {
        return orgStructIdRequestMap.containsKey(orgStructId)
    }

    /**
     * A context that is not an Activity counts as alive. Only a null context or a finishing or
     * destroyed Activity counts as destroyed.
     */
    fun isActivityDestroy(): Boolean {
        context?.also { activity ->
            if (activity is Activity) {
                if (activity.isFinishing) {
                    return true
                }
                if (activity.isDestroyed) {
                    return true
                }
            }
        }
        return context == null
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_CHANGE
    }


}
