package com.ixrenix.apaas.engine.newapproval.ui.newdo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReturnBean
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.setViewModel
import com.ixrenix.apaas.engine.newapproval.step.HandlePersonStep
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.ui.selectperson.PersonSelectActivity
import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog.Continue as Progress

class NewApplyActivity : NavigationActivity(), FormPage2Callback {

    var rootView: FormDynamicView? = null
    var page: FormPage2? = null
    /**
     * Serializable map from the launching intent; only its "__linkparam" entry is read, in
     * getInitValue, and other keys are dropped.
     */
    private var params: HashMap<String, Map<*, *>>? = null
    /**
     * Scoped to this activity; its pending work is cancelled in onDestroy.
     */
    private lateinit var vm: ApplyViewModel
    private lateinit var submitBtn: Button
    private lateinit var draftBtn: Button
    /**
     * Turns the person description returned by a submit into a NewPersonHandler state and the next
     * person, used by handleOnPerson.
     */
    private val handlePersonStep: HandlePersonStep = HandlePersonStep()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newapproval_activity_new_do)
        vm = ViewModelProvider(this).get(ApplyViewModel::class.java)
        rootView = findViewById(R.id.new_approval_page)
        submitBtn = findViewById(R.id.next)
        // Both buttons stay hidden until the form loads: submit is shown in initUIFromProtocol,
        // and draft only when both temp-save codes are non-empty.
        submitBtn.visibility = View.GONE
        draftBtn = findViewById(R.id.btn_draft)
        draftBtn.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.cancel()
        // page is still null here if loading never succeeded, hence the safe call.
        page?.unbinding()
    }

    override fun onResumeLoadData(isFirstLoad: Boolean) {
        // Loading only on the first resume keeps the form and its input when coming back from
        // PersonSelectActivity.
        if (isFirstLoad) {
            initGetMobileUi()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun initGetMobileUi() {
        val processDefine = intent.getStringExtra(PROCESS_DEFINE_KEY)
        if (intent.extras != null) {
            (intent.getSerializableExtra(PROCESS_DEFINE_PARAM))?.let {
                // The generic types are not checked, so the cast only fails when the extra is not
                // a HashMap at all.
                params = it as HashMap<String, Map<*, *>>
            }
        }
        Progress.open(
            this,
            translate("正在加载数据")
        )
        // A missing process define extra is sent as an empty string rather than skipping the
        // request.
        vm.preApplyStep.preAddFlow(processDefine ?: "", object : CompletionCallback<NewUiInfo> {
            override fun successHandler(result: NewUiInfo) {
                Progress.close(500)
                initUIFromProtocol(result)
            }

            override fun failHandler(e: Exception) {
                Progress.close()
                showExceptionAlert(e)
                // On a failed load the body shows a full-size error image in place of the form.
                val mErrorImage = ImageView(this@NewApplyActivity)
                mErrorImage.setImageResource(R.drawable.approval_page_loadfail)
                mErrorImage.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                mErrorImage.scaleType = ImageView.ScaleType.CENTER
                rootView!!.addView(mErrorImage)
            }
        })
    }

    private fun initUIFromProtocol(uiInfo: NewUiInfo?) {
        // A null result or a missing uiConfig takes the else branch: error image plus a load-error
        // message.
        if (uiInfo != null && uiInfo.uiConfig != null) {
            try {
                // page is assigned only if loadForm returns; when it throws, page stays null and
                // the button listeners below are never attached.
                page = loadForm(uiInfo)
                navigationBar.setTitle(uiInfo.defineName)
                val idSubmitBt = uiInfo.uiConfig!!.mobileui.submitbuttoncode
                // Sets "hidden" to "1" on the form element named by submitbuttoncode, and
                // submission goes through submitBtn below.
                page!!.setViewModel(idSubmitBt,"hidden","1")
                submitBtn.visibility = View.VISIBLE
                submitBtn.setOnClickListener(object : OnSafeClickListener(){
                    override fun onSafeClick(view: View) {
                        Progress.open(
                            this@NewApplyActivity,
                            translate(resources.getString(R.string.uploading_data))
                        )
                        // On success, data is either a PersonDescri or null; when null the
                        // progress is closed and nothing else happens. On failure data is cast to
                        // Exception, and a blank message is replaced by the fixed fallback text.
                        vm.submitOnNewApply(page!!) { isOk, data ->
                            if (isOk) {
                                Progress.close(500)
                                if (data != null){
                                    handleOnPerson(data as PersonDescri)
                                }
                            } else {
                                Progress.close()
                                val errMsg = if (TextUtils.isEmpty((data as Exception).message)) "提交失败" else data.message
                                showError(errMsg!!)
                            }
                        }
                    }
                })

                val tempSaveLogicCode = uiInfo.actions.tempsavelogiccode
                if (tempSaveLogicCode.isNotEmpty() && uiInfo.actions.tempsavemodelcode.isNotEmpty()){
                    draftBtn.visibility = View.VISIBLE
                }
                // The listener is attached even when the button stays hidden, so it only takes
                // effect once both temp-save codes are present.
                draftBtn.setOnClickListener(object : OnSafeClickListener(){
                    override fun onSafeClick(v: View?) {
                        Progress.open(
                                this@NewApplyActivity,
                                translate(resources.getString(R.string.uploading_data))
                        )
                        vm.performDraftBtnClick(page!!){
                            isOk, data ->
                            if (isOk){
                                Progress.close(500)
                                // A saved draft only shows a toast; the activity stays open for
                                // further editing or submitting.
                                Toast.makeText(this@NewApplyActivity,"审批单已缓存", Toast.LENGTH_LONG).show()

                            }else{
                                Progress.close()
                                val errMsg = if (TextUtils.isEmpty((data as Exception).message)) "提交失败" else data.message
                                showError(errMsg!!)
                            }

                        }
                    }
                })

            } catch (e: Exception) {
                // Any exception while building, such as PageNotFoundException from loadForm, is
                // logged and reported as a load error instead of crashing the activity.
                e.printStackTrace()
                showError(translate(resources.getString(R.string.error_load_formpage)))
            }
        } else {
            val mErrorImage = ImageView(this)
            mErrorImage.setImageResource(R.drawable.approval_page_loadfail)
            mErrorImage.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            mErrorImage.scaleType = ImageView.ScaleType.CENTER
            rootView!!.addView(mErrorImage)
            showError(translate(resources.getString(R.string.error_get_progress)))
        }
    }


    @Throws(Exception::class)
    private fun loadForm(uiInfo: NewUiInfo): FormPage2 {
        val filePath = uiInfo.mobileUi.pagecode

        // pagecode is the page path; a null page from FormPageNavigation becomes
        // PageNotFoundException, which initUIFromProtocol catches.
        val page = FormPageNavigation.startAPage(filePath)
                ?: throw PageNotFoundException(filePath)
        // Navigation params are set before binding, so the page has its initial values when it
        // attaches to this activity.
        page.navigationParams = getInitValue(uiInfo)
        page.binding(this)
        return page
    }

    /**
     * Builds the page's initial values. For example, if params holds "__linkparam" = {a: 1}, the
     * result is {"__linkparam": {a: 1, <businessobjpropertyname>: ServiceID.getID(),
     * "__pagestatus": "1"}}. A missing or empty link param gives only those two keys. The incoming
     * map is copied, so the intent's map is not changed.
     */
    protected fun getInitValue(uiInfo: NewUiInfo): Map<String, Map<*, *>> {
        val newParams: Map<String, Map<*, *>>
        var linkParam = params?.get("__linkparam")
        newParams = if (null == linkParam || linkParam.isEmpty()) {
            linkParam = hashMapOf<Any, Any>(uiInfo.mobileUi.businessobjpropertyname to ServiceID.getID(), "__pagestatus" to "1")
            hashMapOf("__linkparam" to linkParam)
        } else {
            val mutableParams = HashMap<Any?, Any?>(linkParam)
            mutableParams[uiInfo.mobileUi.businessobjpropertyname] = ServiceID.getID()
            mutableParams["__pagestatus"] = "1"
            hashMapOf("__linkparam" to mutableParams)
        }
        return newParams
    }


    /**
     * NULL and END confirm the process directly with the person from the handler, ERROR only shows
     * a message, and SINGLE, MULTI and SELECTED open the selection screen with that type. The
     * submit progress has already been closed when this runs.
     */
    fun handleOnPerson(data: PersonDescri) {
        val (state,netxPerson) = handlePersonStep.handlePersonSelect(data)
        when (state) {
            NewPersonHandler.NULL, NewPersonHandler.END -> {
                // On success the page's return actions run first; if finishToActivity reports
                // false, this activity finishes one level instead.
                vm.applyProcessConfirm(page!!,netxPerson) {success, data ->
                    Progress.close()
                    if (success){
                        execReturnEvent()
                        if (!finishToActivity("ApprovalTodoListActivity")){
                            finishActivityCount(1)
                        }
                    }else{
                        showExceptionAlert(data as Exception)
                    }
                }
            }
            NewPersonHandler.ERROR -> {
                showError(translate(resources.getString(R.string.error_get_nextperson)))
            }
            NewPersonHandler.SINGLE -> {
                startSelectActivity(data,NewPersonHandler.SINGLE)
            }
            NewPersonHandler.MULTI -> {
                startSelectActivity(data,NewPersonHandler.MULTI)
            }
            NewPersonHandler.SELECTED -> {
                startSelectActivity(data,NewPersonHandler.SELECTED)
            }

        }
    }

    /**
     * The person description and selection type reach PersonSelectActivity through the static
     * ApprovalCache fields, not intent extras. Request code 666 is not checked when the result
     * comes back.
     */
    private fun startSelectActivity(data: PersonDescri, type:NewPersonHandler){
        val intent = Intent(this, PersonSelectActivity::class.java)
        ApprovalCache.personDescri = data
        ApprovalCache.selectedType = type
        startActivityForResult(intent, 666)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code: the select screen must finish
        // with result code 666 and data, and the form must be loaded, or nothing is submitted.
        // A missing "person_selected" extra is sent as an empty string.
        val currentPage = page
        if (PersonSelectActivity.SELECT_RESULT_CODE == resultCode && data != null && currentPage != null){
            val result = data.getStringExtra("person_selected")
            Progress.open(
                this,
                translate(resources.getString(R.string.uploading_data))
            )
            // Follows the same success and failure path as the NULL and END branch of
            // handleOnPerson.
            vm.applyProcessConfirm(currentPage,result ?: ""){success, data ->
                Progress.close()
                if (success){
                    execReturnEvent()
                    if (!finishToActivity("ApprovalTodoListActivity")){
                        finishActivityCount(1)
                    }
                }else{
                    showExceptionAlert(data as Exception)
                }
            }
        }
    }

    /**
     * Walks every handler's actions and applies each action of type "return" in order. A non-empty
     * pageCode finishes back to that page; otherwise a non-empty pageCount, for example "2",
     * becomes finishPageCount(2). If both are empty, the action is skipped.
     */
    private fun execReturnEvent() {
        val newForm = page ?: return
        val handlerBeans = newForm.eventHandler.pageBean.handlers
        if (!handlerBeans.isNullOrEmpty()){
            for (handler in handlerBeans){
                for (action in handler.actions){
                    if("return" == action.type){
                        val returnBean = action as ReturnBean
                        if (TextUtils.isEmpty(returnBean.pageCode)){
                            if (!TextUtils.isEmpty(returnBean.pageCount) ) {
                                val count = SafeParser.safeToInt(returnBean.pageCount)
                                FormPageNavigation.finishPageCount(count)
                            }
                        }else{
                            val pageCode = returnBean.pageCode
                            FormPageNavigation.finishToPage(pageCode!!)
                        }
                    }
                }
            }
        }
    }

    //处理撤销关闭页面
    override fun onBackPressed() {
        // Lets the page decide whether it may close and finishes only on true; with no loaded page
        // the activity finishes at once.
        page?.tryToClosePage{
            if (it){
                finishActivity()
            }
        } ?: finishActivity()
    }

    override val activity: Activity? get() {
        // Reports null once the activity is destroyed or finishing, so the page does not use a
        // dead host.
        return if (isDestroyed || isFinishing) null else this
    }

    override fun renderBodyToView(): View {
        // rootView is set in onCreate, so this throws if the page asks for it earlier.
        return rootView!!
    }

    override fun renderPageMenu(menu: View?) {
        navigationBar.setRightMenuView(menu)
    }

    /**
     * Left empty because the title is set from defineName when the form loads.
     */
    override fun renderPageTitle(anyElement: Any) {
    }

    companion object {
        /**
         * Intent extra keys: the process define string, and a HashMap<String, Map> holding
         * "__linkparam".
         */
        const val PROCESS_DEFINE_KEY = "process_define_key"
        const val PROCESS_DEFINE_PARAM = "process_define_param"
    }
}
