/*
 * Shows one approval process instance and runs the actions a user may take on it. onCreate gets
 * the DetailViewModel for this page's pageId, hands it the launching intent, binds the views and
 * hides every action button. On the first resume only, onResumeLoadData loads the process detail,
 * and initPageUi fills the header, loads the form and shows the buttons the detail's choices
 * allow. Each button click passes an ApprovalOptions value and a callback to the view model.
 * Person-selection results come back through handleOnPerson, which opens DetailSupportActivity
 * after putting shared state in ApprovalCache; an OK result from that screen, or a successful
 * completionCallback, ends this page with RESULT_OK.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.PopupWindowCompat
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.approvalservice.ProcessDetailInterface
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.Choice
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.setViewModel
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.ui.history.TimeLineActivity
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import java.util.UUID

/**
 * 审批详情页面
 */
class DetailActivity : NavigationActivity(), FormPage2Callback, ProcessDetailInterface {
    companion object{
        private val TAG = DetailActivity::class.java.simpleName
        const val TO_DO = "0"
        const val HAD_DO = "1"
    }
    /**
     * A new random id for each activity instance; it keys the view model lookup in onCreate and is
     * sent to DetailSupportActivity under ID_TAG, so both screens use the same key.
     */
    internal val pageId = UUID.randomUUID().toString()
    /**
     * Assigned at the start of onCreate, before any listener is attached; every click handler and
     * callback reads it, so none of them may run before onCreate.
     */
    internal lateinit var vm:DetailViewModel
    /**
     * Form container bound in onCreate; renderBodyToView returns it with !!, so it must be bound
     * before the form engine asks for the body.
     */
    var rootView:FormDynamicView? = null
    private var btnCounter = 0

    /**
     * Holds the bottom action buttons; arrangeButton hides the whole bar when the detail has no
     * choices.
     */
    private lateinit var stepLayout: ConstraintLayout
    // 底部按钮
    private lateinit var btnSubmit: Button
    private lateinit var btnApproval: Button
    private lateinit var btnReject: Button
    private lateinit var btnRollBack: Button
    private lateinit var btnAbort: Button
    private lateinit var btnTurnOver: Button
    private lateinit var btnComm:Button
    private lateinit var btnAdd: Button
    private lateinit var btnMore: TextView
    private lateinit var btnWithdraw: Button// 撤回按钮
    private lateinit var btnShare: Button// 分享按钮
    private lateinit var btnHasten: Button// 催办按钮

    // header UI
    private lateinit var titleTv:TextView
    private lateinit var codeTv:TextView
    private lateinit var statusTv: TextView
    private lateinit var statusIcon: ImageView

    /**
     * Account code of the signed-in user, or null when there is no account info; it is compared
     * with vm.applyUserCode to decide whether the current user is the applicant, which controls
     * both the abort reason dialog and the old withdraw rule.
     */
    private var mbcode: String? = null
    /**
     * Filled by getWithDrawLogicCode in initPageUi before showBtnWithDraw reads it; while it is
     * empty the old withdraw rule cannot show the button.
     */
    private var withdrawlogiccode: String = ""  // 撤回逻辑码
    internal var withDrawComments: String = "" // 撤回原因

