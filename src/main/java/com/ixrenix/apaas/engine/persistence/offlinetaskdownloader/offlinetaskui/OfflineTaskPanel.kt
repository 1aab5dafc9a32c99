/*
 * Shows a floating panel that runs the offline data download and mirrors its state in a small view
 * and an expanded view. The companion's show checks the network and keeps at most one panel in a
 * static field. The instance's show registers a callback with OfflineTaskDownloader and then
 * starts it. Callback events set the Status of both views: a clean finish closes the panel or
 * marks it successful, and failures list the failed model names and offer a retry. dismiss
 * detaches everything, cancels the download and clears the static field.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.app.Activity
import android.view.LayoutInflater

import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.persistence.OfflineTaskDownloader
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskCallback
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineTaskDownloadException
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.widget.TipDialog

class OfflineTaskPanel private constructor(activity: Activity) {
    private val offlineTaskMiniatureView: OfflineTaskMiniatureView
    private val offlienTaskGrandView: OfflineTaskGrandView
    private val floatPanel: FloatPanel = FloatPanel(activity)

    fun show() {
        floatPanel.show()
        // The detector closes the panel and returns true only once the miniature view has reached
        // SUCCESS; in any other state it returns false.
        floatPanel.setDetectIsDismissPanel {
            if (offlineTaskMiniatureView.status == Status.SUCCESS) {
                dismiss()
                true
            } else {
                false
            }
        }

        offlineTaskMiniatureView.status = Status.PREPARE
        offlienTaskGrandView.status = Status.PREPARE
        offlienTaskGrandView.setCloseCallback {
            dismiss()
        }
        // The callback is registered before start(false) below, so the downloader already has a
        // receiver when the run begins.
        OfflineTaskDownloader.setCallback(object : OfflineTaskCallback {
            override fun downloadPrepare() {
                offlineTaskMiniatureView.status = Status.PREPARE
                offlienTaskGrandView.status = Status.PREPARE
            }

            // This is left empty; progress reaches the views through downloadStatus instead.
            override fun downloadProgress(current: Int, total: Int) {
            }

            // taskName is ignored, and both views get an empty name with the counts.
            override fun downloadStatus(taskName: String, failCount: Int, current: Int, total: Int) {
                offlineTaskMiniatureView.setSituation("", failCount, current, total)
                offlienTaskGrandView.setSituation("", failCount, current, total)
            }

            override fun downloadStart() {
                offlineTaskMiniatureView.status = Status.PROGRESS
                offlienTaskGrandView.status = Status.PROGRESS
            }

            override fun downloadException(e: Exception) {
                e.printStackTraceAndLog()

                // Cancellation and download-task failures return early and leave the panel open in
                // its current state. Other exceptions close the panel and show an alert only while
                // the activity is still alive.
                if (e is CancelException || e is OfflineTaskDownloadException) {
                    return
                }
                dismiss()
                val activity = floatPanel.context as? Activity ?: return
                if (!activity.isFinishing && !activity.isDestroyed) {
                    ExceptionAlert.show(activity, e, "离线数据更新出错")
                }
            }

            override fun downloadFinish(failIndexs: List<OfflineObjectIndex>) {
                val activity = floatPanel.getActivity()
                // If the host activity is gone, the panel is only dismissed and the views are not
                // updated.
                if (activity == null || activity.isDestroyed || activity.isFinishing) {
                    dismiss()
                    return
                }
                if (failIndexs.isEmpty()) {
                    offlineTaskMiniatureView.status = Status.SUCCESS

                    // When collapsed, success closes the panel at once. When expanded, the grand
                    // view shows SUCCESS and stays until it is closed or the detector dismisses
                    // it.
                    if (!floatPanel.isExpand) {
                        dismiss()
                    } else {
                        offlienTaskGrandView.status = Status.SUCCESS
                    }
                } else {
                    // For example, two failed indexes give two model names, and both views receive
                    // the same list.
                    val failModelNames = failIndexs.map {
                        it.offlineModelName
                    }
                    offlineTaskMiniatureView.status = Status.FAIL
                    offlineTaskMiniatureView.setFailTask(failModelNames)

                    offlienTaskGrandView.status = Status.FAIL
                    offlienTaskGrandView.setFailTask(failModelNames)
                    // Retry restarts the downloader with the same false flag as the first run. The
                    // callback stays registered, so the views follow the new run.
                    offlienTaskGrandView.setTryAgainCallback {
                        val tryLastOfflineDataUpdate = false
                        OfflineTaskDownloader.start(tryLastOfflineDataUpdate)
                    }
                }
            }
        })
        OfflineTaskDownloader.start(false)
    }

    /**
     * The detector and the callback are cleared before cancel(), so the views are detached first.
     * Setting panel to null lets the companion create a new instance later.
     */
    fun dismiss() {
        floatPanel.setDetectIsDismissPanel(null)
        floatPanel.dismiss()
        OfflineTaskDownloader.setCallback(null)
        OfflineTaskDownloader.cancel()

        panel = null
    }

    init {
        floatPanel.setMiniatureView(LayoutInflater.from(activity).inflate(R.layout.layout_offlinetask_miniature, null))
        floatPanel.setGrandView(LayoutInflater.from(activity).inflate(R.layout.layout_offlinetask_grand, null))
        offlienTaskGrandView = floatPanel.findViewById(R.id.offlinetask_grand)
        offlineTaskMiniatureView = floatPanel.findViewById(R.id.offlinetask_miniature)
    }

    companion object {
        /**
         * The null check and the assignment in show are separate steps.
         */
        @Volatile
        private var panel: OfflineTaskPanel? = null

        /**
         * This is true only when the last logged-in enterprise record exists and its offlinebgload
         * is true.
         */
        fun isNewUI(): Boolean = UserInfoDB.getLastLoginEntInfo()?.offlinebgload == true
        fun isNeedUpdate():Boolean  = isNewUI() && OfflineTaskDownloader.isNeedInitOrUpdate()
        fun show(activity: Activity) {
            // Without a network, an error tip is shown and no panel is created.
            if (!Reachable.isNetworkAvailable()) {
                TipDialog.showError(activity, "网络超时，请稍后再试！")
                return
            }
            // A second call does nothing while a panel is still active.
            if (panel != null) return
            panel = OfflineTaskPanel(activity)
            panel!!.show()
        }
    }
}
