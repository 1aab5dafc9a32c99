/*
 * Runs the second step of an approval action. The step type in the intent decides which panels are
 * shown and how the approver, rollback-node and copy-to lists are filled. The confirm button then
 * turns the current selections into a call on the view model. The DetailViewModel is looked up
 * from the intent id before the rest of the setup, and list loads go through the view model with
 * CompletionCallback objects that close the progress dialog. Selections live in mutable Node lists
 * that SimplePopMenuAdapter shows only after refreshData, a new picker fragment is built for each
 * opening, and ApprovalCache is cleared on destroy.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.model.person.Person
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.showToast
import com.ixrenix.apaas.widget.view.objpicker.ObjPickerBottomSheetFragment
import com.ixrenix.apaas.widget.view.objpicker.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.objpicker.OnPullRefreshListener
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reads two extras: ID_TAG selects the view model and TYPE_TAG the step. A missing id, or a type
 * that showViewWithConfig does not match, finishes the activity before any input is taken.
 */
class DetailSupportActivity : NavigationActivity() {
    /**
     * Set in onCreate from DetailViewModel.getVM with the intent id. The title,
     * initMakeCopyLayouts and the confirm handler all read it, so it must be assigned before them.
     */
    private lateinit var vm: DetailViewModel
    private lateinit var rollbackRadioGroup: RadioGroup
    private lateinit var rollbackTypeLayout: LinearLayout
    private lateinit var rollbackTypeRadioGroup: RadioGroup
    private lateinit var titleSelectPerson: TextView
    private lateinit var selectedPersonList: RecyclerView
    private lateinit var copyToPersonList: RecyclerView
    /**
     * Starts as the deletable adapter of selected_list. initRejectPersonView and
     * initAgreeSelectAll replace it with a confirm-style adapter on reject_person_list, so later
     * refreshData calls update whichever list was wired last.
     */
    private lateinit var personAdapter: SimplePopMenuAdapter
    private lateinit var copyToAdapter: SimplePopMenuAdapter
    private lateinit var addSwitch: Switch
    private lateinit var confirmBtn: Button
    private lateinit var targetPicker: View
    private lateinit var rollbackLayout: LinearLayout

    private lateinit var rejectPersonLayout: View
    private lateinit var rejectPersonList: RecyclerView
    private lateinit var editContainer: LinearLayout
    private var selectBtn: ImageView? = null
    private var copyToSelectionBtn: ImageView? = null
    private lateinit var commentsEditText: EditText
    /**
     * Defaults to the same string as TYPE_UNKNOWN, whose branch in the confirm handler only closes
     * the progress dialog.
     */
    private var actionType: String = "UNKNOWN"
    /**
     * Node key of the checked rollback radio button. It stays blank until a button is checked, and
     * the reject branch treats blank as missing input.
     */
    private var selectedNodeKey: String = ""
    /**
     * Picks tree or flat mode for the approver picker in showDialog; initAgreePersons sets it to
     * false.
     */
    internal var isTree = false

    /**
     * All approver candidates offered by the picker. convertAndInitData and the rollback listener
     * refill this same list in place.
     */
    internal var personList: MutableList<Node> = mutableListOf()
    /**
     * Current approver choices. getSelections joins their keyValue fields for the submit, and
     * personAdapter shows them after each refreshData.
     */
    private val selectedPersons = mutableListOf<Node>()
    /**
     * Search-result list handed to the approver picker together with personList.
     */
    private val searchDataSourceList: MutableList<Node> = mutableListOf()

    /**
     * Copy-to candidates. Once this list is non-empty, initCopyToUsersList opens the picker
     * without loading again.
     */
    internal var copyToList: MutableList<Node> = mutableListOf()
    /**
     * Copy-to choices, passed with originCopyToList to getSelectionsForShareAndCopy in the
     * rollback, submit, agree, transfer, add, reject and final-agree branches.
     */
    private val copyToselections = mutableListOf<Node>()
    private val copyTosearchDsList: MutableList<Node> = mutableListOf()

    /**
     * A new fragment is put here on each showDialog or showCopyToDialog. The listeners set in
     * initDialogAttribute reach the dialog through this field, so they act on the latest one.
     */
    internal var objPickerDialog: ObjPickerBottomSheetFragment? = null
    /**
     * Title used by both pickers; only the share step replaces it.
     */
    private var objPickDialogTitle = "选择审批人"
    /**
     * True while adding signers, whether set by TYPE_ADD or by the add switch. It makes the
     * approver picker multi-select.
     */
    private var addMode = false

    /**
     * Member tree paired with selectedPersons when the share choice is built.
     */
    internal var originPersonData: MemberTree? = null
    /**
     * Member tree paired with copyToselections when the copy-to payload is built.
     */
    internal var originCopyToList: MemberTree? = null

