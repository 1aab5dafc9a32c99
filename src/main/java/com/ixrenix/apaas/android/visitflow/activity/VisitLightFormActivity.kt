/*
 * Turns the light form's completion and its nav-bar right menu into a visit step's submit or skip.
 * Both paths fill a bean from the logged-in user, the store held by VisitWorkNavigation and the
 * step's work record. They then open the progress dialog and send the bean through one request
 * helper. StepDone either closes the dialog, refreshes step status, closes the page and opens the
 * next step, or shows the error. Without the "visitWorkStep" extra, completion only runs its
 * callback and skip does nothing.
 */
package com.ixrenix.apaas.android.visitflow.activity

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.android.visitflow.VisitLightFormRequestHelper
import com.ixrenix.apaas.android.visitflow.VisitWorkConst
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.android.visitflow.bean.VisitLightFormSkipSubmitBean
import com.ixrenix.apaas.android.visitflow.bean.VisitLightFormSubmitBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 * A visit step done in a light form (opened by VisitWorkNavigation with the step as extra
 * "visitWorkStep"): the page's "complete" submits the step, the "跳过" button skips it (asking for a
 * reason where the step wants one); either way the visit goes on to its next step.
 */
class VisitLightFormActivity : LightFormActivity() {

    /**
     * Read once, on first use. An absent extra, or one that is not a Map, gives null.
     */
    private val visitWorkStep: VisitWorkStepModel? by lazy {
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra(VisitWorkConst.visitWorkStep) as? Map<String, String>)?.let { VisitWorkStepModel(it) }
    }

    private val requestHelper by lazy {
        // Traces under the visit's span probe when one exists; otherwise it uses a fresh trace
        // with a random id and an empty second value.
        VisitLightFormRequestHelper(VisitWorkNavigation.spanProbe?.nextSpan() ?: TraceParam(IdGenerator.getRadomId(), ""))
    }

    /**
     * Read on each access, so it follows whatever store VisitWorkNavigation holds at that moment.
     * An unset store gives an empty map, so every store field is filled with "".
     */
    private val storeInfo: Map<String, String>
        get() = VisitWorkNavigation.storeInfo ?: emptyMap()

    override fun finishCompletion(params: Map<String, Any>?, callback: () -> Unit) {
        // Without a step, the light form's callback runs at once and nothing is submitted.
        val vws = visitWorkStep ?: return callback()
        // The page's answer is expected under "params". Only its "collectionid" is taken from it,
        // as text; if it is missing, "" is used.
        val data = params?.get("params") as? Map<*, *>
        val bean = VisitLightFormSubmitBean().apply {
            pageCode = intent.getStringExtra(PAGE_CODE) ?: ""
            collectionid = data?.get("collectionid")?.toString() ?: ""
            submitter = UserInfo.getAccountInfo()?.userInfoID ?: ""
            submittername = UserInfo.getAccountInfo()?.userInfoName ?: ""
            customerid = storeInfo["id"] ?: ""
            submittertime = TrueTimeService.getTime().toString()
            customertype = storeInfo["customertype"] ?: ""
            customerstatusid = storeInfo["customerstatusid"] ?: ""
            workrecordid = vws.workRecord?.recordID ?: ""
            setPropertyValueMap()
        }
        ProgressDialog.Continue.open(this, "正在提交数据，请稍候...")
        // The light form's callback goes to StepDone as close, so it runs only after the step's
        // submit succeeds.
        requestHelper.submitVisitFlow(vws, bean, StepDone(vws, callback))
    }

    override fun navBarRightMenuClick() {
        val vws = visitWorkStep ?: return
        // A step that allows skipping but wants a reason opens VisitSkipActivity, and the skip is
        // sent later from onActivityResult. Any other step is skipped at once with an empty
        // reason.
        if (vws.isAllowSkipButWrite) {
            startActivityForResult(Intent(this, VisitSkipActivity::class.java), VisitSkipActivity.requestCode)
        } else {
            skip(vws, "")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val vws = visitWorkStep ?: return
        // A cancelled reason screen sends nothing, and the page stays open.
        if (requestCode == VisitSkipActivity.requestCode && resultCode == Activity.RESULT_OK) {
            skip(vws, data?.getStringExtra(VisitSkipActivity.reason) ?: "")
        }
    }

    private fun skip(vws: VisitWorkStepModel, reason: String) {
        val bean = VisitLightFormSkipSubmitBean().apply {
            submitter = UserInfo.getAccountInfo()?.userInfoID ?: ""
            submittername = UserInfo.getAccountInfo()?.userInfoName ?: ""
            customerid = storeInfo["id"] ?: ""
            submittertime = TrueTimeService.getTime().toString()
            customertype = storeInfo["customertype"] ?: ""
            customerstatusid = storeInfo["customerstatusid"] ?: ""
            workrecordid = vws.workRecord?.recordID ?: ""
            // Empty when the step needs no reason.
            skipreason = reason
            saleareaid = storeInfo["saleareaid"] ?: ""
            saleorgid = storeInfo["saleorgid"] ?: ""
            // Runs last so the map holds the values set above; visitactualid and actualvisitid
            // stay "".
            setPropertyValueMap()
        }
        ProgressDialog.Continue.open(this, "正在提交数据，请稍候...")
        // Unlike submit, a skipped page closes with a plain finish() rather than through the light
        // form's callback.
        requestHelper.skipSubmit(vws, bean, StepDone(vws) { finish() })
    }

    /** The step's submit (or skip) answered: on success the page closes and the next step opens. */
    private inner class StepDone(val vws: VisitWorkStepModel, val close: () -> Unit) : CompletionCallback<Boolean> {
        override fun successHandler(result: Boolean) {
            // Dialog and navigation work must run on the main thread, whichever thread the helper
            // answers on.
            runOnUiThread {
                ProgressDialog.Continue.close()
                // Order matters here: first the status refresh, then this page closes, then the
                // next step opens with this activity as its context.
                VisitWorkNavigation.refreshStepStatus()
                close()
                VisitWorkNavigation.gotoNextStep(this@VisitLightFormActivity, vws)
            }
        }

        override fun failHandler(e: Exception) {
            runOnUiThread {
                ProgressDialog.Continue.close()
                // On failure the page stays open behind the alert, so the user can submit or skip
                // again.
                showExceptionAlert(e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because requestHelper is lazy, this line creates it if neither submit nor skip ever ran.
        requestHelper.cancel()
    }
}
