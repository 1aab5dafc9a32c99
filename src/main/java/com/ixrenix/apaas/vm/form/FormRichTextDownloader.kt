/*
 * Downloads rich-text attachments into an "Attachment" folder under the app external path, the
 * package name and the user ID, and checks whether one is already there. getStoreDir builds and
 * creates that folder on first use and caches the path. checkExist and the download both resolve a
 * file as that folder plus the attachment's source. download first requests write-storage
 * permission and only on grant starts the storage-service download through the dispatcher, posting
 * success or a translated failure message back through Dispatcher.main.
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
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFile
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloadCallback
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloader
import java.io.File

/**
 * 内容: 表单界面，富文本下载。
 */
class FormRichTextDownloader : RichTextFileDownloader {
    /**
     * Set by the first getStoreDir call that finds it empty, then reused.
     */
    private var _storeDir: String? = null
    private val ATTACHMENT = "Attachment"

    /**
     * Synchronized because it is reached from the calling thread and from the download block, so
     * the check-and-build happens once.
     */
    @Synchronized
    private fun getStoreDir(): String? {
        if (TextUtils.isEmpty(_storeDir)) {
            _storeDir = appExternalPath().appendPathComponets(
                ApplicationContext.context.packageName, UserInfo.userUniqueID, ATTACHMENT)
            // A directory creation failure is only printed; the path is still cached and returned.
            try {
                _storeDir?.let {
                    FileUtil.createDirIfNeed(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return _storeDir
    }

    override fun checkExist(value: RichTextFile): Boolean =
        File(getStoreDir()?.appendPathComponet(value.source) ?: "").exists()

    override fun download(context: Activity, value: RichTextFile, callback: RichTextFileDownloadCallback) {
        val requestCode = PermissionRequestUtil.requestCode
        // When permission is denied, neither onSuccess nor onFailed is called.
        PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE) { success, _ ->
            if (success) {
                downloadAttachmentFromAli(context, value, callback)
            }
            true
        }.ensurePermissionGranted(requestCode, context)
    }

    override fun openFile(context: Context, value: RichTextFile) {
    }

    override fun uploadRichTextFile(value: MutableList<RichTextFile>) {
    }

    private fun downloadAttachmentFromAli(context: Context, value: RichTextFile, callback: RichTextFileDownloadCallback) {
        Dispatcher.threadIfNeed {
            try {
                // Writes to the same folder-plus-source path that checkExist looks at.
                OSSStorageService.downloadFile("", value.datetime, (getStoreDir() ?: "").appendPathComponet(value.source))
                Dispatcher.main {
                    callback.onSuccess()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main {
                    callback.onFailed(translate("下载富文本附件失败"))
                }
            }
        }
    }
}