    /**
     * View lookups come first, then the view model. initPersonSelectView must run before
     * showViewWithConfig, because the agree and add paths call personAdapter.refreshData and an
     * unset lateinit adapter would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "support detail has been called")
        setContentView(R.layout.nu_activity_detail_support)
        editContainer = findViewById(R.id.approval_edit_container)
        commentsEditText = findViewById(R.id.comment)
        val textView2: TextView = findViewById(R.id.textView2)
        val textView2_str = (resources.getString(R.string.approval_advice))
        textView2.text = textView2_str.translate()
        val comment_comment = (resources.getString(R.string.nu_enter_approval_advice))
        commentsEditText.hint = comment_comment.translate()

        addSwitch = findViewById(R.id.layout_add_switch)
        rollbackLayout = findViewById(R.id.rollback_node_layout)
        rollbackRadioGroup = findViewById(R.id.rollback_radio_group)
        rollbackTypeLayout = findViewById(R.id.rollback_type_layout)
        rollbackTypeRadioGroup = findViewById(R.id.rollback_type_radio_group)
        titleSelectPerson = findViewById(R.id.select_person_title)

        targetPicker = findViewById(R.id.select_layout)

        rejectPersonLayout = findViewById(R.id.reject_layout)

        confirmBtn = findViewById(R.id.sure_button)

        // Without an id there is no view model, so the activity finishes and returns before any
        // setup that reads vm.
        if (intent.getStringExtra(ID_TAG) != null) {
            vm = DetailViewModel.getVM(intent.getStringExtra(ID_TAG)!!)
        } else {
            finish()
            return
        }
        //设置标题
        this.navigationBar.setTitle(vm.choiceTitle)

        initPersonSelectView()

        initMakeCopyLayouts()

        // The fallback for a missing type is TYPE_UNKNOWN here, but showViewWithConfig gets an
        // empty string, which reaches its else branch and finishes the activity.
        actionType = intent.getStringExtra(TYPE_TAG) ?: "UNKNOWN"

        showViewWithConfig(intent.getStringExtra(TYPE_TAG) ?: "")

        initAction()
    }

    /**
     * Wires the confirm button and the add switch. Each confirm branch either hands a callback to
     * the view model, which closes the progress dialog when the request ends, or closes the dialog
     * here when input is missing.
     */
    private fun initAction() {
        confirmBtn.setOnClickListener {
            //首先弹出progress.
            openProgress("正在加载数据".translate())
            val comments = commentsEditText.text.toString()
            when (actionType) {
                TYPE_ROLLBACK -> {
                    // RadioGroup reports -1 when no button is checked, meaning no rollback node
                    // has been picked.
                    if (rollbackRadioGroup.checkedRadioButtonId == -1) {
                        this.showError(this.getString(R.string.empty_rollback_node))
                        closeProgress()
                        return@setOnClickListener
                    }
                    // On an empty selection getSelections shows its own tip, so the empty result
                    // below only closes the progress dialog.
                    val choices = getSelections(true, actionType)
                    // The rb_by_step button sends "fallback"; any other state, including no check,
                    // sends "sendback".
                    val type = if (rollbackTypeRadioGroup.checkedRadioButtonId == R.id.rb_by_step) {
                        "fallback"
                    } else {
                        "sendback"
                    }
                    if (choices.isNotEmpty()) {
                        vm.applyProcess(
                            choices, comments, "", type,
                            vm.getSelectionsForShareAndCopy(copyToselections, originCopyToList)
                            , completionCallback
                        )
                    } else {
                        closeProgress()
                    }
                }
                // These four steps share one call that sends the joined approver keys, the comment
                // and the copy-to payload.
                TYPE_SUBMIT, TYPE_AGREE, TYPE_TRANSFORM, TYPE_ADD -> {
                    val choices = getSelections(true, actionType)
                    if (choices.isNotEmpty()) {
                        vm.applyProcess(
                            choices, comments,
                            vm.getSelectionsForShareAndCopy(copyToselections, originCopyToList)
                            , completionCallback
                        )
                    } else {
                        closeProgress()
                    }
                }
                TYPE_REJECT -> {
                    // The reject flow depends on the person-handling type cached by an earlier
                    // step; without it the node cannot be submitted.
                    if (ApprovalCache.selectedType == null) {
                        this.showError("节点提交错误,请退回上一步骤".translate())
                        closeProgress()
                        return@setOnClickListener
                    }
                    // END and NULL steps have no next approver, so an empty choice string is sent
                    // without asking for persons.
                    val choices = if (ApprovalCache.selectedType != NewPersonHandler.END &&
                        ApprovalCache.selectedType != NewPersonHandler.NULL
                    ) {
                        val selections = getSelections(true, actionType)
                        if (TextUtils.isEmpty(selections)) {
                            closeProgress()
                            return@setOnClickListener
                        }
                        selections
                    } else {
                        ""
                    }

                    // The rollback style is sent only when the view model allows choosing it;
                    // otherwise null leaves it out.
                    val type = if (vm.getTurnbackChiceable()) {
                        if (rollbackTypeRadioGroup.checkedRadioButtonId == R.id.rb_by_step) {
                            "fallback"
                        } else {
                            "sendback"
                        }
                    } else {
                        null
                    }
                    if (selectedNodeKey.isBlank()) {
                        showError("请选择退回节点".translate())
                        closeProgress()
                    } else {
                        vm.applyProcess(
                            choices, comments, selectedNodeKey, type,
                            vm.getSelectionsForShareAndCopy(copyToselections, originCopyToList), completionCallback
                        )
                    }
                }
                // Sends the member ids already cached in ApprovalCache rather than any selection
                // made on this screen. A null cache sends an empty string.
                TYPE_AGREE_WITHOUT_SELECTION -> {
                    vm.applyProcess(
                        ApprovalCache.selectedMember ?: "", comments,
                        vm.getSelectionsForShareAndCopy(copyToselections, originCopyToList), completionCallback
                    )
                    return@setOnClickListener
                }
                TYPE_ABORT -> {
                    // An abort needs a reason, so a blank comment stops here with a toast.
                    if(comments.isBlank()){
                        this.showToast("请填写终止原因")
                        closeProgress()
                        return@setOnClickListener
                    }
                    vm.startNextStep(ApprovalOptions.ABORT, completionCallback, comments)
                }
                TYPE_SHARE -> {
                    // Share choices come from selectedPersons, not from the copy-to list. An empty
                    // string and "[]" both count as nothing selected.
                    val choice = vm.getSelectionsForShareAndCopy(selectedPersons, originPersonData)
                    if (TextUtils.isEmpty(choice) || choice == "[]") {
                        this.showTip("提示", (resources.getString(R.string.please_select_persons)+"分享人").translate())
                        closeProgress()
                    } else {
                        vm.applyShare(choice, ShareCompletionCallback(this))
                    }
                }
                TYPE_UNKNOWN -> {
                    closeProgress()
                }
            }
        }

        // Toggles between adding signers and agreeing: the view model is told first, then the
        // title and candidate list are rebuilt. initAgreePersons closes the progress dialog at
        // once, while initProcessAddedPersons closes it only after its asynchronous load.
        addSwitch.setOnCheckedChangeListener { _, isChecked ->
            openProgress("".translate())
            vm.switchAddAndAgree(isChecked)
            addMode = isChecked
            if (isChecked) {
                titleSelectPerson.text = "加签给(多选):"
                initProcessAddedPersons()
            } else {
                titleSelectPerson.text = "选择下一步审批人:"
                initAgreePersons()
            }
        }
    }

