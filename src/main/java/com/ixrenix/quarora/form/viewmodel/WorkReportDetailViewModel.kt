/*
 * Connects a work report detail view to the form engine's events. initView wires the view's
 * listener: a sent comment runs submitComment, and a pull-to-refresh reruns onload, which
 * viewWillDisplay also runs. Loaded data comes back through updateValue, which builds a
 * WorkReportDetailModel with toModel for the view. The last sent comment is the only state kept,
 * and fetchValue reads it.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import ixrenix.quarora.workreports.model.WorkReportDetailModel
import ixrenix.quarora.workreports.view.WorkReportDetailView

/**
 * The detail of one work report (widget "reportDetail"): its onload event fills it through
 * updateValue, a pull-to-refresh runs onload again, and a comment is sent with the event
 * "submitComment" (parameters workreportid and commenttext, also given by fetchValue), after which
 * the detail is loaded again to show it.
 */
class WorkReportDetailViewModel : FormControlViewModel(), ComplexValueProtocol {

    /**
     * Null until a comment is sent; fetchValue then gives empty strings.
     */
    private var comment: WorkReportDetailModel.detailComment? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return WorkReportDetailView(context, object : WorkReportDetailView.WorkReportDetailListener {
            override fun submitComment(commentBean: WorkReportDetailModel.detailComment) {
                comment = commentBean
                // commentId is sent as workreportid; toModel fills each loaded comment's commentId
                // with the report's id.
                val params: MutableList<DataVM> = mutableListOf(
                    MemoryVM("workreportid", commentBean.commentId ?: ""),
                    MemoryVM("commenttext", commentBean.commentText ?: ""),
                )
                // Only a successful submit reloads the detail to show the new comment; a failure
                // leaves the view as it was.
                execEvent2(getEvent("submitComment"), params, EventCompletionCallback { succeed ->
                    if (succeed) execOnLoad2()
                })
            }

            override fun refreshAdd(refreshLayout: SwipeRefreshLayout) {
                // The callback ignores success, so the spinner stops whether onload worked or not.
                execOnLoad2(null, EventCompletionCallback { refreshLayout.isRefreshing = false })
            }
        })
    }

    override fun viewWillDisplay() {
        execOnLoad2()
    }

    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        // Non-map data is ignored, and the view keeps its last detail.
        if (!values.dataIsMap()) return
        val data = values.convertToMap() ?: return
        val detail = UpdateValue(data[setterMixture?.keyName ?: ""])
        // The detail is found under the setter's key name, or under an empty key when there is no
        // mixture. It may be one map or a list of rows, and only the first row is used. Null or an
        // empty list stops here.
        val map = (if (detail.dataIsMap()) detail.convertToMap() else detail.convertToList()?.firstOrNull()) ?: return
        (behavior as? WorkReportDetailView)?.refresh(FormViewData(toModel(map)))
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val value: MutableMap<String, Any> = HashMap()
        // Before any comment is sent, this gives {key: {workreportid: "", commenttext: ""}}.
        value[getterMixture?.keyName ?: ""] = mapOf(
            "workreportid" to (comment?.commentId ?: ""),
            "commenttext" to (comment?.commentText ?: ""),
        )
        return FetchedValue(value)
    }

    private fun toModel(map: Map<String, Any?>): WorkReportDetailModel {
        val model = WorkReportDetailModel()
        model.detailId = map.text("workreportid")
        model.detailType = map.text("workreporttype")
        // Photos are kept only when they are strings, otherwise null, while the text fields
        // default to empty strings.
        model.detailAvator = map["createopphoto"] as? String
        model.detailName = map.text("createopname")
        model.detailCreateTime = map.text("timerange")
        model.detailSummary = map.text("workreportsummary")
        model.detailPlan = map.text("workreportplan")
        model.detailReceiver = map.text("receivers")
        UpdateValue(map["addlist"]).convertToList()?.forEach {
            model.addList.add(WorkReportDetailModel.detailAdd().apply {
                addtext = it.text("content")
                addtime = it.text("createtime")
            })
        }
        UpdateValue(map["commentlist"]).convertToList()?.forEach {
            model.commentList.add(WorkReportDetailModel.detailComment().apply {
                commentId = model.detailId
                commentText = it.text("content")
                commentAvator = it["createopphoto"] as? String
                commentName = it.text("createopname")
                commentTime = it.text("createtime")
            })
        }
        return model
    }

    /**
     * Missing keys and nulls read as ""; other values go through toString, so the number 3 reads
     * "3".
     */
    private fun Map<String, Any?>.text(key: String): String = this[key]?.toString() ?: ""
}
