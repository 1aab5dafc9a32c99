/*
 * Downloads web view file attachments into a per-user directory on the app's external storage and
 * checks whether a file is already there. downLoad first asks for write-storage permission and
 * only continues to downloadAttachmentFromAli once it is granted. That method resolves the target
 * path through getStoreDir, calls OSSStorageService.downloadFile and reports the result on the
 * main dispatcher. checkExist resolves each file against the same cached directory.
 */
package com.ixrenix.apaas.vm.form

import android.Manifest
import android.app.Activity
import android.content.Context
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
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFile
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownManagerCallBack
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownloader
import java.io.File

class FormWebViewFileDownloader: WebViewFileDownloader {

    override fun downLoad(context: Activity, file: WebViewFile, callBack: WebViewFileDownManagerCallBack) {
        // A fresh request code ties this permission request to its result callback. When
        // permission is refused, nothing is downloaded and callBack is never called.
        val requestCode = PermissionRequestUtil.getRequestCode()
        PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE) { isSuccess, _ ->
            if (isSuccess) {
                downloadAttachmentFromAli(context, file, callBack)
            }
            true
        }.ensurePermissionGranted(requestCode, context)
    }

    override fun uploadWebViewFile(file: List<WebViewFile>) {

    }

    companion object {

        private const val ATTACHMENT = "Attachment"

    }

    /**
     * Cached store directory, filled on the first getStoreDir call and reused afterwards.
     */
    private var _storeDir: String? = null

    /**
     * Synchronized so that concurrent callers share a single build of the cached path. The result
     * is root/packageName/userUniqueID/Attachment.
     */
    @Synchronized
    private fun getStoreDir(): String? {
        if (TextUtils.isEmpty(_storeDir)) {
            val root: String = appExternalPath()

            _storeDir = root.appendPathComponets(ApplicationContext.context.packageName,
                UserInfo.getUserUniqueID(), ATTACHMENT)

            // A failure to create the directory is only printed; the path stays cached and is
            // still returned.
            try {
                FileUtil.createDirIfNeed(_storeDir!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return _storeDir
    }

    override fun checkExist(file: WebViewFile): Boolean {
        val storeDir: String? = getStoreDir()
        val path: String? = storeDir?.appendPathComponet(file.source)

        return File(path).exists()
    }

    override fun openFile(context: Context, file: WebViewFile) {
    }

    private fun downloadAttachmentFromAli(context: Context, file: WebViewFile, callback: WebViewFileDownManagerCallBack) {
        Dispatcher.threadIfNeed {
            try {
                // The file is saved in the store directory under file.source, the same path that
                // checkExist tests.
                val location: String = (getStoreDir() ?: "").appendPathComponet(file.source)

                OSSStorageService.downloadFile("", file.datetime, location)

                Dispatcher.main {
                    callback.onSuccess()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main {
                    callback.onFailed("下载WebView file失败".translate())
                }
            }
        }
    }
}