    /**
     * Sets panel visibility for the step and fills the matching candidate list. targetPicker is
     * the picker row the user taps; rejectPersonLayout holds a confirm-style list that is filled
     * by code rather than by the picker.
     */
    private fun showViewWithConfig(type: String) {
        when (type) {
            TYPE_SUBMIT -> {
                editContainer.visibility = View.GONE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
                // A direct-send turnback shows the cached selected members as a fixed list instead
                // of a picker.
                if (vm.getTurnbackIsDirectsend()) {
                    targetPicker.visibility = View.GONE
                    rejectPersonLayout.visibility = View.VISIBLE
                    initAgreeSelectAll()
                } else {
                    targetPicker.visibility = View.VISIBLE
                    rejectPersonLayout.visibility = View.GONE
                    initAgreePersons()
                }

            }
            TYPE_AGREE -> {
                //初始化意见.
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
                if (ApprovalCache.selectedType == NewPersonHandler.SELECTED) {
                    //指定人审批，不需要进行选择了。
                    targetPicker.visibility = View.GONE
                    rejectPersonLayout.visibility = View.VISIBLE
                    initAgreeSelectAll()
                } else {
                    targetPicker.visibility = View.VISIBLE
                    rejectPersonLayout.visibility = View.GONE
                    initAgreePersons()
                }
            }
            TYPE_AGREE_WITHOUT_SELECTION -> {
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                targetPicker.visibility = View.GONE
                rejectPersonLayout.visibility = View.GONE
            }
            TYPE_ADD -> {
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                targetPicker.visibility = View.VISIBLE
                rejectPersonLayout.visibility = View.GONE
                titleSelectPerson.text = "加签给(多选):"
                // Setting addMode here makes showDialog allow multiple choices, matching the
                // multi-select title.
                addMode = true
                vm.switchAddAndAgree(true)
                initProcessAddedPersons()
            }
            TYPE_REJECT -> {
                commentsEditText.visibility = View.VISIBLE
                //根据不同的数据显示不同的数据，如果是不通过，不显示退回Layout，否则显示
                addSwitch.visibility = View.GONE
                // Forward and no-pass turnbacks hide the node list, but initRollbackAndRejectList
                // below still builds the buttons and may check the only node.
                if (vm.getTurnbackIsForward() || vm.getTurnbackIsNoPass()) {
                    rollbackLayout.visibility = View.GONE
                } else {
                    rollbackLayout.visibility = View.VISIBLE
                }
                if (vm.getTurnbackChiceable()) {
                    rollbackTypeLayout.visibility = View.VISIBLE
                } else {
                    rollbackTypeLayout.visibility = View.GONE
                }
                // SINGLE and MULTI let the user pick approvers, SELECTED shows the node's fixed
                // approvers, and NULL and END need none. initRejectPersonView must run before
                // initRollbackAndRejectList, because checking a single node calls
                // personAdapter.refreshData right away.
                when (ApprovalCache.selectedType) {
                    NewPersonHandler.SINGLE, NewPersonHandler.MULTI -> {
                        targetPicker.visibility = View.VISIBLE
                        rejectPersonLayout.visibility = View.GONE
                    }
                    NewPersonHandler.SELECTED -> {
                        targetPicker.visibility = View.GONE
                        rejectPersonLayout.visibility = View.VISIBLE
                        initRejectPersonView()
                    }
                    NewPersonHandler.NULL, NewPersonHandler.END -> {
                        targetPicker.visibility = View.GONE
                        rejectPersonLayout.visibility = View.GONE
                    }
                    else -> {
                        Toast.makeText(this, "暂不支持", Toast.LENGTH_SHORT).show()
                    }
                }
                initRollbackAndRejectList()
            }
            TYPE_ROLLBACK -> {
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                targetPicker.visibility = View.GONE
                rejectPersonLayout.visibility = View.VISIBLE
                // The confirm-style adapter is set before the asynchronous node load, so
                // refreshRollbackPersonChoices already has the right adapter when a node is
                // checked.
                initRejectPersonView()
                initRollbackListOld()
            }
            TYPE_TRANSFORM -> {
                titleSelectPerson.text = "转交人"
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
                targetPicker.visibility = View.VISIBLE
                rejectPersonLayout.visibility = View.GONE
                initTransPersons()
            }
            TYPE_ABORT -> {
                commentsEditText.visibility = View.VISIBLE
                // Replaces the translated hint set in onCreate, because here the comment holds the
                // abort reason that the confirm handler requires.
                commentsEditText.hint = "请输入终止原因"
                addSwitch.visibility = View.GONE
                targetPicker.visibility = View.GONE
                rejectPersonLayout.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
            }
            TYPE_SHARE -> {
                titleSelectPerson.text = "分享给"
                editContainer.visibility = View.GONE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
                targetPicker.visibility = View.VISIBLE
                rejectPersonLayout.visibility = View.GONE
                // Share reuses the transfer loader for its candidates, with its own picker title.
                objPickDialogTitle = "选择分享人"
                initTransPersons()
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Loads rollback nodes asynchronously and adds one radio button per node; an empty result
     * leaves the node layout as it was. With exactly one node that button is checked, which fires
     * the listener and loads that node's approvers.
     */
    private fun initRollbackListOld() {
        val callback: CompletionCallback<Array<RollbackNode>> = object : CompletionCallback<Array<RollbackNode>> {
            override fun failHandler(e: Exception) {
                closeProgress()
                this@DetailSupportActivity.showExceptionAlert(e)
            }

            override fun successHandler(result: Array<RollbackNode>) {
                closeProgress()
                if (result.isNotEmpty()) {
                    rollbackLayout.visibility = View.VISIBLE
                    for (i in result.indices) {
                        val radioButton = RadioButton(this@DetailSupportActivity)
                        radioButton.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        radioButton.text = result[i].nodeName
                        // Each button's id is its index in result, so checkedId can index result
                        // directly. The rollbackRadioGroup.check(0) below relies on the first
                        // button having id 0.
                        radioButton.id = i
                        rollbackRadioGroup.addView(radioButton)
                    }
                    rollbackRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                        selectedNodeKey = result[checkedId].nodeKey
                        //选定了退回节点后，需要替换人员选择列表。
                        refreshRollbackPersonChoices(selectedNodeKey)
                    }
                    if (result.size == 1) {
                        rollbackRadioGroup.check(0)
                    }
                }
            }
        }
        vm.rollbackOld(callback)
    }

    /**
     * Replaces personList with the approvers of the chosen node and clears the old selection.
     * Every candidate is preselected, since this mode shows them as fixed, confirmed items.
     */
    private fun refreshRollbackPersonChoices(nodeKey: String) {
        openProgress("正在替换人员选择列表")
        vm.rollbackChoicePersion(nodeKey, object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                // convertAndInitData refills personList first, so the selection copied below holds
                // only this node's approvers.
                convertAndInitData(result.persons)
                selectedPersons.clear()
                if (personList.isNotEmpty()) {
                    selectedPersons.addAll(personList)
                }
                personAdapter.refreshData(selectedPersons)
                closeProgress()
            }

            override fun failHandler(e: Exception) {
                closeProgress()
                showExceptionAlert(e)
            }

        })
    }

