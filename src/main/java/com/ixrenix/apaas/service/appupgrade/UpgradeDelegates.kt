package com.ixrenix.apaas.service.appupgrade

import android.app.Activity
import com.ixrenix.apaas.widget.TipDialog

/** The buttons of the upgrade dialog: whether each shows, its text, and what a tap does. */
interface UpgradeDialogDelegate {
    fun okButtonEnable(): Boolean
    fun cancelButtonEnable(): Boolean
    fun okButtonTapClear()
    fun cancelButtonTapClear()
    fun okDescribution(): String
    fun cancelDescribution(): String
}

/** The same buttons as seen by the dialog fragment. */
interface UpgradeDialogFragmentDelegate : UpgradeDialogDelegate

/** Progress of the APK download. */
interface UpdateDownloadProgress {
    fun onProgress(current: Long, total: Long)
    fun onFinish(success: Boolean)
}

/**
 * The buttons of the upgrade offer: "update now" downloads the APK (and installs it when done, or
 * tells the user that it failed);
 * "later" shows only when the upgrade is not forced.
 */
class ShowDialogDelegate(private val activity: Activity, private val updateAppBean: UpdateAppBean) : UpgradeDialogDelegate {
    override fun okButtonEnable() = true

    override fun cancelButtonEnable() = !updateAppBean.isConstraint

    override fun okButtonTapClear() {
        AppUpgradeManager.downloadAPK(activity, updateAppBean, object : UpdateDownloadProgress {
            override fun onProgress(current: Long, total: Long) {}
            override fun onFinish(success: Boolean) {
                if (!success) TipDialog.showError(activity, "新版本下载失败")
            }
        })
    }

    override fun cancelButtonTapClear() {}

    override fun okDescribution() = "立即更新"

    override fun cancelDescribution() = "以后再说"
}
