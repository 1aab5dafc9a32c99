/*
 * Downloads short videos into a "Video" folder under the app external path, the package name and
 * the user ID, and checks whether a video is already there. getStoreDir builds and creates the
 * folder once and caches the path. checkExist and the download both use that folder plus the
 * video's fileName. downVideoFile requests write-storage permission and only on grant runs the
 * storage-service download, passing the video's storage and datetime, through the dispatcher, then
 * reports success or a translated failure through Dispatcher.main.
 */
package com.ixrenix.apaas.vm.form

import android.Manifest
import android.app.Activity
import android.text.TextUtils
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloadCallback
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloader
import java.io.File

/**
 * 内容: 表单界面，短视频下载。
 */
class FormShortVideoDownloader : ShortVideoDownloader {
    /**
     * Cached folder path, filled by the first getStoreDir call that finds it empty.
     */
    private var _storeDir: String? = null
    override fun checkExist(videoValue: ShortVideoValue): Boolean {
        val dir = getStoreDir()?.appendPathComponet(videoValue.fileName)
        return File(dir ?: "").exists()
    }

    override fun downVideoFile(activity: Activity, videoValue: ShortVideoValue, callback: ShortVideoDownloadCallback) {
        val requestCode = PermissionRequestUtil.requestCode
        // On denial the callback receives neither success nor failure.
        PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE) { success, _ ->
            if (success) {
                downloadShortVideoFromAli(videoValue, callback)
            }
            true
        }.ensurePermissionGranted(requestCode, activity)
    }

    /**
     * Synchronized since it is used both from checkExist on the caller's thread and inside the
     * download block.
     */
    @Synchronized
    private fun getStoreDir(): String? {
        if (TextUtils.isEmpty(_storeDir)) {
            _storeDir = appExternalPath().appendPathComponets(
                ApplicationContext.context.packageName, UserInfo.userUniqueID, "Video")
            try {
                // A failure to create the directory is only printed, and the path is still
                // returned.
                FileUtil.createDirIfNeed(_storeDir ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return _storeDir
    }

    private fun downloadShortVideoFromAli(videoValue: ShortVideoValue, callback: ShortVideoDownloadCallback) {
        Dispatcher.threadIfNeed {
            try {
                // The target is the same folder-plus-fileName path that checkExist tests.
                OSSStorageService.downloadFile(videoValue.storage, videoValue.datetime, (getStoreDir() ?: "").appendPathComponet(videoValue.fileName))
                Dispatcher.main {
                    callback.onSuccess()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main {
                    callback.onFailed(translate("短视频下载失败"))
                }
            }
        }
    }
}