    /**
     * Points personAdapter at reject_person_list with a confirm-style adapter, so later
     * refreshData calls fill that list instead of selected_list. Item clicks go to
     * RejectPersonItemClick.
     */
    private fun initRejectPersonView() {
        rejectPersonList = findViewById(R.id.reject_person_list)
        // FlexboxLayoutManager with FlexDirection.ROW lays the chips out left to right and wraps
        // them onto new lines.
        val linearLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        rejectPersonList.layoutManager = linearLayoutManager
        personAdapter = SimplePopMenuAdapter(ADAPTER_TYPE_CONFIRM, RejectPersonItemClick())
        rejectPersonList.adapter = personAdapter
    }

    /**
     * Builds the rollback radio buttons from vm.rollbackNodeList: each entry's first is used as
     * the button id, second as the node key and third as the label. An empty list shows a toast
     * and finishes, since a reject needs a target node.
     */
    private fun initRollbackAndRejectList() {
        val list = vm.rollbackNodeList
        if (list.isEmpty()) {
            Toast.makeText(this, "无法执行操作", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (list.isNotEmpty()) {
            for (i in list.indices) {
                val radioButton = RadioButton(this)
                radioButton.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                radioButton.text = list[i].third
                radioButton.id = list[i].first
                rollbackRadioGroup.addView(radioButton)
            }
            // The listener must be attached before rollbackRadioGroup.check below so the
            // automatic single-node check also fills selectedNodeKey and the person lists.
            rollbackRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                val key = list.filter {
                    it.first == checkedId
                }[0].second
                selectedNodeKey = key
                //选定了退回节点后，需要替换人员选择列表。
                when (ApprovalCache.selectedType) {
                    // For pickable approvers, the node's persons become the candidates and the old
                    // choice is dropped, so the user must choose again.
                    NewPersonHandler.SINGLE, NewPersonHandler.MULTI -> {
                        //清空person的view
                        val persons = initDisAgreePersons(key, list.size)
                        selectedPersons.clear()
                        personAdapter.refreshData(selectedPersons)
                        personList.clear()
                        personList.addAll(persons)
                    }
                    // Fixed approvers are shown directly as the selection, since there is no
                    // picker.
                    NewPersonHandler.SELECTED -> {
                        //这里展示的数据，刷新list的即可
                        selectedPersons.clear()
                        selectedPersons.addAll(initDisAgreePersons(key, list.size))
                        personAdapter.refreshData(selectedPersons)
                    }
                    // No approvers are needed, so both lists are emptied; the adapter is not
                    // refreshed here.
                    NewPersonHandler.NULL, NewPersonHandler.END -> {
                        selectedPersons.clear()
                        personList.clear()
                    }
                    else -> {
                        Toast.makeText(this, "暂不支持", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            if (list.size == 1) {
                rollbackRadioGroup.check(list[0].first)
            }
        }
    }

    /**
     * Joins the keyValue of each selected person with commas. For example, keys a and b give
     * "a,b,", and the last comma is then cut to leave "a,b". With nothing selected it returns an
     * empty string and, when showTips is set, shows a tip whose wording depends on actionType.
     */
    private fun getSelections(showTips: Boolean, actionType: String): String {
        var choices = ""
        selectedPersons.forEach {
            choices += it.keyValue + ","
        }
        if (choices.isNotEmpty()) {
            choices = choices.substring(0, choices.length - 1)
        }
        if (TextUtils.isEmpty(choices) && showTips) {
            val who = if (actionType == TYPE_ADD) {
                "被加签人员"
            } else if (actionType == TYPE_TRANSFORM) {
                "被转办人员"
            } else {
                "审批人"
            }
            showTip("提示", (resources.getString(R.string.please_select_persons)+who).translate())
        }
        return choices
    }

    /**
     * Sets the deletable adapter on selected_list, where clicking a chip removes it from
     * selectedPersons. Both the list and the chevron button open the approver picker.
     */
    private fun initPersonSelectView() {
        selectedPersonList = findViewById(R.id.selected_list)
        val linearLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        selectedPersonList.layoutManager = linearLayoutManager
        personAdapter = SimplePopMenuAdapter(ADAPTER_TYPE_DELETABLE) { node ->
            selectedPersons.remove(node)
            personAdapter.refreshData(selectedPersons)
        }

        selectedPersonList.adapter = personAdapter
        //仅在点击而非滑动时打开选择框
        var clickable = true
        selectedPersonList.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (clickable) {
                    showDialog()
                } else {
                    clickable = true
                }
            }
            if (event.action == MotionEvent.ACTION_MOVE) {
                clickable = false
            }
            // Returning false leaves the event to the RecyclerView, so scrolling still works.
            return@setOnTouchListener false
        }
        selectBtn = findViewById(R.id.ic_selection)
        val allUsersDrawable = IconDataManager.getIcon(
            this,
            "chevron-down",
            ColorUtil.parseColor("#888A92"),
            60
        )
        allUsersDrawable?.let {
            val drawable = BitmapDrawable(allUsersDrawable)
            selectBtn?.setImageDrawable(drawable)
        }
        selectBtn!!.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                showDialog()
            }
        })
    }