    // 操作完成后通知待办列表刷新并关闭页面
    internal val completionCallback = object : CompletionCallback<ApplyProcessInstance> {
        override fun successHandler(result: ApplyProcessInstance) {
            // The progress dialog is closed before anything else, so it does not stay on screen
            // over the finishing page.
            ProgressDialog.Continue.close()
            // Posts the to-do list refresh key before finishing, so its observers update even
            // though this page is closing.
            GlobalObservable.postUpdate(RefreshTodoList.observerKey)
            // RESULT_OK lets the caller tell a completed action from a back press, because
            // onBackPressed finishes without setting a result.
            setResult(Activity.RESULT_OK)
            finishActivity()
        }

        // On failure the page stays open and shows the exception, so the user can try the action
        // again.
        override fun failHandler(e: Exception) {
            ProgressDialog.Continue.close()
            showExceptionAlert(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no account info is present, mbcode stays null; TextUtils.equals then returns true
        // only if applyUserCode is also null.
        if (UserInfo.getAccountInfo() != null){
            mbcode = UserInfo.getAccountInfo()!!.mbCode
        }

        vm = DetailViewModel.getVM(pageId)
        // The view model reads the intent here, before any view exists, so that its fields are
        // ready when the click handlers and initPageUi use them.
        vm.initDetailData(intent)

        setContentView(R.layout.newapproval_activity_detail)
        stepLayout = findViewById(R.id.step_layout)
        rootView = findViewById(R.id.detail_approval_page)
        btnSubmit = findViewById(R.id.btn_submit)
        btnApproval = findViewById(R.id.btn_agree)
        btnReject = findViewById(R.id.btn_disagree)
        btnRollBack = findViewById(R.id.btn_rollback)
        btnAbort = findViewById(R.id.btn_abort)
        btnTurnOver = findViewById(R.id.btn_trans)
        btnComm = findViewById(R.id.btn_comm)
        btnMore = findViewById(R.id.btn_more)
        btnAdd = findViewById(R.id.btn_add)
        btnWithdraw = findViewById(R.id.button_withdraw)
        btnShare = findViewById(R.id.btn_share)
        btnHasten = findViewById(R.id.btn_hasten)

        // Every action button starts as GONE; only arrangeButton and the withdraw setup in
        // initPageUi make buttons visible, so a failed load leaves no action on screen.
        btnWithdraw.visibility = View.GONE // 撤回按钮默认隐藏
        btnShare.visibility = View.GONE// 分享按钮默认隐藏
        btnHasten.visibility = View.GONE // 催办按钮默认隐藏

        btnSubmit.visibility = View.GONE
        btnApproval.visibility = View.GONE
        btnReject.visibility = View.GONE
        btnRollBack.visibility = View.GONE
        btnAbort.visibility = View.GONE
        btnTurnOver.visibility = View.GONE
        btnComm.visibility = View.GONE
        btnMore.visibility = View.GONE
        btnAdd.visibility = View.GONE

        btnApproval.text = resources.getString(R.string.submit).translate()
        // These are default labels; arrangeButton replaces a label whenever the matching server
        // choice has a non-blank choiceName.
        btnApproval.text = resources.getString(R.string.agree).translate()
        btnReject.text = resources.getString(R.string.disagree).translate()
        btnRollBack.text = resources.getString(R.string.roll_back).translate()
        btnAbort.text = resources.getString(R.string.abort).translate()
        btnAdd.text = resources.getString(R.string.add).translate()
        btnComm.text = resources.getString(R.string.comm).translate()
        btnTurnOver.text = resources.getString(R.string.turn_over).translate()

        titleTv = findViewById(R.id.process_title)
        codeTv = findViewById(R.id.process_code)
        statusTv = findViewById(R.id.txt_status)
        statusIcon = findViewById(R.id.ic_status)

        // initUI only attaches listeners and needs no loaded data, so it can run before the detail
        // arrives.
        initUI()
    }

    private var commTitle = ""

    /**
     * Submit, agree, reject, rollback and add open the progress dialog before calling
     * vm.startNextStep. Communicate, turn-over, hasten and share call it without a dialog. The
     * callback built for each option receives this activity.
     */
    private fun initUI() {
        // 提交按钮点击事件
        btnSubmit.setOnClickListener (object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                openProgress("正在加载数据".translate())
                // The ApprovalOptions value tells startNextStep which action to prepare, and
                // submitCallback handles the outcome.
                vm.startNextStep(ApprovalOptions.SUBMIT,submitCallback(this@DetailActivity))
            }
        })

        // 通过
        btnApproval.setOnClickListener(object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                openProgress("正在加载数据".translate())

                vm.startNextStep(ApprovalOptions.AGREE,agreeCallback(this@DetailActivity))
            }
        })

        // 不通过
        btnReject.setOnClickListener(object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                openProgress("正在加载数据".translate())
                vm.startNextStep(ApprovalOptions.REJECT,rejectCallback(this@DetailActivity))
            }
        })

        // 终止
        btnAbort.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                // The reason dialog appears only when the current user is the applicant and
                // vm.pageStatus is "2". For example, matching codes with pageStatus "1", or any
                // non-applicant, go straight to startAbortPageStep with no progress dialog.
                if (TextUtils.equals(mbcode, vm.applyUserCode)) {//在发起人和当前用户是一个的情况，
                    if (vm.pageStatus == "2"){
                        // 弹出填写终止原因的确认框
                        val tipView = LayoutInflater.from(this@DetailActivity).inflate(R.layout.nu_dialog_abandon_submit, null)
                        val editText = tipView.findViewById<EditText>(R.id.et_comment)
                        val tvDescription = tipView.findViewById<TextView>(R.id.tv_description)
                        val tvTitle = tipView.findViewById<TextView>(R.id.tv_title)
                        val tvError = tipView.findViewById<TextView>(R.id.tv_error)
                        editText.hint = ("请输入终止原因")
                        tvDescription.text = ("您确定要终止 ${vm.processInstanceName}的事项吗？")
                        tvTitle.text = "终止原因"
                        tvError.text = ("请填写终止原因")
                        // abandonAskCallback receives the reason field and the error label,
                        // together with this activity.
                        TipDialog.showAsk(this@DetailActivity, "请确认".translate(), tipView, abandonAskCallback(editText, tvError, this@DetailActivity))
                    }else{
                        vm.startAbortPageStep(ApprovalOptions.ABORT,abortStepCallback(this@DetailActivity))
                    }
                } else {
                    vm.startAbortPageStep(ApprovalOptions.ABORT,abortStepCallback(this@DetailActivity))
                }
            }
        })


        // 退回
        btnRollBack.setOnClickListener(object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                openProgress("正在加载数据".translate())
                vm.startNextStep(ApprovalOptions.ROLLBACK,rollBackCallback(this@DetailActivity))
            }
        })

        btnAdd.setOnClickListener(object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                openProgress("正在加载数据".translate())

                // Add reuses the AGREE option for the step, so its difference from agree lies in
                // addCallback.
                vm.startNextStep(ApprovalOptions.AGREE,addCallback(this@DetailActivity))
            }
        })

        // 沟通
        btnComm.setOnClickListener(object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                vm.startNextStep(ApprovalOptions.COMMENT,commentCallback(this@DetailActivity))
            }
        })


        // 移交
        btnTurnOver.setOnClickListener(object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                vm.startNextStep(ApprovalOptions.CHANGE,changeCallback(this@DetailActivity))
            }
        })

        // 催办
        btnHasten.setOnSafeClickListener({
            vm.startNextStep(ApprovalOptions.HASTEN,hastenCallback(this@DetailActivity))
        })

        // 分享
        btnShare.setOnSafeClickListener({
            vm.startNextStep(ApprovalOptions.SHARE,shareCallback(this@DetailActivity))
        })
    }


    /**
     * Maps each server choice to a button by parsing choiceId as an Int and comparing it with each
     * option's i value. A choice that matches no branch is ignored, and a repeated id sets the
     * same button again. For example, ids equal to AGREE.i and REJECT.i make only those two
     * buttons visible. A non-numeric choiceId makes toInt throw, and the catch in initPageUi turns
     * that into the load-failed message.
     */
    private fun arrangeButton(choices: ArrayList<Choice>?) {
        // Null and empty lists both hide the bar: on null, isEmpty() gives null, and null != false
        // is true.
        if (choices?.isEmpty() != false) {
            stepLayout.visibility = View.GONE
            return
        } else{
            stepLayout.visibility = View.VISIBLE
        }
        for (choice in choices) {
            val index = choice.choiceId.toInt()
            if (index == ApprovalOptions.AGREE.i) {
                btnApproval.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()) {
                    btnApproval.text = choice.choiceName
                }
            } else if (index == ApprovalOptions.ADD.i) {
                btnAdd.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()) {
                    btnAdd.text = choice.choiceName
                }
            }else if (index == ApprovalOptions.REJECT.i) {
                btnReject.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()) {
                    btnReject.text = choice.choiceName
                }
            } else if (index == ApprovalOptions.ABORT.i) {
                btnAbort.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()) {
                    btnAbort.text = choice.choiceName
                }
            } else if (index == ApprovalOptions.ROLLBACK.i) {
                btnRollBack.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()) {
                    btnRollBack.text = choice.choiceName
                }
            } else if (index == ApprovalOptions.CHANGE.i) {
                btnTurnOver.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()) {
                    btnTurnOver.text = choice.choiceName
                }
            } else if (index == ApprovalOptions.COMMENT.i) {
                btnComm.visibility = View.VISIBLE
                // The communicate label falls back to a fixed default, then gets a count suffix
                // from initBtnCommTitle, which reads commTitle, so commTitle must be set before
                // that call.
                commTitle = if (choice.choiceName.isNotBlank()){ choice.choiceName} else { "沟通" }
                btnComm.text = initBtnCommTitle()
            } else if (index == ApprovalOptions.SUBMIT.i) {
                btnSubmit.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()) {
                    btnSubmit.text = choice.choiceName
                }
            } else if (index == ApprovalOptions.SHARE.i){
                btnShare.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()){
                    btnShare.text = choice.choiceName
                }
            } else if (index == ApprovalOptions.HASTEN.i){
                btnHasten.visibility = View.VISIBLE
                if (choice.choiceName.isNotBlank()){
                    btnHasten.text = choice.choiceName
                }
            }

        }
    }

    // 计算初始 沟通按钮 title
    private fun initBtnCommTitle(): String {
        // Finds the group of the trace whose taskId equals the detail's current taskId, then adds
        // up the reviews and attachments of every trace in that group. With no matching trace,
        // itemGroup stays null and traces with a null group are counted. Example: two traces in
        // group G, each with 2 reviews and 1 attachment, give total 6 and a label of commTitle
        // followed by (6).
        val detail = vm.processDetail
        var itemGroup: String? = null
        for (task in detail.processTraces) {
            if (task.taskId == detail.taskId) {
                itemGroup = task.group
                break
            }
        }
        var total: Int = 0
        for (task in detail.processTraces) {
            if (itemGroup == task.group) {
                total += task.reviews.size
                total += task.attachments.size
            }
        }
        return "$commTitle(${total})"
    }

    // 计算底部布局
    private fun containerConfig() {
        // Does nothing while btnCounter is 4 or less; above that, a visible communicate button is
        // hidden and a popup entry is shown behind btnMore instead.
        if (btnCounter <= 4) return
        if (btnComm.visibility == View.VISIBLE) {
            btnComm.visibility = View.GONE
            btnMore.visibility = View.VISIBLE
            btnMore.setOnClickListener {
                // The popup has a fixed size of 60 by 40 dp, converted by DisplayUtil.dp2px, and
                // drops down from btnMore aligned to the start; touches outside it dismiss it.
                val window = PopupWindow(this)
                val view = TextView(it.context)
                view.text = "沟通"
                view.setTextColor(resources.getColor(R.color.blue_crm))
                view.setOnClickListener { }
                window.contentView = view
                window.height = DisplayUtil.dp2px(40f)
                window.width = DisplayUtil.dp2px(60f)
                window.isOutsideTouchable = true
                PopupWindowCompat.showAsDropDown(window, it, 0, 0, Gravity.START)
            }
        }
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // Data loads only on the first resume. Later resumes, such as coming back from
        // DetailSupportActivity, keep the page as it is, while onActivityResult updates the
        // communicate count.
        if (!isFirst) return

        ProgressDialog.Continue.open(this@DetailActivity, "正在加载数据".translate())
        vm.initData(object : CompletionCallback<ProcessDetail> {
            override fun successHandler(result: ProcessDetail) {

                ProgressDialog.Continue.close(500L)
                initPageUi(result)
            }

            override fun failHandler(e: Exception) {
                ProgressDialog.Continue.close()
                showExceptionAlert(e)
            }
        })
    }

    private fun initPageUi(result: ProcessDetail) {
        titleTv.text = result.processInstanceName
        codeTv.text = "流程编号:${result?.processInstanceId}"

        // A non-blank status from the view model takes priority over the one in the detail; a null
        // status in the detail becomes empty, which hides both status views.
        val statusName = if (vm.statusName.isNotBlank()) vm.statusName else result.statusName?:""
        if (statusName.isBlank()) {
            statusTv.visibility = View.INVISIBLE
            statusIcon.visibility = View.GONE
        } else {
            // Three labels show only an icon and keep the text INVISIBLE, so it still takes layout
            // space. Every other label is shown as text with a background chosen by name, and
            // unknown names get the default background.
            when(statusName) {
                "通过" ->  {
                    statusTv.visibility = View.INVISIBLE
                    statusIcon.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_success)
                }
                "不通过" -> {
                    statusTv.visibility = View.INVISIBLE
                    statusIcon.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_fail)
                }
                "已终止" ->{
                    statusTv.visibility = View.INVISIBLE
                    statusIcon.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_stop)
                }
                else -> {
                    statusIcon.visibility = View.GONE
                    statusTv.visibility = View.VISIBLE
                    statusTv.text = statusName
                    when (statusName) {
                        "退回"-> statusTv.setBackgroundResource(R.drawable.bg_approval_s_fallback)
                        "撤回"-> statusTv.setBackgroundResource(R.drawable.bg_approval_s_withdraw)
                        "已结束"->  statusTv.setBackgroundResource(R.drawable.bg_approval_s_done)
                        "处理中"-> statusTv.setBackgroundResource(R.drawable.bg_approval_s_default)
                        "草稿"-> statusTv.setBackgroundResource(R.drawable.bg_approval_s_draft)
                        else -> statusTv.setBackgroundResource(R.drawable.bg_approval_s_default)
                    }
                }
            }

        }

        val taskUi = result.taskUiConfig
        // All steps after the header run inside one try. An exception from loadForm, the
        // navigation bar, setViewModel or arrangeButton skips every later step, including the
        // withdraw setup, and shows the load-failed message instead.
        try {
            vm.loadForm(this)
            var name = result.processDefineName
            if (TextUtils.isEmpty(name)) name = "审批详情"
            // isEmpty is true for both null and empty, so after the fallback the name is non-null
            // and the !! holds.
            navigationBar.setTitle(name!!)
            navigationBar.setHiddenRightButton(false)
            navigationBar.setRightButton("审批历史".translate())
            navigationBar.setRightButton(object : OnSafeClickListener() {
                override fun onSafeClick(v: View?) {
                    this@DetailActivity.startHistoryActivity()
                }
            })

            // The task's submit button code from the mobile UI config is set to hidden on the
            // loaded page, so vm.page must be non-null once loadForm returns.
            val buttonCode = taskUi.mobileui.submitbuttoncode
            vm.page!!.setViewModel(
                    buttonCode,
                    "hidden",
                    "1"
            )
            arrangeButton(result.choices)

            val hasHandle = result.hasHandle

            // The withdraw dialog view is built once here and reused by each click of the withdraw
            // button; the text watcher on the reason field is tied to the error label.
            val dialogView = LayoutInflater.from(this@DetailActivity).inflate(R.layout.nu_dialog_withdraw_submit, null)
            val editText = dialogView.findViewById<EditText>(R.id.et_comment)
            val tvDescription = dialogView.findViewById<TextView>(R.id.tv_description)
            val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
            val tvError = dialogView.findViewById<TextView>(R.id.tv_error)
            editText.hint = ("请输入撤回原因")
            tvDescription.text = ("\"${vm.processInstanceName}\"的事项正在审批中，您确定要撤回吗？")
            tvTitle.text = "撤回原因"
            tvError.text = ("请填写撤回原因")
            editText.addTextChangedListener(withdrawTextWatcher(tvError))
            // Must run before showBtnWithDraw, which reads withdrawlogiccode.
            withdrawlogiccode = getWithDrawLogicCode(result)
            val canWithdraw1 = showBtnWithDraw(result)
            // This second path counts only when the first rule fails and a choice carries the
            // WITHDRAW id as a string. Example: the applicant, with hasHandle true, hasEnd false
            // and a logic code, gets WITHDRAW_OLD; a non-applicant whose choices include WITHDRAW
            // gets WITHDRAW; with neither, the button is hidden but still gets a listener with
            // WITHDRAW_OLD.
            val canWithDraw2 = !canWithdraw1 && result.choices.any { it.choiceId == ApprovalOptions.WITHDRAW.i.toString() }// 规则不满足，但审批流有撤回节点
            val action = when {
                canWithdraw1 -> ApprovalOptions.WITHDRAW_OLD
                canWithDraw2 -> ApprovalOptions.WITHDRAW
                else -> ApprovalOptions.WITHDRAW_OLD
            }
            btnWithdraw.visibility = if (canWithdraw1 || canWithDraw2) View.VISIBLE else View.GONE
            btnWithdraw.setOnClickListener(withdrawClickListener(tvError, this, dialogView, editText, action))
        } catch (e: Exception) {
            e.printStackTrace()
            showError("加载表单失败".translate())
        }
    }

    /**
     * vm.handlePerson returns the selection type and the selected member. ERROR shows a message.
     * Otherwise the option decides which support type opens: SUBMIT proceeds only for SINGLE,
     * SELECTED and MULTI and shows a toast for any other type; AGREE opens the final type for END
     * or NULL and the regular type otherwise; REJECT and CHANGE open their type every time. Any
     * other option does nothing.
     */
    internal fun handleOnPerson(personDescri: PersonDescri,choiceId:ApprovalOptions) {
        val pair = vm.handlePerson(personDescri)
        val selectedType = pair.first
        val selectedMember = pair.second
        when(selectedType) {
            NewPersonHandler.ERROR -> {
                val msg = this@DetailActivity.resources.getString(R.string.error_get_nextperson)
                showError(msg.translate())
            }

            else -> {
                if (choiceId ==ApprovalOptions.SUBMIT){
                    when(selectedType) {
                        NewPersonHandler.SINGLE,NewPersonHandler.SELECTED,  NewPersonHandler.MULTI -> {
                            startSupportActivity(personDescri, selectedMember, DetailSupportActivity.TYPE_SUBMIT, selectedType)
                        }
                        else -> {
                            Toast.makeText(this, "暂未支持", Toast.LENGTH_SHORT).show()
                        }
                    }
                }else if (choiceId == ApprovalOptions.AGREE){
                    when(selectedType) {
                        NewPersonHandler.END, NewPersonHandler.NULL ->{
                            startSupportActivity(personDescri, selectedMember, "TYPE_AGREE_FINAL", selectedType)
                        }
                        else ->{
                            startSupportActivity(personDescri, selectedMember, DetailSupportActivity.TYPE_AGREE, selectedType)
                        }
                    }

                }else if (choiceId == ApprovalOptions.REJECT){
                    startSupportActivity(personDescri, selectedMember, "TYPE_REJECT", selectedType)
                }else if (choiceId == ApprovalOptions.CHANGE){
                    startSupportActivity(personDescri, selectedMember, "TYPE_TRANSFORM", selectedType)
                }

            }


        }
    }

    /**
     * Person data goes through the ApprovalCache object, not the intent, so its three fields are
     * set before the activity starts; only the page id and the type string travel as extras.
     * Request code 4111 is checked again in onActivityResult.
     */
    internal fun startSupportActivity(personDescri: PersonDescri?, selectedMember: String?, type:String, selectedType: NewPersonHandler){
        val intent = Intent(this@DetailActivity, DetailSupportActivity::class.java)
        intent.putExtra(DetailSupportActivity.ID_TAG, pageId)
        intent.putExtra(DetailSupportActivity.TYPE_TAG, type)
        ApprovalCache.personDescri = personDescri
        ApprovalCache.selectedMember = selectedMember
        ApprovalCache.selectedType = selectedType
        startActivityForResult(intent , 4111)
    }


    // 开启历史页面
    private fun startHistoryActivity() {
        // Uses the raw process detail map. When it is null, an error is shown and history does not
        // open; otherwise Gson serializes the map to JSON and sends it as a string extra.
        val detail = vm.reviewApplyStep.processDetailRaw
        if (detail == null) {
            showError("参数异常")
            return
        }
        val intent = Intent(this@DetailActivity, TimeLineActivity::class.java)
        val json = Gson().toJson(detail)
        intent.putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, json)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The communicate count is recomputed on every return, whatever the request code or
        // result.
        btnComm.text = initBtnCommTitle()
        // Only RESULT_OK from the support screen closes this page, and the same result is passed
        // on to the caller.
        if (requestCode == 4111 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK)
            finishActivity()
        }
    }

    /**
     * 获取撤回的逻辑码
     * @param processDetail ProcessDetail 流程详情
     * @return String 撤回逻辑码
     */
    private fun getWithDrawLogicCode(processDetail: ProcessDetail): String {
        // A null taskUiConfig gives an empty code, which keeps the old withdraw rule from
        // applying.
        val uiConfig = processDetail.taskUiConfig
        return if (uiConfig != null) uiConfig.actions.withdrawlogiccode else ""
    }

    /**
     * 撤回按钮是否显示
     * @param processDetail ProcessDetail 流程详情
     * @return Boolean true 显示 false 隐藏
     * 当前用户为发起人、已处理、流程未结束且存在撤回逻辑码时显示
     */
    private fun showBtnWithDraw(processDetail: ProcessDetail): Boolean {
        var showWithDraw = false
        // Applies only to the applicant; then the process must have been handled, must not have
        // ended, and must have a non-empty logic code.
        if (TextUtils.equals(mbcode, vm.applyUserCode)) { // 流程的创建者
            val hadHandler: Boolean = processDetail.hasHandle
            val notFlowEnd = !processDetail.hasEnd
            if (hadHandler && notFlowEnd && !TextUtils.isEmpty(withdrawlogiccode)) {
                showWithDraw = true
            }
        }

        // 是否可以撤回
        return showWithDraw
    }

    /**
     * 返回按钮
     */
    override fun onBackPressed() {
        // When a page is loaded, tryToClosePage decides, and the activity finishes only if its
        // callback reports true; without a page it finishes at once. super.onBackPressed is not
        // called in either case.
        val page = vm.page
        if (page!=null){
            page.tryToClosePage {
                if (it) {
                    finishActivity()
                }
            }

        }else{
            finishActivity()
        }
    }

    override val activity: Activity? get() {
        // Returns null once the activity is finishing or destroyed, so ProcessDetailInterface
        // callers get an activity only while it is still alive.
        return if (this.isDestroyed == false && this.isFinishing == false) this else null
    }

    override fun getProcessDetail(): MutableMap<String, Any>? {
        // The same raw map that startHistoryActivity reads; it can be null, as that method checks.
        return vm.reviewApplyStep.processDetailRaw
    }

    override fun renderBodyToView(): View {
        // Uses !!, so the form engine must not call this before onCreate binds rootView.
        return rootView!!
    }




    /**
     * Left empty; the title and right button are set on navigationBar in initPageUi instead.
     */
    override fun renderPageTitle(anyElement: Any) {
    }

    override fun renderPageMenu(menu: View?) {
    }
}
