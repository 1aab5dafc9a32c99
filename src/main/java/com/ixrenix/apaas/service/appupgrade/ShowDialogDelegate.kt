package com.ixrenix.apaas.service.appupgrade

import android.app.Activity
import android.widget.Toast
import java.io.File

/**
 * The upgrade dialog of AppUpgradeManager.showDialog: "upgrade now" downloads the apk and installs
 * it; "later" is offered only when the upgrade is not forced.
 */
class ShowDialogDelegate(private val activity: Activity, private val updateAppBean: UpdateAppBean) :
    UpgradeDialogDelegate {

    override fun okButtonEnable(): Boolean = true

    override fun cancelButtonEnable(): Boolean = !updateAppBean.constraint

    override fun okButtonTapClear() {
        AppUpgradeManager.downloadAPK(activity, updateAppBean, object : UpdateDownloadProgress {
            override fun onProgress(progress: Int) {}

            override fun onDone(file: File?) {
                if (file == null) {
                    activity.runOnUiThread {
                        Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    override fun cancelButtonTapClear() {}

    override fun okDescribution(): String = "立即升级"

    override fun cancelDescribution(): String = "以后再说"
}