    /**
     * Builds the copy-to chips only when vm.isNeedNotify is true; otherwise the copy-to layout is
     * hidden and copyToAdapter stays unset. The listeners that call initCopyToUsersList are
     * attached only in the first branch.
     */
    private fun initMakeCopyLayouts() {
        if (vm.isNeedNotify) {
            copyToPersonList = findViewById(R.id.copy_to_selected_list)
            val linearLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
            copyToPersonList.layoutManager = linearLayoutManager
            copyToAdapter = SimplePopMenuAdapter(ADAPTER_TYPE_DELETABLE) { node ->
                copyToselections.remove(node)
                copyToAdapter.refreshData(copyToselections)
            }

            copyToPersonList.adapter = copyToAdapter
            //仅在点击而非滑动时打开选择框
            var clickable = true
            copyToPersonList.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    if (clickable) {
                        initCopyToUsersList()
                    } else {
                        clickable = true
                    }
                }
                if (event.action == MotionEvent.ACTION_MOVE) {
                    clickable = false
                }
                return@setOnTouchListener false
            }
            copyToSelectionBtn = findViewById(R.id.ic_copy_to_selection)
            val icondata = IconDataManager.getIcon(
                this,
                "chevron-down",
                ColorUtil.parseColor("#888A92"),
                60
            )
            icondata?.let {
                val drawable = BitmapDrawable(icondata)
                copyToSelectionBtn?.setImageDrawable(drawable)
            }
            copyToSelectionBtn!!.setOnSafeClickListener {
                initCopyToUsersList()
            }
        } else {
            val copyToConstraint = findViewById<ConstraintLayout>(R.id.copy_to_layout)
            copyToConstraint.visibility = View.GONE
        }

    }

    /**
     * Fetches the member tree used for transfer and share candidates and hands it to
     * TransPersonsTask. GlobalScope.launch without a dispatcher runs it on Dispatchers.Default.
     * The catch covers only exceptions thrown while starting the request, not failures reported to
     * failHandler.
     */
    private fun initTransPersons() {
        try {
            openProgress("正在加载数据".translate())
            vm.getAddedSelectionList(object : CompletionCallback<MemberTree> {
                override fun successHandler(result: MemberTree) {
                    GlobalScope.launch(block = TransPersonsTask(this@DetailSupportActivity, result))
                }

                override fun failHandler(e: Exception) {
                    super.failHandler(e)
                    closeProgress()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Mutates personList in place rather than assigning a new list.
     */
    private fun convertAndInitData(listData: List<Person>) {
        personList.clear()
        personList.addAll(vm.convertPersonListToNodes(listData))
    }

    /**
     * Maps the view model's approvers for one rollback node to Nodes. A null or empty result
     * becomes an empty list, so callers never get null.
     */
    private fun initDisAgreePersons(nodeKey: String, listSize: Int): List<Node> {
        val persons = vm.getNodeRollbackPersonList(nodeKey, listSize)?.map {
            vm.mapPersonDescToNode(it)
        }
        if (persons.isNullOrEmpty()) {
            return emptyList()
        } else {
            return persons
        }
    }

    /**
     * Swaps personAdapter for a confirm-style adapter on reject_person_list. It preselects the
     * cached persons whose memberId appears in the comma-separated ApprovalCache.selectedMember.
     * For example, "m1,m3" with cached persons m1, m2 and m3 selects m1 and m3; a null member
     * string selects nobody.
     */
    private fun initAgreeSelectAll() {
        rejectPersonList = findViewById(R.id.reject_person_list)
        val linearLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        rejectPersonList.layoutManager = linearLayoutManager
        personAdapter = SimplePopMenuAdapter(ADAPTER_TYPE_CONFIRM, AgreeSelectAllItemClick())
        rejectPersonList.adapter = personAdapter
        selectedPersons.clear()
        val selectedMemberIds = ApprovalCache.selectedMember?.split(",")
        selectedPersons.addAll(
            ApprovalCache.personDescri?.persons?.filter {
                selectedMemberIds?.contains(it.memberId) ?: false
            }?.map {
                vm.mapPersonDescToNode(it)
            } ?: emptyList()
        )
        personAdapter.refreshData(selectedPersons)


    }

    /**
     * Does the same preselection as initAgreeSelectAll, but on the pickable selected_list, then
     * offers every cached person as a flat candidate list. It closes the progress dialog itself,
     * which ends the one the add switch opened.
     */
    private fun initAgreePersons() {
        isTree = false
        selectedPersons.clear()
        val selectedMemberIds = ApprovalCache.selectedMember?.split(",")
        selectedPersons.addAll(
            ApprovalCache.personDescri?.persons?.filter {
                selectedMemberIds?.contains(it.memberId) ?: false
            }?.map {
                vm.mapPersonDescToNode(it)
            } ?: emptyList()
        )
        personAdapter.refreshData(selectedPersons)
        // When personDescri is null, personList keeps its previous candidates.
        ApprovalCache.personDescri?.let {
            convertAndInitData(it.persons)
        }
        closeProgress()

    }

    /**
     * Drops the current choice and refreshes the chips at once, then loads the member tree. On
     * success personList is emptied before ProcessAddedPersonsTask starts on Dispatchers.IO.
     */
    private fun initProcessAddedPersons() {
        selectedPersons.clear()
        personAdapter.refreshData(selectedPersons)

        openProgress("正在加载数据".translate())
        vm.getAddedSelectionList(object : CompletionCallback<MemberTree> {
            override fun successHandler(result: MemberTree) {
                personList.clear()
                GlobalScope.launch(
                    Dispatchers.IO,
                    block = ProcessAddedPersonsTask(result, this@DetailSupportActivity)
                )
            }

            override fun failHandler(e: Exception) {
                super.failHandler(e)
                closeProgress()
            }
        })
    }

    /**
     * An already loaded copyToList is reused as it is. Only an empty one triggers a fetch, and
     * that path first clears the current copy-to choice.
     */
    private fun initCopyToUsersList() {
        if (copyToList.isNotEmpty()) {
            showCopyToDialog()
        } else {
            copyToselections.clear()
            copyToAdapter.refreshData(copyToselections)
            openProgress("正在加载数据".translate())
            vm.getAddedSelectionList(object : CompletionCallback<MemberTree> {
                override fun successHandler(result: MemberTree) {
                    // copyToList is emptied on success, before CopyToUsersTask starts on
                    // Dispatchers.IO.
                    copyToList.clear()
                    GlobalScope.launch(
                        Dispatchers.IO,
                        block = CopyToUsersTask(this@DetailSupportActivity, result)
                    )
                }

                override fun failHandler(e: Exception) {
                    super.failHandler(e)
                    closeProgress()
                }
            })
        }

    }

    /**
     * Multi-select is on for MULTI approvers or while adding signers; otherwise only one person
     * can be chosen.
     */
    private fun showDialog() {
        objPickerDialog = ObjPickerBottomSheetFragment()
        initDialogAttribute(
            isTree, personList, selectedPersons, searchDataSourceList,
            personAdapter, ApprovalCache.selectedType == NewPersonHandler.MULTI || addMode
        )
        objPickerDialog?.show(supportFragmentManager, "dialog")
    }

    /**
     * Copy-to always uses tree mode and multi-select, whatever the approver settings are.
     */
    internal fun showCopyToDialog() {
        objPickerDialog = ObjPickerBottomSheetFragment()
        initDialogAttribute(true, copyToList, copyToselections, copyTosearchDsList, copyToAdapter, true)
        objPickerDialog?.show(supportFragmentManager, "dialog")
    }

    /**
     * Configures the fresh picker with the title, a limit of 100 choices, the current selections
     * as defaults, and the tree or flat data sources. The pull-refresh and both load-more
     * listeners load nothing more and report completion at once. Search requests go to
     * BizSearchListener, and submits go to NodeSubmitHandler, which is given the selection list
     * and the adapter to update.
     */
    private fun initDialogAttribute(
        treeData: Boolean,
        originData: List<Node>,
        selectedNode: MutableList<Node>,
        originDataSearch: MutableList<Node>,
        targetArray: SimplePopMenuAdapter,
        isMutiple: Boolean
    ) {
        objPickerDialog?.setTitle(objPickDialogTitle)
        objPickerDialog?.maxSelectLimit = 100
        objPickerDialog?.setDefaultSelect(selectedNode)
        objPickerDialog?.treeViewMode = treeData

        if (treeData) {
            objPickerDialog?.setTreeDataSouce(originData)
            objPickerDialog?.setTreeSearchDataSouce(originDataSearch, "")
        } else {
            objPickerDialog?.setDataSource(originData)
            objPickerDialog?.setSearchDataSource(originDataSearch)
        }

        objPickerDialog?.setOnDSPullRefreshListener(object : OnPullRefreshListener {
            override fun onRefresh() {
                objPickerDialog?.setDSNoMoreData(true)
            }
        })

        objPickerDialog?.setBizSearchRequestListener(
            BizSearchListener(
                treeData,
                originDataSearch,
                originData,
                this
            )
        )
        objPickerDialog?.setNodeSubmitListener(NodeSubmitHandler(selectedNode, targetArray))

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

        objPickerDialog?.setMultiSelectable(isMutiple)
    }

    /**
     * Clears ApprovalCache, from which this screen reads selectedType, selectedMember and
     * personDescri.
     */
    override fun onDestroy() {
        super.onDestroy()
        ApprovalCache.clear()
    }

    /**
     * Built as a property when the activity is created, so it exists before any confirm click. On
     * success it posts RefreshTodoList.observerKey to GlobalObservable and tries to return to
     * ApprovalTodoListActivity; if finishToActivity returns false, it sets RESULT_OK and finishes
     * this screen.
     */
    private val completionCallback = object : CompletionCallback<ApplyProcessInstance> {
        override fun successHandler(result: ApplyProcessInstance) {
            closeProgress()
            val globalObservable = RefreshTodoList.observerKey
            GlobalObservable.postUpdate(globalObservable)
            if (!this@DetailSupportActivity.finishToActivity("ApprovalTodoListActivity")) {
                setResult(Activity.RESULT_OK)
                finishActivity()
            }
        }

        override fun failHandler(e: Exception) {
            closeProgress()
            this@DetailSupportActivity.showExceptionAlert(e)
        }
    }


    /**
     * TYPE_TAG and ID_TAG are the intent extra keys read in onCreate. Step types are compared as
     * plain strings, so TYPE_AGREE_WITHOUT_SELECTION must be sent as its value "TYPE_AGREE_FINAL",
     * not as its name.
     */
    companion object {
        val TYPE_TAG = "stepType"
        val ID_TAG = "id"
        val SELECT_TAG = "selectType"
        val TYPE_SUBMIT = "TYPE_SUBMIT"
        val TYPE_AGREE = "TYPE_AGREE"
        const val TYPE_AGREE_WITHOUT_SELECTION = "TYPE_AGREE_FINAL"
        const val TYPE_ROLLBACK = "TYPE_ROLLBACK"
        const val TYPE_REJECT = "TYPE_REJECT"
        const val TYPE_ADD = "TYPE_ADD"
        const val TYPE_TRANSFORM = "TYPE_TRANSFORM"
        const val TYPE_ABORT = "TYPE_ABORT"
        const val TYPE_SHARE = "TYPE_SHARE"
        const val TYPE_UNKNOWN = "UNKNOWN"
        const val SUBMIT_SUCCESS = 257
        const val SUBMIT_FAILED = 272
        const val SUPPORT_REQUEST = 4111
        /**
         * Adapter modes: 0 shows the delete icon on each chip, 1 shows the confirm icon.
         */
        const val ADAPTER_TYPE_DELETABLE = 0
        const val ADAPTER_TYPE_CONFIRM = 1
    }

    /**
     * Shows Node chips from its own list, which refreshData fills by copying the caller's list.
     * Later changes to the caller's list appear only after another refreshData. viewType picks the
     * icon according to the ADAPTER_TYPE constants, and click receives the Node of the tapped
     * chip.
     */
    class SimplePopMenuAdapter(
        var viewType: Int,
        var click: (Node) -> Unit
    ) : RecyclerView.Adapter<SimplePopMenuAdapter.SimpleVH>() {
        private val list = mutableListOf<Node>()

        fun refreshData(newSelection: List<Node>) {
            list.clear()
            list.addAll(newSelection)
            notifyDataSetChanged()
        }

        /**
         * This viewType parameter is RecyclerView's item type and is unused; the icon choice reads
         * the adapter's viewType property instead.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH {
            return SimpleVH(
                LayoutInflater.from(parent.context).inflate(R.layout.newapproval_item_selection, parent, false)
            )
        }

        override fun onBindViewHolder(holder: SimpleVH, position: Int) {
            // With two or more extra properties, the label is textValue followed by the second
            // property in parentheses.
            if (list[position].extraProperties.size > 1) {
                holder.name.text = list[position].textValue + "(" + list[position].extraProperties[1].value + ")"
            } else {
                // Otherwise the last space-separated word of the first property is used. For
                // example, textValue X with "Dept (Sales)" gives "X(Sales)", and with "Sales Team"
                // gives "X(Team)". With no extra properties the name text is not set here.
                val userName = list[position].extraProperties.firstOrNull()?.value?.split(" ")?.lastOrNull()
                userName?.run {
                    holder.name.text =
                        if (this.startsWith("(") && this.endsWith(")")) {
                            list[position].textValue + this
                        } else {
                            list[position].textValue + "($this)"
                        }
                }
            }
            if (viewType == ADAPTER_TYPE_CONFIRM) {
                holder.confirm.visibility = View.VISIBLE
                holder.del.visibility = View.GONE
            } else {
                holder.confirm.visibility = View.GONE
                holder.del.visibility = View.VISIBLE
            }
            // The position is fixed when the chip is bound, and list is indexed with it when the
            // click happens.
            holder.layout.setOnClickListener {
                click(list[position])
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class SimpleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout: ConstraintLayout = itemView.findViewById(R.id.item_layout)
            val name: TextView = itemView.findViewById(R.id.who)
            val confirm: ImageView = itemView.findViewById(R.id.ic_confirm)
            val del: ImageView = itemView.findViewById(R.id.ic_del)
        }
    }
}
