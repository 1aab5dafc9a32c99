/*
 * Drives the visit step list screen. The view model creates a VisitStepListView and gives it a
 * callback that reads the step array and work model shared on VisitWorkNavigation, so the row
 * count, row contents and click handling all follow that shared state. viewDidLoad pulls the work
 * map and work model from the navigation parameters, has VisitWorkNavigation prepare the steps,
 * and subscribes to step status updates, which refresh the list. Whether a step can be selected
 * comes from ordering rules plus overrides for finished start, end and other nodes. release
 * unsubscribes, disposes the steps and ends the trace span.
 */
package com.ixrenix.apaas.android.visitflow.vm

import android.content.Context
import com.ixrenix.apaas.android.visitflow.VisitWorkConst
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.android.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.android.visitflow.widget.VisitStepListView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.widget.showInfo

class VisitStepListViewModel() : FormViewModel() {
    private val TAG = VisitStepListViewModel::class.java.simpleName
    /**
     * Set in viewDidLoad only when the page probe is a TraceParam and stays null otherwise, so
     * every use goes through a safe call.
     */
    private var spanProbe: SpanProbe? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reads VisitWorkNavigation at call time rather than keeping a copy, so it sees whatever the
     * last prepareNewSteps or disposeSteps left there.
     */
    inner class VisitStepListViewCallbakImp : VisitStepListView.Callback {
        override fun numberItemOfList(): Int {
            // Gives zero rows before steps are prepared and after they are disposed.
            return VisitWorkNavigation.visitWorkStepModels?.size ?: 0
        }

        override fun viewHolderConfigForIndex(index: Int): VisitStepListView.ViewHolderConfig {
            // With no work model or no step array, returns a blank, unselectable row of type
            // UNKNOW. Otherwise the index is used directly on the array.
            val visitWorkModel = VisitWorkNavigation.visitWorkModel ?: return VisitStepListView.ViewHolderConfig(
                VisitStepListView.ViewHolderConfig.StatueType.UNKNOW,
                "",
                "",
                false,
                false
            )
            val visitWorkStepModels = VisitWorkNavigation.visitWorkStepModels ?: return VisitStepListView.ViewHolderConfig(
                VisitStepListView.ViewHolderConfig.StatueType.UNKNOW,
                "",
                "",
                false,
                false
            )
            val stepModel = visitWorkStepModels[index]
            val stepName = stepModel.stepName
            var status = VisitStepListView.ViewHolderConfig.StatueType.UNKNOW
            var isSelectable = visitWorkStepIsSelectable(visitWorkModel, visitWorkStepModels, index)
            var isMustDo = stepModel.isMustDo
            // Start and end nodes are always shown as must-do, whatever their own flag says.
            if (stepModel.isStartNode || stepModel.isEndNode){
                isMustDo = true
            }
            var time = ""
            if (stepModel.workRecord != null) {
                val workRecord = stepModel.workRecord
                // Only VISITED and SKIP map to a shown status. A record with NONE or VISITING
                // looks the same as a step with no record.
                when (workRecord!!.visitStatus) {
                    WorkRecordModel.VisitStatusType.VISITED -> status = VisitStepListView.ViewHolderConfig.StatueType.FINISH
                    WorkRecordModel.VisitStatusType.SKIP -> status = VisitStepListView.ViewHolderConfig.StatueType.SKIP
                    else -> status = VisitStepListView.ViewHolderConfig.StatueType.UNKNOW
                }
                // The check is on recordDate, but the time shown is visitTime formatted as hour
                // and minute. If formatting returns null, the time stays empty.
                if (workRecord.recordDate.length > 0) {
                    time = formatTimestamp(workRecord.visitTime, DateFormat.Hm) ?: ""
                }
            }
            return VisitStepListView.ViewHolderConfig(status, stepName, time, isMustDo, isSelectable)
        }

        /**
         * Guards run in this order: shared state exists, store info exists, the step is
         * selectable, a VISITED step is not reopened unless the work allows revisits, and an edit
         * page is configured. Only after all of them does it navigate, and any exception from
         * navigation is shown as an alert.
         */
        override fun clickedItemAtIndex(index: Int) {
            val visitWorkModel = VisitWorkNavigation.visitWorkModel ?: return
            val visitWorkStepModels = VisitWorkNavigation.visitWorkStepModels ?: return
            if (VisitWorkNavigation.storeInfo == null) {
                // 没有门店信息
                return
            }
            if (!visitWorkStepIsSelectable(visitWorkModel, visitWorkStepModels, index)) {
                // 拜访步骤不可选, 不能点击
                return
            }
            val stepModel = visitWorkStepModels[index]
            // In a revisit work a VISITED step can be opened again. A SKIP record never blocks the
            // click.
            if (!visitWorkModel.isRevisit && stepModel.workRecord != null) {
                // 不能重复拜访
                val workRecord = stepModel.workRecord
                if (workRecord!!.visitStatus == WorkRecordModel.VisitStatusType.VISITED) {
                    getFormViewModelCallback()?.activity?.let { showInfo(it,"不能重复拜访") }
                    return
                }
            }
            if (null == stepModel.editPageCode) {
                getFormViewModelCallback()?.activity?.let { showInfo(it,"没有配置编辑表单") }
                return
            }
            try {
                // If the callback or its activity is null, nothing happens and no message appears.
                getFormViewModelCallback()?.activity?.let { VisitWorkNavigation.gotoFirstStep(it,stepModel) }
            } catch (exception : Exception) {
                getFormViewModelCallback()?.activity?.showExceptionAlert(exception)
            }
        }

        private fun recordLink(linkPageCode: String, linkParam: Map<String, Any>) {
            VisitWorkNavigation.recordLink(linkPageCode, linkParam)
        }

        /**
         * Computes a base value from ordering rules, then passes it through the three finish
         * checks in turn. Each check returns null to keep the current value, so the last non-null
         * answer wins.
         */
        private fun visitWorkStepIsSelectable(visitWorkModel: VisitWorkModel, visitWorkStepModels: Array<VisitWorkStepModel>, index: Int): Boolean {
            val stepModel = visitWorkStepModels[index]

            var isSeletable = true

            // In free order, every step stays locked until the first start node has a record,
            // except that start node itself. For example, with steps [start without a record, A,
            // end], A and end are locked and start is open. With no start node at all, every step
            // is open.
            if (!visitWorkModel.isExeBySeq) {
                var startNodeModel: VisitWorkStepModel? = null
                for (aStepModel in visitWorkStepModels) {
                    if (aStepModel.isStartNode) {
                        startNodeModel = aStepModel
                        break
                    }
                }

                if (startNodeModel == null || startNodeModel.workRecord != null || stepModel.stepID == startNodeModel.stepID) {
                    // 没有开始节点, 开始节点完成, 开始节点可选
                    isSeletable = true
                } else {
                    isSeletable = false
                }

                // The end node stays locked while any must-do step other than an end node has no
                // record, even after the start node is done.
                if (stepModel.isEndNode) {
                    val mustDoSteps = mutableListOf<VisitWorkStepModel>()
                    for (aStepModel in visitWorkStepModels) {
                        if (aStepModel.isMustDo && aStepModel.workRecord == null && !aStepModel.isEndNode) {
                            mustDoSteps.add(aStepModel)
                        }
                    }
                    if (mustDoSteps.size > 0) {
                        // 存在必做的节点
                        isSeletable = false
                    }
                }
            } else {
                // In sequence, a step opens only when the step just before it has a record. Index
                // 0 is never locked by this rule.
                if (index > 0 && visitWorkStepModels[index - 1].workRecord==null) {
                    // 上一个节点没有完成
                    isSeletable = false
                }
            }

            // Whatever the rules above decided, a finished start or end node ends up locked.
            isSeletable = startNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index) ?: isSeletable
            isSeletable = endNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index) ?: isSeletable
            isSeletable = otherNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index) ?: isSeletable

            return isSeletable
        }

        /**
         * 开始节点完成后不可选
         */
        private fun startNodeIsSelectableIfFinish(visitWorkModel: VisitWorkModel, visitWorkStepModels: Array<VisitWorkStepModel>, index: Int) : Boolean? {
            val stepModel = visitWorkStepModels[index]
            if (!stepModel.isStartNode) {
                // 不是开始节点
                return null
            }

            if (stepModel.workRecord != null) {
                // 开始节点完成, 不可选
                return false
            }
            return null
        }

        /**
         * 结束节点完成后不可选
         */
        private fun endNodeIsSelectableIfFinish(visitWorkModel: VisitWorkModel, visitWorkStepModels: Array<VisitWorkStepModel>, index: Int) : Boolean? {
            val stepModel = visitWorkStepModels[index]
            if (!stepModel.isEndNode) {
                // 不是结束节点
                return null
            }

            if (stepModel.workRecord != null) {
                // 结束节点完成, 不可选
                return false
            }
            return null
        }

        /**
         * 非重复拜访工作流, 结束节点已经完成, 不可选
         */
        private fun otherNodeIsSelectableIfFinish(visitWorkModel: VisitWorkModel, visitWorkStepModels: Array<VisitWorkStepModel>, index: Int) : Boolean? {
            val stepModel = visitWorkStepModels[index]
            if (!stepModel.isOtherNode) {
                // 不是其他节点
                return null
            }

            // Only the first end node in the array is checked. With no end node, the safe call
            // yields null and nothing is overridden.
            var endNodeModel: VisitWorkStepModel? = null
            for (aStepModel in visitWorkStepModels) {
                if (aStepModel.isEndNode) {
                    endNodeModel = aStepModel
                    break
                }
            }
            if (endNodeModel?.workRecord != null) {
                // 结束节点完成
                if (!visitWorkModel.isRevisit) {
                    // 不是重复拜访, 其他节点不可选
                    return false
                }
            }
            return null
        }
    }

    /**
     * Each call builds a new view and a new callback. The callback keeps no state of its own.
     */
    override fun initView(context: Context): FormViewBehavior<*>? {
        val rlt =  VisitStepListView(context)
        val callbackImp = VisitStepListViewCallbakImp()
        rlt.callback = callbackImp
        return rlt
    }

    /**
     * After this, the list callback finds no steps and reports zero rows, and status events no
     * longer refresh the view. The span ends only if it was created.
     */
    override fun release() {
        super.release()
        GlobalObservable.deleteObserver(this)
        VisitWorkNavigation.disposeSteps()
        spanProbe?.end()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        // Without navigation parameters nothing is set up: no probe, no steps and no observer.
        val data = getFormViewModelCallback()?.navigationParam ?: return
        spanProbe = (
                getFormViewModelCallback()?.pageSpanProbe as? TraceParam
                )?.run {
                    SpanProbe(TAG, this)
                }
        // An absent or empty metaName also returns here. The probe already exists at this point,
        // but no steps are prepared and no observer is added.
        val metaName = (data["metaName"] as? String)?.takeIf { it.isNotEmpty() } ?: return
        // The work map is stored under the key that metaName names, so a metaName of "visit" reads
        // data["visit"]. The work model comes from a separate entry.
        val visitWork = data[metaName] as? Map<String, String>
        val visitWorkModel = (data[VisitWorkConst.visitWork] as? Map<String, String>)?.run { VisitWorkModel(this) }
        val linkParam = data["__linkparam"] as? Map<String, Any>
        // Steps are prepared only when both the work map and the work model are present. Otherwise
        // VisitWorkNavigation is left as it was.
        if (visitWork != null && visitWorkModel != null) {
            VisitWorkNavigation.prepareNewSteps(visitWork, visitWorkModel, linkParam, spanProbe)
        }

        // Each stepStatusUpdated event is logged on the span and triggers a refresh. The refresh
        // re-reads the shared steps, so new records update each row's status and whether it can be
        // selected.
        GlobalObservable.addObserver(this, VisitWorkConst.stepStatusUpdated, fun (obj: Any?) {
            spanProbe?.addEvent(
                    name = "receiveUpdate",
                    attribute = mutableMapOf("key" to VisitWorkConst.stepStatusUpdated)
            )
            (behavior.view as? VisitStepListView)?.refresh()
        })
    }
}
