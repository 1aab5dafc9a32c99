/*
 * Shows one approval task and lets the user act on it. On the first resume, initGetMobileUi reads
 * the intent extras and fetches the process detail through the view model's review step. initPage
 * then fills the status card, builds and binds the dynamic form page, and sets up the submit,
 * draft, abandon and delete actions. A submit returns a PersonDescri that handleOnPerson either
 * confirms at once or sends to PersonSelectActivity, whose choice comes back through
 * onActivityResult. The intent-derived codes, statusName and page are shared state that the
 * visibility checks and action handlers read after loading.
 */
package com.ixrenix.apaas.engine.newapproval.ui.newdo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.approvalservice.ProcessDetailInterface
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.UiConfig
import com.ixrenix.apaas.engine.newapproval.setViewModel
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.step.HandlePersonStep
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.ui.history.TimeLineActivity
import com.ixrenix.apaas.engine.newapproval.ui.selectperson.PersonSelectActivity
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import org.json.JSONObject


class ProcessingActivity : NavigationActivity(), FormPage2Callback, ProcessDetailInterface {

    /**
     * Container the bound form renders into. renderBodyToView dereferences it with !!, so onCreate
     * must set it before the page binds.
     */
    var rootView: FormDynamicView? = null

    var page: FormPage2? = null

    /**
     * Classifies the next-person result of a submit into ERROR, NULL, END, SINGLE or MULTI.
     */
    var handlePersonStep: HandlePersonStep = HandlePersonStep()


    private lateinit var confirmBtn: Button
    private lateinit var draftBtn: Button
    private lateinit var abandonBtn: Button
    private lateinit var delBtn: Button

