/*
 * Backs an approval detail screen by reading process and task ids from the launching Intent,
 * loading the process detail and opening its bound form page. It then routes each approval action
 * to step objects that share one ApprovalManager. Calls must come in order: initDetailData, then
 * initData, then loadForm, then startNextStep or startAbortPageStep. Those last two read the
 * form's submit value and store approvalOpinion and bizValue, which the later apply, withdraw,
 * comment, hasten and share calls need. Rollback helpers read the shared
 * ApprovalCache.personDescri, and instances are reused per code through the companion cache.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.newapproval.prepareExceASubmitAction
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.Choice
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.model.person.Person
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOpinion
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.step.HandlePersonStep
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.step.NextApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PredictApplyStep
import com.ixrenix.apaas.engine.newapproval.step.ReviewApplyStep
import com.ixrenix.apaas.engine.newapproval.step.RollbackApplyStep
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class DetailViewModel {
    /**
     * Set only by the success path of initData; reading it earlier throws because it is lateinit.
     * Many getters below depend on it.
     */
    lateinit var processDetail: ProcessDetail
        private set

    /**
     * These ids are filled by initDetailData, with a missing extra stored as an empty string. They
     * are passed as-is to the detail query and the fallback-node query.
     */
    private lateinit var processInstanceId: String
    private lateinit var taskKey: String
    private lateinit var taskId: String
    private lateinit var processDefineId: String
    lateinit var applyUserCode: String
    lateinit var processInstanceName: String
    lateinit var statusName: String
    private lateinit var flowType: String

    /**
     * Holds the form page bound by loadForm. The submit paths dereference it with !!, so loadForm
     * must have run before them.
     */
    internal var page: FormPage2? = null

    private val approvalManager = ApprovalManager()
    /**
     * All step objects share approvalManager. Later calls read state they keep, such as
     * reviewApplyStep.processDetail and predictApplyStep.personDescri.
     */
    var reviewApplyStep = ReviewApplyStep(approvalManager)
    private var predictApplyStep: PredictApplyStep = PredictApplyStep(approvalManager)
    private var rollbackApplyStep: RollbackApplyStep = RollbackApplyStep(approvalManager)
    private var nextApplyStep = NextApplyStep(approvalManager)
    private var handlePersonStep = HandlePersonStep()

    /**
     * Chosen choice and comments for the pending action. It is written by switchAddAndAgree,
     * startAbortPageStep and startNextStep, and is required non-null by every apply method.
     */
    private var approvalOpinion: ApprovalOpinion? = null
    private var bizValue: FetchedValue? = null

    /**
     * Stays "3" until getInitValue runs. After that it mirrors the "__pagestatus" value sent to
     * the form.
     */
    var pageStatus: String = "3"
        private set

    fun initDetailData(intent: Intent) {
        processInstanceId = intent.getStringExtra(DETAIL_PROCESS_INSTANCE_ID) ?: ""
        taskId = intent.getStringExtra(DETAIL_TASK_ID) ?: ""
        taskKey = intent.getStringExtra(DETAIL_TASK_KEY) ?: ""
        processDefineId = intent.getStringExtra(DETAIL_PROCESS_DEFINE_ID) ?: ""
        applyUserCode = intent.getStringExtra(DETAIL_APPLY_USER_KEY) ?: ""
        processInstanceName = intent.getStringExtra(DETAIL_PROCESS_INSTANCE_NAME) ?: ""
        statusName = intent.getStringExtra(DETAIL_STATUSNAME_KEY) ?: ""
        flowType = intent.getStringExtra(DETAIL_FLOW_TYPE) ?: ""
    }

    @Throws(Exception::class)
    fun loadForm(callback: FormPage2Callback) {
        // Throws if initData has not yet succeeded, since processDetail is lateinit. The page code
        // is taken from the mobile UI config of the current task.
        val realPageCode = processDetail.taskUiConfig.mobileui.pagecode
        val assetUrl = FormPageNavigation.startAPage(realPageCode)
        assetUrl.navigationParams = getInitValue(processDetail)
        assetUrl.binding(callback)
        page = assetUrl
    }

    /**
     * Returns NULL until predictApplyStep holds a personDescri, which happens after a prediction
     * request for agree, reject or submit.
     */
    val personHandleType: NewPersonHandler
        get() =
            predictApplyStep.personDescri?.let {
                handlePersonStep.getPersonSelectType(it)
            } ?: NewPersonHandler.NULL


    fun getAddedSelectionList(callback: CompletionCallback<MemberTree>) {
        nextApplyStep.getAddedMemberList(processDetail, callback)
    }

    /**
     * 获取页面更新参数
     */
    private fun getInitValue(processDetail: ProcessDetail): Map<String, Map<*, *>> {
        // Builds the link parameters for the form. The business key goes under the configured
        // business-object property name, and "__pagestatus" is chosen as follows.
        val map = HashMap<String, Any>()
        val bizObjKey = if (processDetail.taskUiConfig != null) {
            processDetail.taskUiConfig.mobileui.businessobjpropertyname
        } else {
            ""
        }
        bizObjKey?.let {
            map[it] = processDetail.businessKey
        }
        val lookMode = processDetail.hasHandle
        // hasHandle true always yields "3". Otherwise a non-empty flowType other than "0" yields
        // "3". Example: hasHandle false with flowType "" and taskKey "af_initiatetask" gives "2",
        // while flowType "1" gives "3".
        if (lookMode) { //查看模式
            map["__pagestatus"] = "3"
            pageStatus = "3"
        } else { //编辑模式
            if (!TextUtils.isEmpty(flowType) && flowType != "0") {
                map["__pagestatus"] = "3"
                pageStatus = "3"
            } else if (processDetail.taskKey != null && processDetail.taskKey == "af_initiatetask" || !TextUtils.isEmpty(
                    processDetail.statusName
                ) && processDetail.statusName == "草稿"
            ) {
                map["__pagestatus"] = "2"
                pageStatus = "2"
            } else {
                map["__pagestatus"] = "3"
                pageStatus = "3"
            }
        }
        val result = HashMap<String, Map<*, *>>()
        // The form expects all link values nested under the single "__linkparam" key.
        result["__linkparam"] = map


        return result
    }

    fun initData(callback: CompletionCallback<ProcessDetail>) {
        reviewApplyStep.getFlowStepDetail(
            processInstanceId,
            taskId,
            taskKey,
            processDefineId,
            object : CompletionCallback<ProcessDetail> {
                override fun successHandler(result: ProcessDetail) {
                    // The field is stored before the caller is told, so the caller's success
                    // handler can already read processDetail and loadForm.
                    processDetail = result
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    super.failHandler(e)
                    callback.failHandler(e)
                }
            }

        )
    }

    val choiceTitle: String
        get() = approvalOpinion?.choiceName ?: ""

    /**
     * These four checks compare the predicted turnType with a fixed string. Each returns false
     * when no prediction is held.
     */
    fun getTurnbackChiceable(): Boolean =
        predictApplyStep.personDescri?.turnType =="choiceback"

    fun getTurnbackIsDirectsend(): Boolean =
        predictApplyStep.personDescri?.turnType =="directsend"

    fun getTurnbackIsForward(): Boolean =
        predictApplyStep.personDescri?.turnType =="forward"

    fun getTurnbackIsNoPass(): Boolean =
        predictApplyStep.personDescri?.turnType =="nopass"

    fun switchAddAndAgree(
        isAdd: Boolean
    ) {
        // Choice ids are strings, so they are compared with the option's number as text. The first
        // matching choice is taken, and one must exist, because [0] on an empty filter result
        // throws.
        val choice = if (isAdd) {
            processDetail.choices.filter {
                it.choiceId == ApprovalOptions.ADD.i.toString()
            }[0]
        } else {
            processDetail.choices.filter {
                it.choiceId == ApprovalOptions.AGREE.i.toString()
            }[0]
        }
        // Comments start empty and are filled later by applyProcess.
        approvalOpinion = ApprovalOpinion("", choice)

    }

    val isNeedNotify: Boolean
        get() = processDetail.choices.any {
            it.choiceId == ApprovalOptions.NOTIFY.i.toString()
        }

    /**
     * 打开业务页面校验并且提交操作动作
     */
    fun <T> startAbortPageStep(
        choiceId: ApprovalOptions,
        callback: CompletionCallback<T>
    ) {
        try {
            // This reads the detail held by reviewApplyStep, not the processDetail field. When it
            // is null, the elvis returns early after reporting the failure.
            val detail = reviewApplyStep.processDetail
                ?: return callback.failHandler(DetailErrorException("参数异常，审批详情参数异常"))
            // 执行校验逻辑,并且提交数据动作
            val submitCodeName = detail.taskUiConfig.mobileui.submitbuttoncode
            // Runs the form's submit action named in the config. The second part of the result is
            // the value later sent with the approval. Any exception it throws is caught below.
            val value: FetchedValue = page!!.prepareExceASubmitAction(submitCodeName).second
            // 有多个匹配时取最后一个
            val choice = detail.choices.lastOrNull { it.choiceId == "" + choiceId.i }
            approvalOpinion = ApprovalOpinion("", choice)
            bizValue = value
            // The caller's T must accept a ProcessDetail. The cast is unchecked, so a mismatch
            // only shows up when the callback uses the result.
            callback.successHandler(detail as T)
        } catch (ex: Exception) {
            // A failure with an empty or missing message is reported with the default
            // submit-failed text.
            var msg = ex.message
            if (TextUtils.isEmpty(msg)) {
                msg = "提交失败"
            }
            callback.failHandler(DetailErrorException(msg!!))
        }
    }

    /**
     * Stores the opinion and form value the same way as startAbortPageStep, then branches on the
     * option. The callback's T must match that branch: PersonDescri for agree, reject and submit;
     * ApplyProcessInstance for abort and withdraw; String for hasten; ProcessDetail for rollback,
     * share, change and comment.
     */
    fun <T> startNextStep(
        choiceId: ApprovalOptions,
        callback: CompletionCallback<T>,
        comments: String? = null,
    ) {
        try {
            val detail = reviewApplyStep.processDetail
                ?: return callback.failHandler(DetailErrorException("参数异常，审批详情参数异常"))
            // 执行校验逻辑,并且提交数据动作
            val submitCodeName = detail.taskUiConfig.mobileui.submitbuttoncode
            val value: FetchedValue = page!!.prepareExceASubmitAction(submitCodeName).second
            // 有多个匹配时取最后一个
            val choice = detail.choices.lastOrNull { it.choiceId == "" + choiceId.i }
            approvalOpinion = ApprovalOpinion("", choice)
            bizValue = value
            when (choiceId) {
                ApprovalOptions.AGREE,
                ApprovalOptions.REJECT, ApprovalOptions.SUBMIT -> {
                    /*方法执行前提还要传递页面用户更新的参数*/
                    predictApplyStep.predictNextStepInfo(
                        detail,
                        bizValue!!, approvalOpinion!!, callback as CompletionCallback<PersonDescri>
                    )
                }

                ApprovalOptions.ABORT -> { //流程作废
                    /*必填的审批意见*/
                    if (TextUtils.isEmpty(comments)){
                        callback.failHandler(DetailBizException("请填写审批意见！"))
                        return
                    }
                    try {
                        // Goes through the short applyProcess overload, which can throw, so it has
                        // its own catch that passes the exception on unwrapped.
                        applyProcess("", comments!!, "", callback as CompletionCallback<ApplyProcessInstance>)
                    } catch (e: Exception) {
                        callback.failHandler(e)
                    }
                }

                ApprovalOptions.ROLLBACK -> { //回退
                    callback.successHandler(detail as T)
                }

                ApprovalOptions.SHARE -> { //分享
                    callback.successHandler(detail as T)
                }

                ApprovalOptions.WITHDRAW_OLD, //取回
                ApprovalOptions.WITHDRAW //撤回
                -> applyWithDrawProcess(comments?:"",choiceId, callback as CompletionCallback<ApplyProcessInstance>)

                ApprovalOptions.CHANGE -> { //修改
                    callback.successHandler(detail as T)
                }

                ApprovalOptions.COMMENT -> { //披露
                    callback.successHandler(detail as T)
                }

                ApprovalOptions.HASTEN -> { //催办
                    applyHasten(callback as CompletionCallback<String>)
                }

                else -> {

                }
            }
        } catch (ex: Exception) {
            var msg = ex.message
            if (TextUtils.isEmpty(msg)) {
                msg = "提交失败"
            }
            callback.failHandler(DetailErrorException(msg!!))
        }
    }

    /**
     * 同意
     */
    @Throws(Exception::class)
    fun applyProcess(
        nextStepMemberID: String,
        comments: String,
        notifyUsers: String,
        completionCallback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Forwards with an empty nodeKey and turn. Because turn is an empty string rather than
        // null, a reject routed through this overload sends an empty turn type.
        applyProcess(nextStepMemberID, comments, "", "", notifyUsers, completionCallback)
    }

    /**
     * 驳回
     */
    @Throws(Exception::class)
    fun applyProcess(
        nextStepMemberID: String,
        comments: String,
        nodeKey: String,
        turn: String?,
        notifyUsers: String,
        completionCallback: CompletionCallback<ApplyProcessInstance>
    ) {
        // nodeKey and turn only take effect for reject. Rollback and the default path build the
        // node keys themselves.
        var _nodeKey = ""
        var nodeKeys = ""
        var nextPersonDescri: PersonDescri? = null
        //当前节点
        val processDetail = reviewApplyStep.processDetail
        //下一节点
        val personDescri = predictApplyStep.personDescri
        //流转类型
        var turnType = personDescri?.turnType ?: ""
        // Throws instead of calling back, so callers must catch. Both approvalOpinion and bizValue
        // are set only by the startNextStep or startAbortPageStep paths.
        if (approvalOpinion == null
            || bizValue == null
            || processDetail == null
        ) {
            throw DetailErrorException("参数异常")
        }
        approvalOpinion!!.comments = comments
        if (approvalOpinion!!.choiceId == ApprovalOptions.REJECT.i) {
            val personDesc: PersonDescri? = predictApplyStep.personDescri
            // A blank nodeKey falls back to the predicted node key, and if there is no prediction
            // it becomes an empty string.
            _nodeKey = if (nodeKey.isBlank()) {
                predictApplyStep.personDescri?.nodeKey ?: ""
            } else nodeKey
            if (turn != null) {
                turnType = turn
            }
            return nextApplyStep.applyProcess(
                approvalOpinion!!.choice,
                processDetail,
                bizValue!!,
                personDesc, nextStepMemberID, approvalOpinion!!, _nodeKey, turnType, notifyUsers,
                completionCallback
            )
        } else if (approvalOpinion!!.choiceId == ApprovalOptions.ROLLBACK.i) {
            // Rollback targets and people come from rollbackApplyStep, not from the prediction.
            nodeKeys = rollbackApplyStep.rollbackKey ?: ""
            return nextApplyStep.applyProcess(
                approvalOpinion!!.choice,
                processDetail,
                bizValue!!,
                rollbackApplyStep.personDescri,
                nextStepMemberID,
                approvalOpinion!!,
                nodeKeys,
                turnType,
                notifyUsers,
                completionCallback
            )
        } else if (approvalOpinion!!.choiceId == ApprovalOptions.AGREE.i
            || approvalOpinion!!.choiceId == ApprovalOptions.ADD.i
            || approvalOpinion!!.choiceId == ApprovalOptions.SUBMIT.i
        ) {
            // Agree, add and submit send the predicted people and node key. Abort and any other
            // choice send a null PersonDescri and empty node keys, while keeping the predicted
            // turnType.
            nextPersonDescri = predictApplyStep.personDescri
            nodeKeys = predictApplyStep.personDescri?.nodeKey ?: ""
        } else if (approvalOpinion!!.choiceId == ApprovalOptions.ABORT.i) {
            //流程作废
        }
        var choice = approvalOpinion!!.choice
        return nextApplyStep.applyProcess(
            choice,
            processDetail,
            bizValue!!,
            nextPersonDescri,
            nextStepMemberID,
            approvalOpinion!!,
            nodeKeys,
            turnType,
            notifyUsers,
            completionCallback
        )
    }


    /**
     * 撤回
     */
    private fun applyWithDrawProcess(
        comments: String,
        option: ApprovalOptions,
        completionCallback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Reports missing state through the callback instead of throwing, unlike applyProcess.
        val processDetail = reviewApplyStep.processDetail
        if (approvalOpinion == null
            || bizValue == null
            || processDetail == null
        ) {
            completionCallback.failHandler(DetailErrorException("参数异常"))
            return
        }
        var choice: Choice? = null
        if (option == ApprovalOptions.WITHDRAW) {
            choice =
                processDetail.choices?.let { list ->
                    list.find {
                        it.choiceId == ApprovalOptions.WITHDRAW.i.toString()
                    }
                }
        }
        nextApplyStep.applyWithDrawProcess(
            processDetail,
            bizValue!!,
            comments, choice,
            completionCallback
        )
    }

    /**
     * Sends a comment with the first COMMENT choice in the detail. It fails through the callback
     * when that choice is absent or no action has been prepared.
     */
    fun applyWithComment(
        comments: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val processDetail = reviewApplyStep.processDetail
        val choice = processDetail?.choices?.filter {
            it.choiceId == ApprovalOptions.COMMENT.i.toString()
        }
        if (approvalOpinion == null
            || bizValue == null
            || processDetail == null
            || choice == null || choice.isEmpty()
        ) {
            callback.failHandler(DetailErrorException("参数异常"))
            return
        }
        nextApplyStep.applyWithCommunicate(
            choice[0],
            processDetail,
            bizValue!!,
            comments, callback
        )
    }

    /**
     * 催办
     */
    private fun applyHasten(completionCallback: CompletionCallback<String>) {
        val processDetail = reviewApplyStep.processDetail
        if (approvalOpinion == null
            || bizValue == null
            || processDetail == null
        ) {
            completionCallback.failHandler(DetailErrorException("参数异常"))
            return
        }

        // Hasten needs only the detail and form value. The approvalOpinion check just confirms
        // that an action was prepared.
        reviewApplyStep.applyHastenProcess(processDetail, bizValue!!, completionCallback)
    }

    /**
     * 分享
     */
    fun applyShare(users: String, completionCallback: CompletionCallback<String>) {
        val processDetail = reviewApplyStep.processDetail
        if (approvalOpinion == null
            || bizValue == null
            || processDetail == null
        ) {
            completionCallback.failHandler(DetailErrorException("参数异常"))
            return
        }

        reviewApplyStep.applyShareProcess(
            processDetail,
            users,
            bizValue!!,
            completionCallback
        )
    }

    /**
     * True when the detail offers a COMMUNICATE choice, the same choice used by
     * applyWithCommentAdded.
     */
    fun permissionAdded(): Boolean {
        return processDetail.choices?.let { list ->
            list.find {
                it.choiceId == ApprovalOptions.COMMUNICATE.i.toString()
            }
        } != null
    }

    /**
     * 添加与审批 写死
     */
    fun applyWithCommentAdded(
        nextStepMemberID: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Uses the first COMMUNICATE choice along with the chosen member ID, under the same
        // preconditions as applyWithComment.
        val processDetail = reviewApplyStep.processDetail
        val choice = processDetail?.choices?.filter {
            it.choiceId == ApprovalOptions.COMMUNICATE.i.toString()
        }
        if (approvalOpinion == null
            || bizValue == null
            || processDetail == null
            || choice == null || choice.isEmpty()
        ) {
            callback.failHandler(DetailErrorException("参数异常"))
            return
        }
        nextApplyStep.applyWithCommAdded(
            choice[0],
            processDetail,
            bizValue!!,
            callback,
            nextStepMemberID
        )
    }

    fun handlePerson(personDescri: PersonDescri): Pair<NewPersonHandler, String> =
        handlePersonStep.handlePersonSelect(personDescri)

    /**
     * Asks rollbackApplyStep for the people at the given rollback node. It fails at once if no
     * detail is loaded yet.
     */
    fun rollbackChoicePersion(
        rollbackNodeKey: String,
        completioncCallback: CompletionCallback<PersonDescri>
    ) {
        val processDetail = reviewApplyStep.processDetail
        if (processDetail == null) {
            completioncCallback.failHandler(DetailErrorException("参数异常"))
            return
        }
        rollbackApplyStep.getRollbackNodeDetail(
            processDetail, rollbackNodeKey,
            completioncCallback
        )
    }

    val needAdd: Boolean
        get() = processDetail.choices.find { it.choiceId == ApprovalOptions.ADD.i.toString() } != null

    fun getFallbackData(callback: CompletionCallback<Array<RollbackNode>>) {
        // Makes the same request as rollbackOld, keyed by the task key and process instance id
        // from the Intent.
        approvalManager.getFallackNodeList(taskKey, processInstanceId, callback)
    }

    /**
     * Keeps only the tree members whose IDs appear among the selected nodes, each shown as id,
     * name and post name. Example: selecting key "a" when "a" is in the tree gives
     * [{"id":"a","name":..,"pname":..}]. No match gives "[]", and a null tree gives "".
     */
    fun getSelectionsForShareAndCopy(selection: List<Node>, originData: MemberTree?): String {
        val selectionIds = selection.map {
            it.getKeyValue()//只取相关人ID
        }
        val afMembertree = originData?.afMembertree
        val selectionTemp =
            afMembertree?.filter {
                it?.afMemberid in selectionIds
            }?.map {
                mapOf(
                    "id" to it?.afMemberid,
                    "name" to it?.afMembername,
                    "pname" to it?.afPostname
                )
            }

        if (selectionTemp != null) {
            return Gson().toJson(selectionTemp)
        }
        return ""
    }

    /**
     * 回退节点相关
     */
    val rollbackNodeList: List<Triple<Int, String, String>>
        get() {
            // nodeKey and nodeName are parallel comma lists paired by index, and each pair gets a
            // fresh view id. Example: keys "k1,k2" with names "n1,n2" give (id1,"k1","n1") and
            // (id2,"k2","n2"). There must be at least as many names as keys, or names[index]
            // throws.
            val personDescri = ApprovalCache.personDescri
            return personDescri?.run {
                val names = nodeName.split(",")
                fun nodeName(index: Int) = names[index]
                nodeKey.split(",").mapIndexed { index, s ->
                    Triple(View.generateViewId(), s, nodeName(index))
                }
            } ?: emptyList()
        }

    /**
     * 多节点时，某一个节点回退对应的人员列表
     */
    fun getNodeRollbackPersonList(key: String, nodeSize: Int): List<Person>? {
        // With several rollback nodes, people are narrowed to the comma list stored for this key
        // in backMembers, and a key with no entry gives null. With one node, every cached person
        // is returned.
        return if (nodeSize > 1) {
            val personDescri = ApprovalCache.personDescri
            val backMembers = personDescri?.backMembers?.get(key)?.split(",")
            if (backMembers != null) {
                ApprovalCache.personDescri?.persons?.filter { it.memberId in backMembers }
            } else {
                null
            }
        } else {
            ApprovalCache.personDescri?.persons
        }
    }

    /**
     * Same request as getFallbackData.
     */
    fun rollbackOld(callback: CompletionCallback<Array<RollbackNode>>) {
        approvalManager.getFallackNodeList(taskKey, processInstanceId, callback)
    }

    fun convertPersonListToNodes(listData: List<Person>): List<Node> =
        arrayListOf<Node>().apply {
            listData.forEach { person: Person ->
                mapPersonDescToNode(person).apply {
                    // mapPersonDescToNode marks each node checked, so this step clears the mark
                    // and the list starts with nothing selected.
                    setChecked(false)
                }.apply {
                    add(this)
                }
            }
        }

    fun mapPersonDescToNode(person: Person): Node {
        val node = Node()

        node.setKeyValue(person.memberId)
        node.setTextValue(person.memberName)

        val info = arrayListOf<ExtraProperty>()

        // A single extra property, named by org ID, whose value is org name and post name joined
        // by a space. A null part becomes empty, so a null orgName with postName "Dev" gives "
        // Dev".
        val extra = ExtraProperty().apply {
            setName(person.orgId ?: "")//用组织ID取值
            setTitle("")
            setValue(
                "${person.orgName ?: ""} ${person.postName ?: ""}"
            )
        }
        info.add(extra)
        node.setExtraProperties(info)
        node.setChecked(true)
        return node
    }

    companion object {
        /**
         * Intent extra keys read by initDetailData. The launcher must use the same keys.
         */
        const val DETAIL_PROCESS_INSTANCE_ID = "af_processinstanceid"
        const val DETAIL_TASK_ID = "af_taskid"
        const val DETAIL_TASK_KEY = "af_taskkey"
        const val DETAIL_PROCESS_DEFINE_ID = "af_processdefineid"
        const val DETAIL_APPLY_USER_KEY = "af_applyusercode"
        const val DETAIL_PROCESS_INSTANCE_NAME = "af_processinstancename"
        const val DETAIL_STATUSNAME_KEY = "af_statusname"
        const val DETAIL_FLOW_TYPE = "flow_type"

        /**
         * One instance per code that lives until clearVM, so separate screens using the same code
         * share all the state above.
         */
        private val cache = mutableMapOf<String, DetailViewModel>()

        fun getVM(code: String): DetailViewModel {
            return if (cache.containsKey(code)) {
                cache[code]!!
            } else {
                DetailViewModel().apply {
                    cache[code] = this
                }
            }
        }

        fun clearVM(code: String) {
            cache.remove(code)
        }
    }


}