    private lateinit var vm: ProcessingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newapproval_activity_no_apply)


        rootView = findViewById(R.id.new_approval_page)


        // The submit button stays hidden until initPage decides from hasHandle whether the task
        // can still be acted on.
        confirmBtn = findViewById(R.id.next)
        confirmBtn.text = translate(resources.getString(R.string.submit))
        confirmBtn.visibility = View.GONE
        draftBtn = findViewById(R.id.btn_draft)


        card = findViewById(R.id.card_layout)
        titleTv = findViewById(R.id.process_title)
        codeTv = findViewById(R.id.process_code)
        statusTv = findViewById(R.id.txt_status)
        statusIcon = findViewById(R.id.ic_status)

        // Obtained through ViewModelProvider, so the same instance serves this activity across
        // configuration changes. onDestroy cancels its work.
        vm = ViewModelProvider(this)[ProcessingViewModel::class.java]

    }

    private lateinit var card: View
    private lateinit var titleTv: TextView
    private lateinit var codeTv: TextView
    private lateinit var statusTv: TextView
    private lateinit var statusIcon: ImageView

    override fun onDestroy() {
        super.onDestroy()
        // page is still null if loading failed or has not finished, hence the safe call before
        // unbinding.
        vm.cancel()
        page?.unbinding()
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // Only the first resume loads. Later resumes, such as returning from PersonSelectActivity,
        // keep the existing form and its edits instead of refetching.
        if (!isFirst) return
        initGetMobileUi()
    }

    /**
     * Routes a submit's next-person result. ERROR shows a message, NULL and END confirm directly,
     * SINGLE and MULTI open the person selector, and any other value does nothing.
     */
    fun handleOnPerson(wrapperBean: PersonDescri) {
        val result = handlePersonStep.handlePersonSelect(wrapperBean)
        when (result.first) {
            NewPersonHandler.ERROR -> {
                showError(translate(resources.getString(R.string.error_get_nextperson)))
            }

            // No person needs to be picked, so the confirm is sent at once with the value
            // handleOnPerson paired with the result.
            NewPersonHandler.NULL,
            NewPersonHandler.END -> {
                vm.confirmProcessFromDraft(page!!, result.second) { result, err ->
                    ProgressDialog.Continue.close()
                    if (result) {
                        // When finishToActivity reports false, this screen finishes itself
                        // instead.
                        if (finishToActivity("ApprovalTodoListActivity")) {
                        } else {
                            finishActivity()
                        }
                    } else {
                        showExceptionAlert(err as Exception
                        )
                    }
                }
            }

            // A choice of one or several people is needed, so the decision moves to the selector
            // screen and resumes in onActivityResult.
            NewPersonHandler.SINGLE,
            NewPersonHandler.MULTI -> {
                startSelectActivity(wrapperBean, result.first)
            }

            else -> {}
        }
    }

    /**
     * mbcode is the logged-in user's code and applyUserCode the applicant's. showBtnAbandon and
     * showBtnDelete compare them.
     */
    private var mbcode: String? = null
    private var applyUserCode: String? = null
    private var processInstanceName: String? = null
    private var statusName: String? = null


    /**
     * Missing intent ids are passed on as empty strings rather than aborting the request.
     */
    protected fun initGetMobileUi() {
        mbcode = getMbcode()
        applyUserCode = intent.getStringExtra("af_applyusercode")
        processInstanceName = intent.getStringExtra("af_processinstancename")
        statusName = intent.getStringExtra("af_statusname")
        val processInstanceId = intent.getStringExtra("af_processinstanceid")
        val taskId = intent.getStringExtra("af_taskid")
        val taskKey = intent.getStringExtra("af_taskkey")
        val processDefineId = intent.getStringExtra("af_processdefineid")

        // Every outcome closes this dialog. Success delays the close by 500 ms and then builds the
        // page, while failure closes it at once and shows the exception.
        ProgressDialog.Continue.open(this, translate("正在加载数据"))

        vm.getReviewApplyStep().getFlowStepDetail(
            processInstanceId ?: "",
            taskId ?: "",
            taskKey ?: "",
            processDefineId ?: "",
            object : CompletionCallback<ProcessDetail> {
                override fun successHandler(result: ProcessDetail) {
                    ProgressDialog.Continue.close(500L)
                    initPage(result)
                }

                override fun failHandler(e: Exception) {
                    ProgressDialog.Continue.close()
                    showExceptionAlert(e)
                }
            })

    }

    /**
     * statusName from the intent takes precedence, and the detail's status is used only when the
     * intent gave a blank value.
     */
    private fun initPage(processDetail: ProcessDetail) {
        val mobileUi = processDetail.taskUiConfig.mobileui
        navigationBar.setTitle(processDetail.processDefineName)
        if (statusName.isNullOrBlank()) {
            statusName = processDetail.statusName ?: ""
        }
        // A draft has no instance yet worth summarising, so the whole status card is hidden.
        if (statusName == "草稿") {
            card.visibility = View.GONE
        } else {
            titleTv.text = processDetail.processInstanceName
            codeTv.text = "流程编号:${processDetail.processInstanceId}"
            if (statusName.isNullOrBlank()) {
                statusTv.visibility = View.GONE
                statusIcon.visibility = View.GONE
            } else {
                // Three literal status values map to the fail, success and stop icons with the
                // text hidden. Any other non-blank status is shown as text without an icon.
                when (statusName) {
                    "不通过" -> {
                        statusTv.visibility = View.GONE
                        statusIcon.visibility = View.VISIBLE
                        statusIcon.setImageResource(R.drawable.ic_fail)
                    }
                    "通过" -> {
                        statusTv.visibility = View.GONE
                        statusIcon.visibility = View.VISIBLE
                        statusIcon.setImageResource(R.drawable.ic_success)
                    }
                    "已终止" -> {
                        statusTv.visibility = View.GONE
                        statusIcon.visibility = View.VISIBLE
                        statusIcon.setImageResource(R.drawable.ic_stop)
                    }
                    else -> {
                        statusIcon.visibility = View.GONE
                        statusTv.visibility = View.VISIBLE
                        statusTv.text = statusName
                    }
                }
            }
        }

        // Any exception while building the form or wiring the actions ends setup at that point and
        // shows a single load-failure message.
        try {
            page = loadForm(processDetail)
            // Sets the hidden property of the form element named by submitbuttoncode to "1".
            page!!.setViewModel(mobileUi.submitbuttoncode, "hidden", "1")
            // A task that has already been handled is shown read-only. The same flag makes
            // getInitValue pass page status 3 instead of 2.
            if (processDetail.hasHandle) {
                confirmBtn.visibility = View.GONE
                draftBtn.visibility = View.GONE
            } else {
                confirmBtn.visibility = View.VISIBLE
                draftBtn.visibility =
                    if (processDetail.choices?.firstOrNull { cho -> cho.choiceId == ApprovalOptions.DRAFT.i.toString() } != null) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
            confirmBtn.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(view: View) {
                    ProgressDialog.Continue.open(
                        this@ProcessingActivity,
                        translate(resources.getString(R.string.uploading_data))
                    )
                    // The callback's payload is a PersonDescri on success and an Exception on
                    // failure, and both casts depend on that contract.
                    vm.submitOnReviewApply(page!!) { b, any ->
                        if (b) {
                            ProgressDialog.Continue.close(500L)
                            handleOnPerson(any as PersonDescri)
                        } else {
                            ProgressDialog.Continue.close()
                            val e = any as Exception
                            // A null or empty exception message falls back to a fixed failure
                            // text, so showError always gets a non-null string.
                            showError(e.message.run {
                                when {
                                    isNullOrEmpty() -> {
                                        "提交失败"
                                    }
                                    else -> {
                                        this
                                    }
                                }
                            }!!)
                        }
                    }
                }
            })
            draftBtn.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View?) {
                    ProgressDialog.Continue.open(
                        this@ProcessingActivity,
                        translate(resources.getString(R.string.uploading_data))
                    )
                    vm.performDraftBtnClick(page!!) { b, any ->
                        if (b) {
                            ProgressDialog.Continue.close(500L)
                            // Saving a draft only confirms with a toast. The screen stays open for
                            // further editing.
                            Toast.makeText(this@ProcessingActivity,"审批单已缓存",Toast.LENGTH_LONG).show()
                        } else {
                            ProgressDialog.Continue.close()
                            val e = any as Exception
                            showError(e.message.run {
                                when {
                                    isNullOrEmpty() -> {
                                        "提交失败"
                                    }
                                    else -> {
                                        this
                                    }
                                }
                            }!!)
                        }
                    }
                }
            })


            // Delete is offered only on the applicant's own unhandled, unfinished draft, and only
            // when the view model enables it.
            if (showBtnDelete(processDetail)) {
                navigationBar.setHiddenRightButton(false)

                // The right button's icon is replaced only if the icon lookup returns a bitmap,
                // but the click handler is attached in every case.
                var bitmap = IconDataManager.getIcon(this, "del", Color.WHITE, 65)
                if (bitmap != null) {
                    val drawable = BitmapDrawable(bitmap)
                    navigationBar.setRightButton(drawable)
                }
                navigationBar.setRightButton(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View) {
                        performDel()
                    }
                })
            }

            // The abandon dialog's view is inflated once and reused on every opening, so text
            // typed earlier is still there the next time.
            val tipView = LayoutInflater.from(this).inflate(R.layout.nu_dialog_abandon_submit, null)
            val etAbandonComment = tipView.findViewById<EditText>(R.id.et_comment)
            val tvDescription = tipView.findViewById<TextView>(R.id.tv_description)
            val tvTitle = tipView.findViewById<TextView>(R.id.tv_title)
            val tvError = tipView.findViewById<TextView>(R.id.tv_error)
            etAbandonComment.hint = "请输入终止原因"
            tvDescription.text = "您确定要终止\"$processInstanceName\"的事项吗？"
            tvTitle.text = "终止原因"
            tvError.text = "请填写终止原因"
            etAbandonComment.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // The error line hides as soon as the comment becomes non-empty. It is not shown
                // again while typing.
                override fun afterTextChanged(s: Editable) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        tvError.visibility = View.GONE
                    }
                }
            })

            abandonBtn = findViewById(R.id.button_abandon)
            // This must be assigned before showBtnAbandon runs, because that check requires a
            // non-empty abandon logic code.
            abandonlogiccode = getAbandonLogicCode(processDetail)
            abandonBtn.visibility = if (showBtnAbandon(processDetail)) View.VISIBLE else View.GONE
            abandonBtn.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    // The error is cleared on each opening so a previous failed attempt does not
                    // carry over.
                    tvError.visibility = View.GONE
                    TipDialog.showAsk(this@ProcessingActivity, "请确认", tipView) { buttonType, dialog ->
                        if (buttonType == TipDialog.ButtonType.POSITIVE) {
                            abandonComments = etAbandonComment.text.toString()
                            // An empty reason keeps the dialog open and shows the error instead of
                            // sending the request.
                            if (TextUtils.isEmpty(abandonComments)) {
                                // 不允许提交空评论
                                tvError.visibility = View.VISIBLE
                                return@showAsk
                            }
                            dialog.dismiss()
                            vm.applyAbandonProcess(page!!, abandonComments, completionCallback)
                        }
                        if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                            dialog.dismiss()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            showError(translate("加载表单失败"))
        }
    }

    /**
     * Shared result handler for abandon and delete. It closes any progress dialog, and on success
     * posts a refresh to observers of RefreshTodoList.observerKey before leaving the screen. On
     * failure it shows the exception carried as the second argument.
     */
    val completionCallback: Function2<Boolean, Any?, Any?> = { b, any ->
        ProgressDialog.Continue.close()
        if (b) {
            // 通知审批流列表需要刷新
            GlobalObservable.postUpdate(RefreshTodoList.observerKey)
            if (finishToActivity("ApprovalTodoListActivity")) {
            } else {
                finishActivity()
            }
        } else {
            showExceptionAlert(any as Exception)
        }
    }

    private fun performDel() {
        // Only the positive button starts the delete. Any other button just closes the tip.
        TipDialog.showTip(this, "提示", "您确定要删除\"$processInstanceName\"的待办事项吗？", "确定", "取消", null) {
            if (it == TipDialog.ButtonType.POSITIVE) {
                ProgressDialog.Continue.open(
                    this,
                    translate("正在提交数据")
                )
                vm.applyDeleteProcess(page!!, completionCallback)
            }
        }
    }

    /**
     * Opens the form page by the configured pagecode. Its navigation parameters are set before
     * binding so the page reads them as it binds to this activity.
     */
    private fun loadForm(processDetail: ProcessDetail): FormPage2 {
        val mobileUi = processDetail.taskUiConfig.mobileui
        val pagecode = mobileUi.pagecode

        val page = FormPageNavigation.startAPage(pagecode)
        page.navigationParams = getInitValue(processDetail)
        page.binding(this)
        return page
    }

    /**
     * Builds the link parameters for the form. For example, property name "orderId", business key
     * "42" and hasHandle false give {"__linkparam": {"orderId": "42", "__pagestatus": "2"}}.
     */
    private fun getInitValue(processDetail: ProcessDetail): MutableMap<String, Map<*, *>> {
        val linkmap = mutableMapOf<String, String?>()
        linkmap[processDetail.taskUiConfig.mobileui.businessobjpropertyname] = processDetail.businessKey
        if (processDetail.hasHandle) {
            linkmap["__pagestatus"] = "3"
        } else {
            linkmap["__pagestatus"] = "2"
        }

        return hashMapOf("__linkparam" to linkmap)
    }

    private fun startHistoryActivity() {
        // The raw detail exists only after a successful load. Without it an error is shown and no
        // screen is started.
        val processDetailRaw = vm.getReviewApplyStep().processDetailRaw ?: run {
            showError("参数错误，审批详情参数异常")
            return
        }
        val intent = Intent(this, TimeLineActivity::class.java)
        intent.putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, Gson().toJson(processDetailRaw))
        startActivity(intent)
    }

    /**
     * The selection context goes through ApprovalCache fields rather than intent extras, so
     * PersonSelectActivity must read it from there. Request code 666 marks the request.
     */
    private fun startSelectActivity(personDescri: PersonDescri, type: NewPersonHandler) {
        ApprovalCache.selectedType = type
        ApprovalCache.personDescri = personDescri

        val intent = Intent(this, PersonSelectActivity::class.java)
        startActivityForResult(intent, 666)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val currentPage = page
        // Only SELECT_RESULT_CODE with a loaded page is handled. Other results and a null data
        // intent are ignored.
        if (PersonSelectActivity.SELECT_RESULT_CODE == resultCode && currentPage != null) {
            data?.let {
                ProgressDialog.Continue.open(
                    this,
                    translate(resources.getString(R.string.uploading_data))
                )
                val personSelected = it.getStringExtra("person_selected")

                // A missing selection is sent as an empty string. On success RESULT_OK is set for
                // whoever opened this screen before it finishes.
                vm.confirmProcessFromDraft(currentPage, personSelected ?: "") { result, err ->
                    ProgressDialog.Continue.close()
                    if (result) {
                        this.setResult(Activity.RESULT_OK)
                        finishActivity()
                    } else {
                        showExceptionAlert(err as Exception)
                    }
                }
            }

        }
    }

    private var abandonComments = ""
    private var abandonlogiccode = ""

    /**
     * Returns the raw detail map kept by the review step, which is null until a detail has loaded.
     */
    override fun getProcessDetail(): Map<String, Any>? {
        return vm.getReviewApplyStep().processDetailRaw ?: null
    }


    /**
     * Reports null once the activity is finishing or destroyed, so callbacks arriving late get no
     * activity to work on.
     */
    override val activity: Activity? get() {
        return if (isDestroyed || isFinishing) {
            null
        } else {
            this
        }
    }

    /**
     * Throws if the layout lacks the new_approval_page view, since rootView would then be null.
     */
    override fun renderBodyToView(): View {
        return rootView!!
    }

    /**
     * Left empty because the title and the right button come from navigationBar in initPage.
     */
    override fun renderPageMenu(menu: View?) {
    }

    override fun renderPageTitle(anyElement: Any) {
    }

    /**
     * Parses the last login's account JSON. Any parse error, or an account without a code, yields
     * an empty string.
     */
    private fun getMbcode(): String {
        return try {
            JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr).let {
                AccountInfo.fromJSON(it)?.mbCode ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Abandon requires the initiate task, the current user being the applicant, a non-draft
     * status, neither handled nor ended, and a configured abandon logic code. TextUtils.equals
     * treats two nulls as equal.
     */
    private fun showBtnAbandon(processDetail: ProcessDetail): Boolean {
        return ("af_initiatetask" == processDetail.taskKey && TextUtils.equals(
            mbcode,
            applyUserCode
        )
                && "草稿" != statusName && !processDetail.hasHandle && !processDetail.hasEnd
                && !TextUtils.isEmpty(abandonlogiccode))
    }

    /**
     * Mirrors showBtnAbandon but requires the draft status, and additionally the view model's
     * draft-delete switch.
     */
    private fun showBtnDelete(processDetail: ProcessDetail): Boolean {
        return "af_initiatetask" == processDetail.taskKey && TextUtils.equals(
            mbcode,
            applyUserCode
        )
                && "草稿" == statusName == true && !processDetail.hasHandle && !processDetail.hasEnd
                && vm.isDraftDelEnable()
    }

    /**
     * Yields an empty string when the task has no UI config, which keeps the abandon button
     * hidden.
     */
    private fun getAbandonLogicCode(processDetail: ProcessDetail): String {
        val uiConfig: UiConfig? = processDetail.taskUiConfig
        return if (uiConfig != null) uiConfig.actions.abandonlogiccode else ""
    }

    override fun onBackPressed() {
        // When a form is loaded, it decides whether leaving is allowed, and the screen finishes
        // only when it reports true. Without a page the screen finishes at once.
        if (page != null) {
            page?.tryToClosePage { status ->
                if (status == true) {
                    finishActivity()
                }
            }
        } else {
            finishActivity()
        }
    }
}
